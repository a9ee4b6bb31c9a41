/*
 * Request kinds that RequestListener callbacks receive back to identify which call finished.
 */
package com.weather.forecast.radar.today.request;

public enum RequestType {
    ADDRESS_DETAILS, WEATHER_REQUEST, WEATHER_REQUEST_HOURLY, LOCATION_REQUEST, CURRENT_LOCATION_IP,LOCK_WEATHER,NOTIFI_WEATHER,WIDGET_WEATHER,NOTIFI_TEMP_WEATHER;
}
