package com.weather.forecast.radar.today.helpers;

/**
 * Holds the navigation events the radar side menu sends to its listener.
 */
public final class NavigationTypes {

    private NavigationTypes() {
    }

    public enum NavigationEvent {
        HOME,
        MANAGER_LOCATION,
        WEATHER_FORECAST
    }
}
