/*
 * Sends GET requests through the application's shared Volley queue and turns their outcome into
 * one of two callback styles. sendTextRequest and sendContextRequest report to a ResponseCallback
 * as a success flag plus an object. sendTypedRequest and sendTypedRequestWithTag report to a
 * RequestListener, with the RequestType echoed back and failures mapped to numeric codes. Each
 * method builds a StringRequest whose body is read as UTF-8, turns off response caching, cancels
 * earlier requests with the same tag when asked, and enqueues the request under that tag; results
 * arrive only through the callbacks.
 */
package com.weather.forecast.radar.today.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.utility.DebugLog;
import com.weather.forecast.radar.today.BaseApplication;
import com.weather.forecast.radar.today.helpers.WeatherUtils;

public class RequestSender {

    public void sendTextRequest(String url, String tag, boolean cancelPending, final ResponseCallback callback) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The decoded body, not the raw one, reaches the callback, and a null from
                        // decode is passed on as "" so the success value is never null.
                        String decodedString = WeatherUtils.decode(response);
                        DebugLog.logd("response: " + decodedString);
                        if (callback != null) {
                            callback.onResponse(true, (decodedString == null ? "" : decodedString));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            // On failure the VolleyError object itself is the response, so callers
                            // must check the flag before treating the value as text.
                            callback.onResponse(false, error);
                        }
                    }
                }) {
            // Decodes the raw bytes as UTF-8 whatever charset the server declares, keeping
            // Volley's cache headers; any exception yields null instead of a parsed response.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    return Response.success(new String(response.data, "UTF-8"), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception ex) {
                    return null;
                }
            }
        };
        // Each attempt may take 5 seconds, with zero retries and no backoff, so a slow server
        // fails after a single 5000 ms wait.
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5 * 1000, 0, 0.0f));
        // With caching off, every call goes to the network and no stored body is replayed.
        stringRequest.setShouldCache(false);
        try {
            // When cancelPending is set, the requests still queued under this tag are cancelled
            // before the new request is added under the same tag.
            if (cancelPending)
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            // Exceptions while reaching the queue are swallowed, and in that case the callback is
            // never called.
            BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);
        } catch (Exception ex) {
        }
    }

    /**
     * Same request setup as sendTextRequest, but success and failure go to a RequestListener
     * together with the given type.
     */
    public void sendTypedRequest(String url, String tag, boolean cancelPending, final RequestListener listener, final RequestType type) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String decodedString = WeatherUtils.decode(response);
                        DebugLog.logd("response: " + decodedString);
                        if (listener != null) {
                            // decodedString may be null here, since no empty-string substitute is
                            // applied as in sendTextRequest; the tag argument is always empty.
                            listener.onSuccess(type, decodedString, "");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VolleyError", error.toString());
                        if (listener != null) {
                            // The checks run most specific first: Volley's NoConnectionError is a
                            // NetworkError, so testing NetworkError before it would report 102
                            // instead of 201.
                            if (error instanceof TimeoutError) {
                                listener.onError(type, 408, "Network Error");
                            } else if (error instanceof com.android.volley.NoConnectionError) {
                                listener.onError(type, 201, "Network Error");
                            } else if (error instanceof com.android.volley.AuthFailureError) {
                                listener.onError(type, 401, "Network Error");
                            } else if (error instanceof ServerError) {
                                listener.onError(type, 100, "Network Error");
                            } else if (error instanceof com.android.volley.NetworkError) {
                                listener.onError(type, 102, "Network Error");
                            } else if (error instanceof ParseError) {
                                // An error of any other type, such as a plain VolleyError, reaches
                                // the listener with no call at all.
                                listener.onError(type, 103, "Network Error");
                            }
                        }
                    }
                }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    return Response.success(new String(response.data, "UTF-8"), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception ex) {
                    return null;
                }
            }
        };
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5 * 1000, 0, 0.0f));
        stringRequest.setShouldCache(false);
        try {
            // cancelAll drops queued requests with the same tag, and a cancelled request delivers
            // neither onSuccess nor onError to its own listener.
            if (cancelPending)
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);
        } catch (Exception ex) {
        }
    }

    public void sendTypedRequestWithTag(String url, String tag, boolean cancelPending, final RequestListener listener, final RequestType type, final String requestTag) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // decode is applied separately for the log line and for the listener.
                        DebugLog.logd("response: " + WeatherUtils.decode(response));
                        if (listener != null) {
                            // requestTag is passed through unchanged, letting one listener tell
                            // apart several requests of the same RequestType.
                            listener.onSuccess(type, WeatherUtils.decode(response), requestTag);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VolleyError", error.toString());
                        if (listener != null) {
                            // The codes match sendTypedRequest: 408 timeout, 201 no connection,
                            // 401 auth failure, 100 server error, 102 other network error, 103
                            // parse error.
                            if (error instanceof TimeoutError) {
                                listener.onError(type, 408, "Network Error");
                            } else if (error instanceof com.android.volley.NoConnectionError) {
                                listener.onError(type, 201, "Network Error");
                            } else if (error instanceof com.android.volley.AuthFailureError) {
                                listener.onError(type, 401, "Network Error");
                            } else if (error instanceof ServerError) {
                                listener.onError(type, 100, "Network Error");
                            } else if (error instanceof com.android.volley.NetworkError) {
                                listener.onError(type, 102, "Network Error");
                            } else if (error instanceof ParseError) {
                                listener.onError(type, 103, "Network Error");
                            }
                        }
                    }
                }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    return Response.success(new String(response.data, "UTF-8"), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception ex) {
                    return null;
                }
            }
        };
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5 * 1000, 0, 0.0f));
        stringRequest.setShouldCache(false);
        try {
            if (cancelPending)
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);
        } catch (Exception ex) {
        }
    }

    /**
     * Unlike the other variants, the body is passed on undecoded, and failures report success
     * false with the error's text instead of the error.
     */
    public void sendContextRequest(Context context, String url, String tag, boolean cancelPending, final ResponseCallback callback) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (callback != null)
                            callback.onResponse(true, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // String.valueOf gives the error's toString, its class name followed by
                        // any message, so the callback gets text on both paths.
                        if (callback != null)
                            callback.onResponse(false, String.valueOf(error));
                    }
                }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    return Response.success(new String(response.data, "UTF-8"), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception ex) {
                    return null;
                }
            }
        };
        // No retry policy is set, so Volley's default timeout and retry count apply instead of the
        // 5-second, no-retry policy of the other methods.
        stringRequest.setShouldCache(false);
        try {
            if (cancelPending) BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);
        } catch (Exception ex) {

        }
    }
}
