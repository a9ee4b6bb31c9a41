package com.weather.forecast.radar.today;

import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

/**
 * Styleable arrays read by the app's own views.
 */
public final class StyleableAttrs {
    /**
     * The attributes of the CirclePageIndicator styleable in the index order CirclePageIndicator reads:
     * 0 orientation, 1 background, 2 centered, 3 fillColor, 4 pageColor, 5 radius, 6 snap,
     * 7 strokeColor, 8 strokeWidth. Listed by hand rather than taken from R.styleable.CirclePageIndicator,
     * whose order follows the attribute ids (strokeColor and strokeWidth are also declared by the design
     * library and get lower ids there).
     */
    public static final class CirclePageIndicatorStyleable {
        public static final int[] CirclePageIndicator = {
                android.R.attr.orientation, android.R.attr.background, R.attr.centered, R.attr.fillColor,
                R.attr.pageColor, R.attr.radius, R.attr.snap, R.attr.strokeColor, R.attr.strokeWidth
        };
    }
}
