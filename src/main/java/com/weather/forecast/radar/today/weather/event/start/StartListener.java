/*
 * A single no-argument callback, onStartEvent, for a start event.
 */
package com.weather.forecast.radar.today.weather.event.start;

public interface StartListener {
    void onStartEvent();
}
