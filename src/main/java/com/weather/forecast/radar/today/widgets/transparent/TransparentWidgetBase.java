/*
 * Fills and pushes one transparent weather widget instance. updateWidget picks the saved address
 * for the widget id and loads its weather. It writes the place name, condition icon and text,
 * temperatures and clock into a RemoteViews built from the subclass's layout. Without weather it
 * shows dashes and may request a refresh; without an address it pushes an empty view instead. The
 * address, weather and views stay in protected fields, so subclasses can call super.updateWidget
 * and then add to the same views.
 */
package com.weather.forecast.radar.today.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.utility.UtilsLib;
import com.weather.forecast.radar.today.database.ApplicationModules;
import com.weather.forecast.radar.today.helpers.DateFormatter;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.models.location.Address;
import com.weather.forecast.radar.today.models.weather.WeatherEntity;
import com.weather.forecast.radar.today.widgets.WidgetNavigator;
import com.weather.forecast.radar.today.widgets.WidgetPreferences;
import com.weather.forecast.radar.today.widgets.WidgetStore;
import com.weather.forecast.radar.today.widgets.provider.BaseWidgetProvider;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.util.TimeZone;

public abstract class TransparentWidgetBase extends BaseWidgetProvider {
    /**
     * These hold the values from the latest updateWidget call. Subclasses read weather and views
     * right after super returns, then push the views again.
     */
    protected WeatherEntity weather;
    protected Address address;
    protected RemoteViews views;

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {

        if (pager == null)
            pager = new WidgetNavigator();
        int tzOffsetMs = 0;
        // The stored position for this widget id picks the saved address; a null result leads to
        // the empty view.
        int selectedIndex = WidgetStore.getWidgetAddressPosition(context, widgetId);
        address = pager.selectAddress(context, selectedIndex, widgetId);
        views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        String timeZone = TimeZone.getDefault().getID();
        // The date line starts with the device time zone label; once weather is loaded, the
        // weather's own time zone replaces it.
        views.setTextViewText(R.id.tv_widget_date, getTimeZoneLabel(context, timeZone));
        bindClickIntents(context, views, widgetId, WidgetPreferences.getWidgetOpacity(context));
        if (address == null) {
            // The layout built above and its click binding are discarded here; only the empty view
            // is pushed.
            views = createTransparentEmptyView(context, widgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(address);
            weather = pager.getWeatherForAddress(context, address);
            boolean shownRefreshIcon = false;
            // A current-location address shows the generic label unless the show-name preference
            // is on; other addresses show their formatted address.
            if (address.isCurrentAddress && !WidgetPreferences.isShowCurrentLocationName(context)) {
                views.setTextViewText(R.id.tv_address_name, context.getString(R.string.txt_current_location));
            } else
                views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());

            if (weather != null) {
                tzOffsetMs = getUtcOffsetMillis(address, weather);
                views.setTextViewText(R.id.tv_widget_date, getTimeZoneLabel(context, weather.getTimezone()));

                views.setTextViewText(R.id.tv_summary, WeatherUtils.translateSummary(weather.getCurrently().getSummary(), context));
                views.setImageViewResource(R.id.iv_summary, getWeatherIconRes(weather.getCurrently().getSummary(), weather.getCurrently().getIcon()));

                // Readings are handled as Fahrenheit: each is rounded to a whole degree,
                // converted, then rounded again, so 71.6 becomes 72 before conversion. Max and min
                // come from the first daily entry, so the daily list needs at least one item.
                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weather.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMin()))));
                }
                // Only the exact value "12h" gives 12-hour time with the AM/PM marker in its own
                // view; any other value gives 24-hour time and a blank marker.
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNow(tzOffsetMs, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, DateFormatter.formatNow(tzOffsetMs, "a"));
                } else {
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNow(tzOffsetMs, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
                refreshIfStale(context, address, weather);
            } else {
                // A refresh is requested only when one is due for this address id and the network
                // is connected; the flag then swaps in the animated refresh icon below.
                if (WidgetStore.isRefreshDue(addressId) && UtilsLib.isNetworkConnect(context)) {
                    requestWidgetRefresh(context, address);
                    shownRefreshIcon = true;
                }
                views.setTextViewText(R.id.tv_widget_date, getTimeZoneLabel(context, timeZone));
                views.setTextViewText(R.id.tv_summary, "--");
                views.setTextViewText(R.id.tv_temp, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
            }
            updateRefreshState(context, widgetId);

            // RemoteViews applies actions in the order they were recorded. Setting these after
            // updateRefreshState keeps the animated icon visible even if that call also sets these
            // views.
            if (shownRefreshIcon) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            bindClickIntents(context, views, widgetId, address);
        }
        appWidgetManager.updateAppWidget(widgetId, views);
    }
}
