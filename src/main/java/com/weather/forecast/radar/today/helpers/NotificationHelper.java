/*
 * Starts and stops the ongoing notification, pairing its service with OngoingNotificationJob, and
 * manages three daily notification jobs that are scheduled and cancelled by tag.
 */
package com.weather.forecast.radar.today.helpers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.evernote.android.job.JobManager;
import com.utility.UtilsLib;
import com.weather.forecast.radar.today.jobs.DailyNotificationJob;
import com.weather.forecast.radar.today.jobs.OngoingNotificationJob;
import com.weather.forecast.radar.today.service.OngoingNotificationService;

public class NotificationHelper {
    public static void startOngoingNotification(Context context) {
        // Starts the service with an empty intent, then schedules the job.
        OngoingNotificationService.startOngoingNotification(context, new Intent());
        OngoingNotificationJob.schedule();
    }

    public static void stopOngoingNotification(Context context) {
        // Stopping mirrors starting: it removes the notification with id 1122, stops the service
        // only if it is running, then cancels the job.
        NotificationManagerCompat.from(context).cancel(1122);
        if (UtilsLib.isServiceRunning(context, OngoingNotificationService.class)) {
            context.stopService(new Intent(context, OngoingNotificationService.class));
        }

        OngoingNotificationJob.cancelJob();
    }

    public static void scheduleDailyNotifications(Context context) {
        // Jobs under the three tags are cancelled first, so each call leaves just the three
        // scheduled below.
        NotificationHelper.cancelDailyNotifications(context);

        // These tags must match those cancelled in cancelDailyNotifications.
        DailyNotificationJob.schedule("DailyNotificationJob_1", 6);
        DailyNotificationJob.schedule("DailyNotificationJob_2", 12);
        DailyNotificationJob.schedule("DailyNotificationJob_3", 18);
    }

    public static void cancelDailyNotifications(Context context) {
        // The context argument is not used; jobs are cancelled by tag through the JobManager
        // singleton.
        JobManager manager = JobManager.instance();
        manager.cancelAllForTag("DailyNotificationJob_1");
        manager.cancelAllForTag("DailyNotificationJob_2");
        manager.cancelAllForTag("DailyNotificationJob_3");
    }
}
