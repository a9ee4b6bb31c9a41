package com.weather.forecast.radar.today.jobs;

import com.evernote.android.job.c_2;
import com.evernote.android.job.m;
import com.weather.forecast.radar.today.widgets.WidgetStore;

import java.util.concurrent.TimeUnit;

public class FrequencyUpdateJob extends c_2 {
    @Override
    protected c_2.b a(c_2.a_2 params) {
        // Unregister always runs before register, so a repeated run re-registers the receiver
        // instead of adding a second one.
        WidgetStore.unregisterClockReceiver(i().getApplicationContext());
        WidgetStore.registerClockReceiver(i().getApplicationContext());
        return c_2.b.SUCCESS;
    }

    public static void schedule() {
        // This tag must match the one JobCreator maps to this class. The values are 15 and 5
        // minutes.
        m.b builder = new m.b("job_frequency_update_tag")
                .b(TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(5))
                .a(m.d.CONNECTED) //set requirements
                .a(true);
        final m request = builder.a(); // Build and schedule the job
        request.D();
    }
}
