/*
 * Passes a click to onDebouncedClick only when more than 600 ms of uptime have passed since the
 * previous click. Every click, even a dropped one, resets the timer, so rapid tapping stays
 * blocked.
 */
package com.weather.forecast.radar.today.weather.listener;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime;

    public abstract void onDebouncedClick(View view);

    @Override
    public final void onClick(View view) {
        long uptimeMillis = SystemClock.uptimeMillis();
        long elapsed = uptimeMillis - this.lastClickTime;
        this.lastClickTime = uptimeMillis;
        if (elapsed > 600) {
            onDebouncedClick(view);
        }
    }
}
