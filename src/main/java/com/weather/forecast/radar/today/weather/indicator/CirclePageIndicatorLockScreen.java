package com.weather.forecast.radar.today.weather.indicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The page indicator of the lock screen and the widget guide: the same dots as CirclePageIndicator,
 * for pagers that do not loop, so the fill marks the pager's position as it is.
 */
public class CirclePageIndicatorLockScreen extends CirclePageIndicator {
    public CirclePageIndicatorLockScreen(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CirclePageIndicatorLockScreen(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    public void onPageScrolled(int position, float scrollOffset, int offsetPixels) {
        // The base maps position p of a looping pager to dot p - 1; p + 1 undoes that shift.
        super.onPageScrolled(position + 1, scrollOffset, offsetPixels);
    }
}
