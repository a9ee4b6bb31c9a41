/*
 * Fetches forecast data for a coordinate pair over two channels, current and hourly-at-a-time.
 * Each channel has its own in-flight flag, Handler and 10-second timeout. A response is usable
 * only if it contains both "timezone" and "hourly", and usable ones go to onSuccess with the raw
 * text. Every other outcome ends in onError with code -101 and an empty message: throttled,
 * already in flight, failed, unusable or timed out.
 */
package com.weather.forecast.radar.today.request;

import android.os.Handler;
import android.util.Log;

import com.utility.DebugLog;
import com.weather.forecast.radar.today.BaseApplication;
import com.weather.forecast.radar.today.helpers.WeatherUtils;

public class WeatherRequester {
    private RequestType currentType = RequestType.WEATHER_REQUEST;
    private RequestType hourlyType = RequestType.WEATHER_REQUEST_HOURLY;
    private RequestListener listener;
    private boolean requesting = false;
    private boolean requestingHourly = false;
    /**
     * Returned as the key of current-weather successes, so set it before requesting to tell
     * responses for different locations apart.
     */
    private String locationKey = "";
    /**
     * Created on the constructing thread, so instances need a thread with a Looper, where the
     * timeouts then run.
     */
    private Handler timeoutHandler = new Handler();
    private Handler hourlyTimeoutHandler = new Handler();

    public WeatherRequester(RequestListener requestListener) {
        listener = requestListener;
    }

    public WeatherRequester(RequestType type, RequestListener requestListener) {
        listener = requestListener;
        currentType = type;
    }

    public void setLocationKey(String key) {
        this.locationKey = key;
    }

    public void requestWeather(double latitude, double longitude, long updateTime) {
        DebugLog.loge("getWeatherData");
        // A non-zero updateTime under 15 minutes old rejects the call without a request; for
        // example, 10 minutes gives 600,000 < 900,000 ms. An updateTime of 0 always goes through.
        if (updateTime > 0 && System.currentTimeMillis() - updateTime < 15 * 60 * 1000) {
            Log.e(this.getClass().getSimpleName(), "\nRETURN WHEN request lower 15 minutes::" + " \nCurrent Time: "
                    + WeatherUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss") + "\nUpdated Time: " + WeatherUtils.formatTime(updateTime, "HH:mm:ss"));
            if (listener != null) {
                listener.onError(currentType, -101, "");
            }
            return;
        }

        startRequest(latitude, longitude);
    }

    public void requestWeatherIfStale(double latitude, double longitude, long updateTime) {
        // Same check with a 30-minute (1,800,000 ms) window.
        if (updateTime > 0 && System.currentTimeMillis() - updateTime < 30 * 60 * 1000) {
            Log.e(this.getClass().getSimpleName(), "\nRETURN WHEN request lower 30 minutes::" + " \nCurrent Time: "
                    + WeatherUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss") + "\nUpdated Time: " + WeatherUtils.formatTime(updateTime, "HH:mm:ss"));
            if (listener != null) {
                listener.onError(currentType, -101, "");
            }
            return;
        }

        startRequest(latitude, longitude);
    }

    private void startRequest(double latitude, double longitude) {
        // A second call while one is in flight gets an error instead of being queued.
        if (requesting) {
            if (listener != null) {
                listener.onError(currentType, -101, "");
            }
            return;
        }
        requesting = true;
        String url = UrlBuilder.forecastUrl(latitude, longitude);
        // The tag joins the prefix and the type name, so a timeout cancels only requests of this
        // type, including ones sent by other requesters of the same type.
        new RequestSender().sendTextRequest(url, "GET_WEATHER_DATA" + currentType.toString(), true, this::onWeatherResponse);
        // Set timeout task
        if (timeoutHandler == null) {
            timeoutHandler = new Handler();
        }
        // Removing first leaves a single pending timeout per request.
        timeoutHandler.removeCallbacks(timeoutTask);
        timeoutHandler.postDelayed(timeoutTask, 10000L);
    }

    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (requesting) {
                requesting = false;
                // Cancel request
                DebugLog.loge("Cancel get weather data");
                // The filter compares each queued request's tag with the one set in startRequest.
                BaseApplication.getInstance().getRequestQueue().cancelAll(request -> ("GET_WEATHER_DATA" + currentType.toString()).equals(request.getTag()));
                if (listener != null) {
                    listener.onError(currentType, -101, "");
                }
            }
        }
    };

    private void onWeatherResponse(boolean result, Object obj) {
        // Cleared before the checks so a new request can start whatever the outcome.
        requesting = false;

        if (result) {
            String response = String.valueOf(obj);
            // A null response arrives here as "null" and fails these checks.
            if (!response.isEmpty() && response.contains("timezone") && response.contains("hourly")) {
                if (listener != null) {
                    listener.onSuccess(currentType, response, locationKey);
                }
                return;
            }
        }

        // Request failed or response is not usable
        if (listener != null) {
            listener.onError(currentType, -101, "");
        }
    }


    /**
     * There is no freshness check here; only an in-flight hourly request blocks the call. The time
     * goes into the URL and comes back as the success key; for example, 1700000000000 becomes
     * "1700000000000".
     */
    public void requestHourlyWeather(double latitude, double longitude, long unixTimeMilliseconds) {
        if (requestingHourly) {
            if (listener != null) {
                listener.onError(hourlyType, -101, "");
            }
            return;
        }
        requestingHourly = true;
        String url = UrlBuilder.forecastAtTimeUrl(latitude, longitude, unixTimeMilliseconds);

        // The hourly type in the tag keeps this request apart from the current channel's, unless
        // the current type was set to the same value.
        new RequestSender().sendTextRequest(url, "GET_WEATHER_DATA" + hourlyType.toString(), true, new ResponseCallback() {
            @Override
            public void onResponse(boolean result, Object obj) {
                requestingHourly = false;

                if (result) {
                    String response = String.valueOf(obj);
                    if (response != null && !response.isEmpty() && response.contains("timezone") && response.contains("hourly")) {
                        if (listener != null) {
                            listener.onSuccess(hourlyType, response, String.valueOf(unixTimeMilliseconds));
                        }
                        return;
                    }
                }

                // Request failed or response is not usable
                if (listener != null) {
                    listener.onError(hourlyType, -101, "");
                }
            }
        });
        // Set timeout task
        if (hourlyTimeoutHandler == null) {
            hourlyTimeoutHandler = new Handler();
        }
        hourlyTimeoutHandler.removeCallbacks(hourlyTimeoutTask);
        hourlyTimeoutHandler.postDelayed(hourlyTimeoutTask, 10000L);
    }

    Runnable hourlyTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Acts only when no response has cleared the flag within 10 seconds.
            if (requestingHourly) {
                requestingHourly = false;
                // Cancel request
                DebugLog.loge("Cancel get weather data hourly");
                BaseApplication.getInstance().getRequestQueue().cancelAll(request -> ("GET_WEATHER_DATA" + hourlyType.toString()).equals(request.getTag()));
                if (listener != null) {
                    listener.onError(hourlyType, -101, "");
                }
            }
        }
    };
}
