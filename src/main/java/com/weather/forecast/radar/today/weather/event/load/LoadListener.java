/*
 * A single no-argument callback, onLoad, for a load event.
 */
package com.weather.forecast.radar.today.weather.event.load;

public interface LoadListener {
    void onLoad();
}
