package com.weather.forecast.radar.today.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.widgets.WidgetStore;

/**
 * Registered at runtime by WidgetStore for ACTION_POWER_SAVE_MODE_CHANGED. Re-registers the clock
 * receiver (as FrequencyUpdateJob does) and redraws the widgets, so they keep updating.
 */
public class PowerSaveModeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WidgetStore.unregisterClockReceiver(context.getApplicationContext());
        WidgetStore.registerClockReceiver(context.getApplicationContext());
        WeatherUtils.refreshWidgets(context);
    }
}
