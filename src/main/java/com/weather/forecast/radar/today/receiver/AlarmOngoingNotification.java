/*
 * Alarm-triggered receiver that restarts the ongoing-notification service when the
 * ongoing-notification preference is on. Any exception is logged instead of propagating out of
 * onReceive.
 */
package com.weather.forecast.radar.today.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.utility.DebugLog;
import com.weather.forecast.radar.today.database.PreferenceHelper;
import com.weather.forecast.radar.today.service.OngoingNotificationService;

public class AlarmOngoingNotification extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DebugLog.loge("");
            if(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context))
                OngoingNotificationService.startOngoingNotification(context, new Intent());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

}
