package com.weather.forecast.radar.today.weather.kenburnsview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The lock screen's background image (R.id.iv_bg_lock_screen). Callers only set its image.
 */
public class KenBurnsView extends ImageView {
    public KenBurnsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
