package com.weather.forecast.radar.today.weather.indicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The page indicator of the lock screen and the widget guide: the same dots as CirclePageIndicator.
 */
public class CirclePageIndicatorLockScreen extends CirclePageIndicator {
    public CirclePageIndicatorLockScreen(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CirclePageIndicatorLockScreen(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }
}
