/*
 * Callback that reports an outcome as a success flag and a message string.
 */
package com.weather.forecast.radar.today.weather.listener;

public interface ResultListener {
    void onResult(boolean success, String message);
}
