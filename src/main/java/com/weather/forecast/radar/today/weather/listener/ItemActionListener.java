/*
 * Callback for an action on an item view, with its position and a checked flag.
 */
package com.weather.forecast.radar.today.weather.listener;

import android.view.View;

public interface ItemActionListener {
    void onItemAction(View view, int position, boolean checked);
}
