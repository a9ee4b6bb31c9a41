package com.weather.forecast.radar.today.weather.event.refresh;

/**
 * Receives a refresh event through onRefresh2.
 */
public interface RefreshListener {
    void onRefresh2();
}
