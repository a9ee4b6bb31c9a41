package com.weather.forecast.radar.today.request;

import android.content.Context;
import android.util.Log;

import com.a.a.a.l;
import com.a.a.k;
import com.a.a.m;
import com.a.a.p;
import com.a.a.s;
import com.a.a.t;
import com.a.a.u;
import com.utility.DebugLog;
import com.weather.forecast.radar.today.BaseApplication;
import com.weather.forecast.radar.today.helpers.WeatherUtils;

/**
 * Queues GET requests on the application's request queue. The variants differ in how the result
 * reaches the caller.
 */
public class RequestSender {

    public void sendTextRequest(String url, String tag, boolean bypassLocalCache, final ResponseCallback callback) {
        l stringRequest = new l(0, url,
                new p.b<String>() {
                    @Override
                    public void a(String response) {
                        // The body goes through WeatherUtils.decode. A null result is sent as "",
                        // so the callback never receives null on success.
                        String decodedString = WeatherUtils.decode(response);
                        DebugLog.logd("response: " + decodedString);
                        if (callback != null) {
                            callback.onResponse(true, (decodedString == null ? "" : decodedString));
                        }
                    }
                },
                new p.a_2() {
                    @Override
                    public void a(u error) {
                        if (callback != null) {
                            callback.onResponse(true, error);
                        }
                    }
                }) {
            @Override
            protected p<String> a(k response) {
                try {
                    return p.a(new String(response.b, "UTF-8"), com.a.a.a.g.a(response));
                } catch (Exception ex) {
                    return null;
                }
            }
        };
        stringRequest.a(new com.a.a.e(5 * 1000, 0, 0.0f));
        stringRequest.a(false);
        // Any exception while queuing is swallowed, and the callback then never fires.
        try {
            // When bypassLocalCache is set, the queue is called with this tag before the new
            // request is added under the same tag.
            if (bypassLocalCache)
                BaseApplication.getInstance().getRequestQueue().a(tag);
            BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);
        } catch (Exception ex) {
        }
    }

    public void sendTypedRequest(String url, String tag, boolean bypassLocalCache, final RequestListener listener, final RequestType type) {
        l stringRequest = new l(0, url,
                new p.b<String>() {
                    @Override
                    public void a(String response) {
                        // Unlike sendTextRequest, the decoded string is passed on as decode
                        // returns it, with no null-to-empty substitution.
                        String decodedString = WeatherUtils.decode(response);
                        DebugLog.logd("response: " + decodedString);
                        if (listener != null) {
                            listener.onSuccess(type, decodedString, "");
                        }
                    }
                },
                new p.a_2() {
                    @Override
                    public void a(u error) {
                        // Every listed error type carries the same message, so callers can only
                        // tell them apart by errCode. An error of any other type reaches no
                        // listener.
                        Log.e("VolleyError", error.toString());
                        if (listener != null) {
                            if (error instanceof t) {
                                // The codes 408, 201, 401, 100, 102 and 103 are fixed here per
                                // error class, not read from the HTTP response.
                                listener.onError(type, 408, "Network Error");
                            } else if (error instanceof com.a.a.l) {
                                listener.onError(type, 201, "Network Error");
                            } else if (error instanceof com.a.a.a_2) {
                                listener.onError(type, 401, "Network Error");
                            } else if (error instanceof s) {
                                listener.onError(type, 100, "Network Error");
                            } else if (error instanceof com.a.a.j) {
                                listener.onError(type, 102, "Network Error");
                            } else if (error instanceof m) {
                                listener.onError(type, 103, "Network Error");
                            }
                        }
                    }
                }) {
            @Override
            protected p<String> a(k response) {
                try {
                    return p.a(new String(response.b, "UTF-8"), com.a.a.a.g.a(response));
                } catch (Exception ex) {
                    return null;
                }
            }
        };
        stringRequest.a(new com.a.a.e(5 * 1000, 0, 0.0f));
        stringRequest.a(false);
        try {
            if (bypassLocalCache)
                BaseApplication.getInstance().getRequestQueue().a(tag);
            BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);
        } catch (Exception ex) {
        }
    }

    public void sendTypedRequestWithTag(String url, String tag, boolean bypassLocalCache, final RequestListener listener, final RequestType type, final String requestTag) {
        l stringRequest = new l(0, url,
                new p.b<String>() {
                    @Override
                    public void a(String response) {
                        // decode runs twice, once for the log and once for the listener.
                        DebugLog.logd("response: " + WeatherUtils.decode(response));
                        if (listener != null) {
                            // The requestTag given to this call comes back as the listener's code
                            // argument.
                            listener.onSuccess(type, WeatherUtils.decode(response), requestTag);
                        }
                    }
                },
                new p.a_2() {
                    @Override
                    public void a(u error) {
                        Log.e("VolleyError", error.toString());
                        if (listener != null) {
                            if (error instanceof t) {
                                listener.onError(type, 408, "Network Error");
                            } else if (error instanceof com.a.a.l) {
                                listener.onError(type, 201, "Network Error");
                            } else if (error instanceof com.a.a.a_2) {
                                listener.onError(type, 401, "Network Error");
                            } else if (error instanceof s) {
                                listener.onError(type, 100, "Network Error");
                            } else if (error instanceof com.a.a.j) {
                                listener.onError(type, 102, "Network Error");
                            } else if (error instanceof m) {
                                listener.onError(type, 103, "Network Error");
                            }
                        }
                    }
                }) {
            @Override
            protected p<String> a(k response) {
                try {
                    return p.a(new String(response.b, "UTF-8"), com.a.a.a.g.a(response));
                } catch (Exception ex) {
                    return null;
                }
            }
        };
        stringRequest.a(new com.a.a.e(5 * 1000, 0, 0.0f));
        stringRequest.a(false);
        try {
            if (bypassLocalCache)
                BaseApplication.getInstance().getRequestQueue().a(tag);
            BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);
        } catch (Exception ex) {
        }
    }

    /**
     * Unlike the other variants, the body is passed on undecoded, and failures report success
     * false with the error's text.
     */
    public void sendContextRequest(Context context, String url, String tag, boolean bypassLocalCache, final ResponseCallback callback) {

        l stringRequest = new l(0, url,
                new p.b<String>() {
                    @Override
                    public void a(String response) {
                        if (callback != null)
                            callback.onResponse(true, response);
                    }
                },
                new p.a_2() {
                    @Override
                    public void a(u error) {
                        if (callback != null)
                            callback.onResponse(false, String.valueOf(error));
                    }
                }) {
            @Override
            protected p<String> a(k response) {
                try {
                    return p.a(new String(response.b, "UTF-8"), com.a.a.a.g.a(response));
                } catch (Exception ex) {
                    return null;
                }
            }
        };
        stringRequest.a(false);
        try {
            if (bypassLocalCache) BaseApplication.getInstance().getRequestQueue().a(tag);
            BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);
        } catch (Exception ex) {

        }
    }
}
