/*
 * Three no-argument callbacks for weather error, loaded and refresh events.
 */
package com.weather.forecast.radar.today.weather.listener;

public interface WeatherViewCallbacks {
    void onWeatherError();

    void onWeatherLoaded();

    void onWeatherRefresh();
}
