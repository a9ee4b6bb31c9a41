/*
 * Four-row widget provider built on DetailedWidgetProvider. Once the parent chain has rendered and
 * pushed the views, updateWidget binds remote adapters, calls markWidgetRefreshed and pushes the
 * same views again.
 */
package com.weather.forecast.radar.today.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

public class WidgetProvider_5x4 extends DetailedWidgetProvider {
	@Override
	public Class getWidgetClass() {
		return WidgetProvider_5x4.class;
	}

	@Override
	public int getLayoutId(Context context) {
		// The height checks run in order, note8 first, and the plain layout is chosen when none
		// pass.
		return isAboveLargeRowHeight(context) ? R.layout.view_widget_5x4_note8 : isAboveMinRowHeight(context) ? R.layout.view_widget_5x4_s8 : isRowHeightSufficient(context) ? R.layout.view_widget_5x4_hl : R.layout.view_widget_5x4;
	}

   @Override
   public void updateWidget(Context context, AppWidgetManager appWidgetManager,
                            int widgetId) {
      super.updateWidget(context, appWidgetManager, widgetId);

      if (remoteViews != null) {
         // Adapters are bound to the already filled views, and the push that follows makes them
         // part of the shown widget.
         bindRemoteAdapters(context, remoteViews, widgetId);
         WeatherUtils.markWidgetRefreshed(context, widgetId);
         appWidgetManager.updateAppWidget(widgetId, remoteViews);
      }
   }

	@Override
	public int getRowCount() {
		return 4;
	}
}
