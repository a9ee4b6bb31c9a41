/*
 * Three-row widget provider that renders the forecast widget and then binds remote adapters to the
 * same views. updateWidget lets the parent chain fill and push the views, binds the adapters and
 * calls markWidgetRefreshed. It then pushes the views once more.
 */
package com.weather.forecast.radar.today.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

public class WidgetProvider_4x3 extends ForecastWidgetProvider {

    @Override
    public Class getWidgetClass() {
        return WidgetProvider_4x3.class;
    }

    @Override
    public int getLayoutId(Context context) {
        // Layouts are tried from the note8 variant down to the plain fallback, and the first
        // height check that passes decides.
        return isAboveLargeRowHeight(context) ? R.layout.view_widget_4x3_note8 : isAboveMinRowHeight(context) ? R.layout.view_widget_4x3_s8 : isRowHeightSufficient(context) ? R.layout.view_widget_4x3_hl : R.layout.view_widget_4x3;
    }

   @Override
   public void updateWidget(Context context, AppWidgetManager appWidgetManager,
                            int widgetId) {
      super.updateWidget(context, appWidgetManager, widgetId);

      if (remoteViews != null) {
         // This runs after the parent has filled remoteViews, so the adapters are attached to the
         // finished views before the final push.
         bindRemoteAdapters(context, remoteViews, widgetId);
         WeatherUtils.markWidgetRefreshed(context, widgetId);
         appWidgetManager.updateAppWidget(widgetId, remoteViews);
      }
   }

    @Override
    public int getRowCount() {
        return 3;
    }
}
