/*
 * Keeps the ongoing notification refreshed. A job runs every 15 minutes, with 5 minutes of flex
 * and a network requirement, and starts the notification service when the device is online.
 * cancelJob removes the job by its tag.
 */
package com.weather.forecast.radar.today.jobs;

import android.content.Intent;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.service.OngoingNotificationService;

import java.util.concurrent.TimeUnit;

public class OngoingNotificationJob extends Job {
    @Override
    protected Job.Result onRunJob(Job.Params params) {
        // The network is checked again at run time; when offline the run reports FAILURE and the
        // service is not started.
        if (WeatherUtils.isNetworkAvailable(getContext())) {
            Intent intent = new Intent();
            OngoingNotificationService.startOngoingNotification(getContext(), intent);
            return Job.Result.SUCCESS;
        } else {
            return Job.Result.FAILURE;
        }
    }

    public static void schedule() {
        try {
            JobRequest.Builder builder = new JobRequest.Builder("job_ongoing_notification_tag")
                    .setPeriodic(TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(5))
                    .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED) //set requirement that network is available
                    .setRequirementsEnforced(true);
            JobRequest request = builder.build(); // Build and schedule the job
            request.schedule();
        } catch (Exception e) {
            // Any exception from building or scheduling is printed and swallowed, so the caller
            // gets no sign that scheduling did not happen.
            e.printStackTrace();
        }
    }

    public static void cancelJob() {
        // Removes every job with this tag, pending or periodic.
        JobManager.instance().cancelAllForTag("job_ongoing_notification_tag");
    }


}
