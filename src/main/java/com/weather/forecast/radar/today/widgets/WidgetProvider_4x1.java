/*
 * Widget provider for a one-row layout that gets its clock, address and current weather from
 * CurrentWeatherWidgetProvider.
 */
package com.weather.forecast.radar.today.widgets;

import android.content.Context;

import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

public class WidgetProvider_4x1 extends CurrentWeatherWidgetProvider {

    @Override
    public Class getWidgetClass() {
        return WidgetProvider_4x1.class;
    }

    @Override
    public int getLayoutId(Context context) {
        // The height checks run in order and the first true one wins, so note8 is preferred over
        // s8, s8 over hl, and the plain layout is the fallback.
        return isAboveLargeRowHeight(context) ? R.layout.view_widget_4x1_note8 : isAboveMinRowHeight(context) ? R.layout.view_widget_4x1_s8 : isRowHeightSufficient(context) ? R.layout.view_widget_4x1_hl : R.layout.view_widget_4x1;
    }

    @Override
    public int getRowCount() {
        return 1;
    }
}
