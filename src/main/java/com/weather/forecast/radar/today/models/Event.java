/*
 * Distinct signals with no payload; receivers tell them apart by constant alone.
 */
package com.weather.forecast.radar.today.models;

/**
 * EventBus messages.
 */
public enum Event {
    WEATHER_NEWS_STATUS_CHANGED,
    CURRENT_ADDRESS_CHANGED,
    DARK_BACKGROUND_ENABLE,
    RECREATE_APP,
    OPEN_NAV_MENU,
    CHECK_AUTO_START_MANAGER
}
