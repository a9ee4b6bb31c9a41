/*
 * Two-row widget provider that renders through DetailedWidgetProvider, adding sunrise, sunset,
 * precipitation, wind, humidity and UV index.
 */
package com.weather.forecast.radar.today.widgets;

import android.content.Context;

import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

public class WidgetProvider_5x2 extends DetailedWidgetProvider {

    @Override
    public Class getWidgetClass() {
        return WidgetProvider_5x2.class;
    }

    @Override
    public int getLayoutId(Context context) {
		// Layouts are tried from note8 to s8 to hl, and the plain one applies when no height check
		// passes.
		return isAboveLargeRowHeight(context) ? R.layout.view_widget_5x2_note8 : isAboveMinRowHeight(context) ? R.layout.view_widget_5x2_s8 : isRowHeightSufficient(context) ? R.layout.view_widget_5x2_hl : R.layout.view_widget_5x2;
    }

    @Override
    public int getRowCount() {
        return 2;
    }
}
