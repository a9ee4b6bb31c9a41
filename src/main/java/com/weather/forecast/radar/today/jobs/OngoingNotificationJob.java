package com.weather.forecast.radar.today.jobs;

import android.content.Intent;

import com.evernote.android.job.c_2;
import com.evernote.android.job.i;
import com.evernote.android.job.m;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.service.OngoingNotificationService;

import java.util.concurrent.TimeUnit;

public class OngoingNotificationJob extends c_2 {
    @Override
    protected c_2.b a(c_2.a_2 params) {
        // The service starts only when the network is available. Otherwise the run reports FAILURE
        // and starts nothing.
        if (WeatherUtils.isNetworkAvailable(i())) {
            Intent intent = new Intent();
            OngoingNotificationService.startOngoingNotification(i(), intent);
            return c_2.b.SUCCESS;
        } else {
            return c_2.b.FAILURE;
        }
    }

    public static void schedule() {
        // Any failure while building or scheduling is printed and swallowed, so callers never see
        // it.
        try {
            m.b builder = new m.b("job_ongoing_notification_tag")
                    .b(TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(5))
                    .a(m.d.CONNECTED) //set requirement that network is available
                    .a(true);
            m request = builder.a(); // Build and schedule the job
            request.D();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancel() {
        // Uses the same tag as schedule and JobCreator; all three must change together.
        i.a().c("job_ongoing_notification_tag");
    }


}
