/*
 * Refreshes weather data in the background on each broadcast it receives. A time-tick broadcast
 * also starts a second refresh thread. The refresh-ongoing action restarts the
 * ongoing-notification service on the calling thread.
 */
package com.weather.forecast.radar.today.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.utility.DebugLog;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.service.OngoingNotificationService;

public class ClockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.logd("ON_TICK");
        // The refresh runs on a new thread so onReceive returns without waiting for it. This
        // thread starts for every action, before the action is checked.
        new Thread(() -> refreshOnTick(context)).start();

        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            new Thread(() -> refreshOnTimeTick(context)).start();

        } else if (intent.getAction().equals("REFRESH_ONGOING_NOTIFICATION")) {
            // Runs synchronously inside onReceive, not on a worker thread.
            OngoingNotificationService.startOngoingNotification(context, new Intent());
        }

    }

    private static void refreshOnTick(Context context) {
        WeatherUtils.refreshData(context);
    }

    private static void refreshOnTimeTick(Context context) {
        WeatherUtils.refreshData(context);
    }
}
