/*
 * Finds the device's location by IP in up to two network steps. When no API key is stored,
 * requestApiKey fetches and saves one, then calls detect again to send the IP lookup with that
 * key. Each step posts a 10-second Handler timeout that cancels its tagged request and reports an
 * error. Every response clears both timeout tasks. Results reach the RequestListener as onSuccess
 * with the raw response or as onError with code -101.
 */
package com.weather.forecast.radar.today.request;

import android.content.Context;
import android.os.Handler;

import com.utility.DebugLog;
import com.weather.forecast.radar.today.BaseApplication;
import com.weather.forecast.radar.today.database.PreferenceHelper;

public class LocationDetector {
    private RequestListener listener;
    /**
     * Limits key fetching to once per instance; after one attempt, detect goes on to the IP lookup
     * even if the stored key is still empty.
     */
    private boolean apiKeyRequested = false;
    private RequestType locationType = RequestType.CURRENT_LOCATION_IP;
    /**
     * True from the start of a step until its response or timeout; read by isLocating, possibly
     * from another thread.
     */
    private volatile boolean locating = false;
    private static int timeoutMs = 10 * 1000;
    /**
     * The ready flags are false while their request is open, and each timeout task acts only if
     * its flag is still false.
     */
    private volatile boolean apiKeyReady = true;
    private volatile boolean networkReady = true;
    private Handler handler;

    public LocationDetector(RequestListener requestListener) {
        listener = requestListener;
        // The no-argument Handler binds to the calling thread's Looper, so the detector must be
        // built on a thread that has one; callbacks and timeouts then run there.
        handler = new Handler();
    }

    public boolean isLocating() {
        return locating;
    }

    public void detect(Context context) {
        if (context == null) {
            return;
        }

        String apiKey = PreferenceHelper.getApiKeyFindLocation(context);
        if (apiKey.isEmpty() && !apiKeyRequested) {
            requestApiKey(context);
            return;
        }

        DebugLog.logd("getAddressFromNetwork");
        networkReady = false;
        locating = true;
        String baseUrl = UrlBuilder.ipFindUrl(apiKey);
        new RequestSender().sendContextRequest(context, baseUrl, "GET_ADDRESS_FROM_NETWORK", true, new ResponseCallback() {
            @Override
            public void onResponse(boolean result, Object obj) {
                locating = false;
                networkReady = true;
                handler.removeCallbacks(networkTimeoutTask);
                handler.removeCallbacks(apiKeyTimeoutTask);
                if (result) {
                    DebugLog.logd("response: " + obj);

                    String response = String.valueOf(obj);
                    // String.valueOf never returns null; a null response becomes "null", which
                    // lacks country_code and is reported as a failure.
                    if (response != null && !response.isEmpty() && response.contains("country_code")) {
                        listener.onSuccess(locationType, String.valueOf(obj), "");
                        return;
                    }

                    // Response null, empty or without a country code
                    if (listener != null) {
                        listener.onError(locationType, -101, "Detect current location failed.");
                    }
                } else {
                    if (listener != null) {
                        listener.onError(locationType, -101, "Detect current location failed.");
                    }
                }
            }
        });

        try {
            handler.removeCallbacks(networkTimeoutTask);
            handler.removeCallbacks(apiKeyTimeoutTask);
            // Both tasks are removed first so only the timeout for the current step is pending.
            handler.postDelayed(networkTimeoutTask, timeoutMs);
        } catch (Exception ex) {
        }
    }

    Runnable networkTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // A response that already arrived has set networkReady, so this fires only for a
            // request still open after 10 seconds.
            if (!networkReady) {
                locating = false;
                // Cancel request
                DebugLog.loge("Cancel get location from network");
                // Cancels every queued request with this tag in the application's Volley queue.
                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_ADDRESS_FROM_NETWORK");
                if (listener != null) {
                    listener.onError(locationType, -101, "Detect current location failed.");
                }
            }
        }
    };

    private void requestApiKey(final Context context) {
        apiKeyRequested = true;
        apiKeyReady = false;
        locating = true;
        String url = UrlBuilder.currentLocationIpUrl();
        new RequestSender().sendTextRequest(url, "REQUEST_TAG_GET_KEY", true, new ResponseCallback() {
            @Override
            public void onResponse(boolean result, Object obj) {
                apiKeyReady = true;
                handler.removeCallbacks(networkTimeoutTask);
                handler.removeCallbacks(apiKeyTimeoutTask);
                if (result) {
                    String apiKey = String.valueOf(obj);
                    DebugLog.logd("apiKey received");
                    // Text containing com.android.volley or Exception is treated as an error
                    // message, not a key. A valid key is saved and detect runs again; since
                    // apiKeyRequested is already true, that second pass goes to the IP lookup.
                    if (apiKey != null && !apiKey.isEmpty() && !apiKey.contains("com.android.volley") && !apiKey.contains("Exception")) {
                        // Save api key
                        if (!apiKey.equals(PreferenceHelper.getApiKeyFindLocation(context))) {
                            // Written only when it differs from the stored key; detect reads it
                            // back from preferences.
                            PreferenceHelper.saveApiKeyFindLocation(context, apiKey);
                        }
                        // Detect location with API key
                        detect(context);
                    } else {
                        if (listener != null) {
                            locating = false;
                            listener.onError(locationType, -101, "Detect current location failed.");
                        }
                    }
                } else {
                    locating = false;
                    if (listener != null) {
                        listener.onError(locationType, -101, "Detect current location failed.");
                    }
                }
            }
        });

        try {
            handler.removeCallbacks(networkTimeoutTask);
            handler.removeCallbacks(apiKeyTimeoutTask);
            handler.postDelayed(apiKeyTimeoutTask, timeoutMs);
        } catch (Exception ex) {
        }
    }

    Runnable apiKeyTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!apiKeyReady) {
                locating = false;
                // Cancel request
                DebugLog.loge("Cancel get API key");
                BaseApplication.getInstance().getRequestQueue().cancelAll("REQUEST_TAG_GET_KEY");
                if (listener != null) {
                    listener.onError(locationType, -101, "Detect current location failed.");
                }
            }
        }
    };
}
