package com.weather.forecast.radar.today.jobs;

import android.content.Intent;

import com.evernote.android.job.a_2;
import com.evernote.android.job.c_2;
import com.evernote.android.job.m;
import com.weather.forecast.radar.today.service.DailyNotificationService;

import java.util.concurrent.TimeUnit;

public class DailyNotificationJob extends a_2 {

    @Override
    protected a_2.a_3 b(c_2.a_2 params) {
        String tag = params.b();
        // The hour comes only from the tag: _1 or an unknown tag gives 6, _2 gives 12, _3 gives
        // 18.
        int hour = 6;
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
        DailyNotificationService.enqueueWork(i(), intent);
        return a_2.a_3.SUCCESS;
    }

    /**
     * The hour becomes a five-minute window in milliseconds; for 6 that is 21,600,000 to
     * 21,900,000. The job ignores this argument and recomputes the hour from its tag.
     */
    public static void schedule(String tag, int hour) {
        m.b builder = new m.b(tag)
                .a(m.d.CONNECTED) //set requirements
                .a(true);

        a_2.a(builder, TimeUnit.HOURS.toMillis(hour), TimeUnit.HOURS.toMillis(hour) + TimeUnit.MINUTES.toMillis(5));
    }
}
