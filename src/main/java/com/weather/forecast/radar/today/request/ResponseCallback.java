/*
 * Callback for a network request: a success flag plus the response or error object.
 */
package com.weather.forecast.radar.today.request;

public interface ResponseCallback {
    void onResponse(boolean success, Object response);
}
