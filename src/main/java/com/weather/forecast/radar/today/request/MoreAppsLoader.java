/*
 * Fetches a JSON document from a remote apps page, stores its "moreapp" string through AppLinks
 * and reports it to a listener. loadMoreApps marks the request pending, arms a 10-second fallback
 * and sends the request with this object as the callback. notifyEmpty clears the listener after
 * reporting and onResponse clears the pending flag, so whichever runs second finds nothing to
 * report. Every failure path reports an empty string instead of an error.
 */
package com.weather.forecast.radar.today.request;

import android.content.Context;
import android.os.Handler;

import com.utility.DebugLog;
import com.weather.forecast.radar.today.helpers.AppLinks;

import org.json.JSONObject;

public class MoreAppsLoader implements ResponseCallback {
    private final Context context;
    private MoreAppsListener listener;

    private volatile boolean pending = false;
    /**
     * Handler() binds to the Looper of the thread that constructs the loader, so that thread needs
     * one, and the timeout runs on it.
     */
    private Handler timeoutHandler = new Handler();

    public interface MoreAppsListener {
        void onGetMoreAppSuccess(String moreAppUrl);

    }

    public MoreAppsLoader(Context context, MoreAppsListener listener) {
        this.context = context;
        this.listener = listener;
    }


    /**
     * A null context returns before the timeout is armed or anything is sent, so the listener then
     * hears nothing.
     */
    public void loadMoreApps() {
        if (context == null)
            return;

        pending = true;
        // Report an empty result if no response arrives within 10 seconds
        timeoutHandler.postDelayed(() -> notifyEmpty(), 10_000L);

        new RequestSender().sendContextRequest(context, UrlBuilder.serverUrl("https://play.google.com/store/apps/developer?id=Example+Apps"), "com.weather.forecast.radar.today.live.forecastMORE_APPS_API", false, this);
    }

    private void notifyEmpty() {
        if (pending) {
            pending = false;
            if (listener != null) {
                listener.onGetMoreAppSuccess("");
                // Dropping the listener keeps a late onResponse from reporting a second time,
                // although a late success is still saved through AppLinks.
                listener = null;

            }
        }
    }


    @Override
    public void onResponse(boolean success, Object response) {
        pending = false;
        if (context == null)
            return;
        if (success && response != null) {
            try {
                JSONObject moreAppObj = new JSONObject(String.valueOf(response));
                String moreAppInfo = moreAppObj.getString("moreapp");
                DebugLog.loge(moreAppInfo);
                AppLinks.saveMoreAppsInfo(context, moreAppInfo);
                if (listener != null) {
                    listener.onGetMoreAppSuccess(moreAppInfo);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
                if (listener != null) listener.onGetMoreAppSuccess("");
            }

        } else {
            DebugLog.loge(response);
            if (listener != null) listener.onGetMoreAppSuccess("");
        }
    }

}
