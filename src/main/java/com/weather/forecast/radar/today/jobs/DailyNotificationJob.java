/*
 * Runs once a day per tag: the tag picks 6, 12 or 18 o'clock and that hour is handed to the
 * notification service as HOUR_OF_DAY, while schedule registers the daily window with a network
 * requirement.
 */
package com.weather.forecast.radar.today.jobs;

import android.content.Intent;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.weather.forecast.radar.today.service.DailyNotificationService;

import java.util.concurrent.TimeUnit;

public class DailyNotificationJob extends DailyJob {

    @Override
    protected DailyJob.DailyJobResult onRunDailyJob(Job.Params params) {
        String tag = params.getTag();
        int hour = 6;
        // Tag _2 maps to 12 and tag _3 to 18; tag _1 and any other tag keep 6.
        switch (tag) {
            case "DailyNotificationJob_2":
                hour = 12;
                break;
            case "DailyNotificationJob_3":
                hour = 18;
                break;
            case "DailyNotificationJob_1":
            default:
                break;
        }
        Intent intent = new Intent();
        intent.putExtra("HOUR_OF_DAY", hour);
        DailyNotificationService.enqueueWork(getContext(), intent);
        return DailyJob.DailyJobResult.SUCCESS;
    }

    public static void schedule(String tag, int hour) {
        JobRequest.Builder builder = new JobRequest.Builder(tag)
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED) //set requirements
                .setRequirementsEnforced(true);

        // The window runs from hour to hour plus five minutes after midnight; for example, hour 12
        // gives 43,200,000 to 43,500,000 ms. The hour passed here must match the one the tag
        // selects above.
        DailyJob.schedule(builder, TimeUnit.HOURS.toMillis(hour), TimeUnit.HOURS.toMillis(hour) + TimeUnit.MINUTES.toMillis(5));
    }
}
