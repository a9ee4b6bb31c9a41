/*
 * Maps job tags to job classes for the job library; the tags must match those used when the jobs
 * are scheduled.
 */
package com.weather.forecast.radar.today.jobs;

import com.evernote.android.job.Job;

public class JobCreator implements com.evernote.android.job.JobCreator {

    @Override
    public Job create(String tag) {
        // The three daily tags share one class, which reads the tag to choose its hour; unknown
        // tags give null.
        switch (tag) {
            case "job_ongoing_notification_tag":
                return new OngoingNotificationJob();

            case "DailyNotificationJob_1":
            case "DailyNotificationJob_2":
            case "DailyNotificationJob_3":
                return new DailyNotificationJob();
            case "job_frequency_update_tag":
                return new FrequencyUpdateJob();
            default:
                return null;
        }
    }
}
