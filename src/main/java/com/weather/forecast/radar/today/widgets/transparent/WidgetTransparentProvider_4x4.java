/*
 * Four-row transparent provider on the detail base. It reports four rows, picks its layout by
 * row-height checks in order, and adds remote adapters plus a refresh mark after the inherited
 * update.
 */
package com.weather.forecast.radar.today.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

public class WidgetTransparentProvider_4x4 extends TransparentWidgetDetails {
    @Override
    public int getRowCount() {
        return 4;
    }

    @Override
    public int getLayoutId(Context context) {
        // The checks are ordered from tallest rows down; only when all fail is the default layout
        // used.
        if (isAboveLargeRowHeight(context))
            return R.layout.view_widget_transparent_4x4_note8;
        else if (isAboveMinRowHeight(context))
            return R.layout.view_widget_transparent_4x4_s8;
        else if (isRowHeightSufficient(context))
            return R.layout.view_widget_transparent_4x4_hl;
        else
            return R.layout.view_widget_transparent_4x4;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // The adapters go onto the views that super left filled, the refresh is recorded for this
        // widget id, and the result is pushed once more.
        super.updateWidget(context, appWidgetManager, widgetId);
        if (views != null) {
            bindRemoteAdapters(context, views, widgetId);
            WeatherUtils.markWidgetRefreshed(context, widgetId);
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_4x4.class;
    }
}
