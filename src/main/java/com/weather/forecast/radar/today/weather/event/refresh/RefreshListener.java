package com.weather.forecast.radar.today.weather.event.refresh;

/**
 * Receives a refresh event through onRefreshEvent.
 */
public interface RefreshListener {
    void onRefreshEvent();
}
