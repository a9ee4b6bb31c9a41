/*
 * A periodic job that, while the device is online, re-registers the widgets' clock receiver on the
 * application context.
 */
package com.weather.forecast.radar.today.jobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.weather.forecast.radar.today.widgets.WidgetStore;

import java.util.concurrent.TimeUnit;

public class FrequencyUpdateJob extends Job {
    @Override
    protected Job.Result onRunJob(Job.Params params) {
        // Unregistering first means each run leaves the receiver registered anew rather than
        // stacking registrations.
        WidgetStore.unregisterClockReceiver(getContext().getApplicationContext());
        WidgetStore.registerClockReceiver(getContext().getApplicationContext());
        return Job.Result.SUCCESS;
    }

    public static void schedule() {
        // Repeats every 15 minutes, the shortest interval the job library accepts, with up to 5
        // minutes of flex.
        JobRequest.Builder builder = new JobRequest.Builder("job_frequency_update_tag")
                .setPeriodic(TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(5))
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED) //set requirements
                .setRequirementsEnforced(true);
        final JobRequest request = builder.build(); // Build and schedule the job
        request.schedule();
    }
}
