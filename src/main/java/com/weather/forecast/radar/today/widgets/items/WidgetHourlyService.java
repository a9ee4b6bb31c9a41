/*
 * Android RemoteViewsService that builds an HourlyViewsFactory from each binding intent for hourly
 * widget lists.
 */
package com.weather.forecast.radar.today.widgets.items;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetHourlyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new HourlyViewsFactory(this, intent);
    }
}
