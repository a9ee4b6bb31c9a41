/*
 * One-row widget provider that renders through ExtendedWidgetProvider, so it shows current weather
 * together with today's high and low.
 */
package com.weather.forecast.radar.today.widgets;

import android.content.Context;

import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

public class WidgetProvider_5x1 extends ExtendedWidgetProvider {

	@Override
	public Class getWidgetClass() {
		return WidgetProvider_5x1.class;
	}

	@Override
	public int getLayoutId(Context context) {
		// The height checks are tried in order and the first true one wins; the plain layout is
		// used otherwise.
		return isAboveLargeRowHeight(context) ? R.layout.view_widget_5x1_note8 : isAboveMinRowHeight(context) ? R.layout.view_widget_5x1_s8 : isRowHeightSufficient(context) ? R.layout.view_widget_5x1_hl : R.layout.view_widget_5x1;
	}

	@Override
	public int getRowCount() {
		return 1;
	}
}
