/*
 * Handles screen-on and user-present broadcasts and ignores other actions. First it enqueues the
 * news-data job when WeatherNewsHelper allows a showing and overlay permission is granted. Then it
 * refreshes weather data at most once for each gap of more than a minute between screen-on events.
 * Below Android O it also restarts the ongoing notification and the location service on that same
 * throttled path.
 */
package com.weather.forecast.radar.today.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.weather.forecast.radar.today.database.PreferenceHelper;
import com.weather.forecast.radar.today.helpers.PermissionHelper;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.news.GetDataNewsService;
import com.weather.forecast.radar.today.news.WeatherNewsHelper;
import com.weather.forecast.radar.today.service.LocationService;
import com.weather.forecast.radar.today.service.OngoingNotificationService;

public class ScreenStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        DebugLog.loge("action: " + action);

        // A broadcast with no action is dropped before the string comparisons.
        if (action == null)
            return;

        if (action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_USER_PRESENT))
        {
            // Check hiển thị
            showWeatherNewsIfAllowed(context);

            handleScreenOn(context);
        }


    }// end method


    public void showWeatherNewsIfAllowed(Context context) {
        // The log line also calls canShowWeatherNews, which can write preferences. With no stored
        // date, that first call records today, so the second call in the condition also returns
        // false.
        DebugLog.loge("can Show Weather News: " + WeatherNewsHelper.canShowWeatherNews(context));
        if (WeatherNewsHelper.canShowWeatherNews(context) && RuntimePermissions.checkOverlayPermission(context)) {
            try {
                // Exceptions from enqueueing are printed and do not stop handleScreenOn from
                // running afterwards.
                GetDataNewsService.enqueueWork(context, new Intent());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    //----------
    //Screen On
    //----------
    public void handleScreenOn(Context context) {
        // The old timestamp is read before it is overwritten, so the gap is measured from the
        // previous event whether or not that event was handled. Events at 0 s, 50 s and 100 s
        // handle only the first, because each later gap is 50 s. The very first event reads 0 and
        // is always handled.
        long lastTimeScreenOn = SharedPreference.getLong(context, "last_time_screen_on", 0);
        SharedPreference.setLong(context, "last_time_screen_on", System.currentTimeMillis());

        // Only handle if screen on > 1 minutes
        if ((System.currentTimeMillis() - lastTimeScreenOn) > 60 * 1000) {
            DebugLog.loge("LAST_TIME_SCREEN_ON greater than 1 minute");
            WeatherUtils.refreshData(context);

            // Restarting the ongoing notification from here happens only below Android O and when
            // its preference is on.
            if(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context) &&
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                OngoingNotificationService.startOngoingNotification(context, new Intent());

            // The location service starts only with location permission, location enabled, and an
            // Android version below O.
            if (PermissionHelper.getInstance().hasLocationPermission(context)
                    && WeatherUtils.isLocationEnabled(context)
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(context, new Intent(context, LocationService.class));
            }
        }

    }


}// end class
