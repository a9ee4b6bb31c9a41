/*
 * Reads the screen width in pixels from the display metrics of the context's resources.
 */
package com.weather.forecast.radar.today.helpers;

import android.content.Context;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
