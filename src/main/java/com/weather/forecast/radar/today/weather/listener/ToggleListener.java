/*
 * Callback for a toggled view, given together with a checked flag.
 */
package com.weather.forecast.radar.today.weather.listener;

import android.view.View;

public interface ToggleListener {
    void onToggle(View view, boolean checked);
}
