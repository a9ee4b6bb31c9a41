package com.weather.forecast.radar.today.fragments;

import com.weather.forecast.radar.today.MainActivity;

/**
 * Shows a drawable as the home screen background when a detail list has nothing to show.
 */
public final class EmptyViewHelper {

    private EmptyViewHelper() {
    }

    public static void showBackground(int drawableRes) {
        MainActivity.getMainInstance().setHeaderBackgroundRes(drawableRes);
    }
}
