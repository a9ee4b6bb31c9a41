/*
 * Two-row widget provider that renders through ForecastWidgetProvider, adding high, low,
 * precipitation and humidity to the current weather.
 */
package com.weather.forecast.radar.today.widgets;

import android.content.Context;

import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

public class WidgetProvider_4x2 extends ForecastWidgetProvider {

   @Override
   public Class getWidgetClass() {
      return WidgetProvider_4x2.class;
   }

   @Override
   public int getLayoutId(Context context) {
      // The first matching height check picks the layout, and the plain layout is used when none
      // match.
      return isAboveLargeRowHeight(context) ? R.layout.view_widget_4x2_note8 : isAboveMinRowHeight(context) ? R.layout.view_widget_4x2_s8 : isRowHeightSufficient(context) ? R.layout.view_widget_4x2_hl : R.layout.view_widget_4x2;
   }

   @Override
   public int getRowCount() {
      return 2;
   }
}
