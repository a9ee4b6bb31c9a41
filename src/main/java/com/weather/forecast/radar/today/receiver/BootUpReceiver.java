/*
 * Restores background work after a boot broadcast, based on stored settings. It registers the
 * weather-news screen receiver when news is enabled and overlay permission is granted, using the
 * application context so the registration outlives this receiver. It also starts the ongoing
 * notification and the daily notifications when their preferences are set, and the screen-check
 * service when WeatherUtils asks for it. Below Android O it also starts the location service.
 */
package com.weather.forecast.radar.today.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.weather.forecast.radar.today.BaseApplication;
import com.weather.forecast.radar.today.database.PreferenceHelper;
import com.weather.forecast.radar.today.helpers.NotificationHelper;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.news.WeatherNewsHelper;
import com.weather.forecast.radar.today.service.LocationService;

public class BootUpReceiver extends BroadcastReceiver {

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.loge("BootUpReceiver");
        // All steps share one try block, so an exception in one step skips the steps after it.
        try {
            //Register receiver hiển thị Weather News
            if (WeatherNewsHelper.isWeatherNewsEnabled(context) && RuntimePermissions.checkOverlayPermission(context))
                WeatherNewsHelper.registerScreenReceiver(context.getApplicationContext());

            //Register Ongoing notification
            if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context))
                NotificationHelper.startOngoingNotification(context);

            //Daily notification
            if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context)))
                NotificationHelper.scheduleDailyNotifications(context);

            if (WeatherUtils.shouldCheckScreenState(context))
                BaseApplication.startCheckScreenService(context);

            // On Android O and above the location service is not started from here.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(context, new Intent(context, LocationService.class));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
