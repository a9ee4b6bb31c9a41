/*
 * A single no-argument callback, onStopEvent, for a stop event.
 */
package com.weather.forecast.radar.today.weather.event.stop;

public interface StopListener {
    void onStopEvent();
}
