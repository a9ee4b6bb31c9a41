/*
 * Callbacks for destroy, pause and resume events, called by LifecycleDispatcher.
 */
package com.weather.forecast.radar.today.weather.event.lifecycle;

public interface LifecycleListener {
    void onDestroyEvent();

    void onPauseEvent();

    void onResumeEvent();
}
