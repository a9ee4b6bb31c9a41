/*
 * Android RemoteViewsService that builds a DailyViewsFactory from each binding intent for daily
 * widget lists.
 */
package com.weather.forecast.radar.today.widgets.items;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetDailyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new DailyViewsFactory(this, intent);
    }
}
