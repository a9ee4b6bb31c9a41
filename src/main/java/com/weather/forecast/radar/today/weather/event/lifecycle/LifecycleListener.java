package com.weather.forecast.radar.today.weather.event.lifecycle;

/**
 * Events fanned out by LifecycleDispatcher.
 */
public interface LifecycleListener {
    void onDestroy();

    void onPause();

    void onResume();
}
