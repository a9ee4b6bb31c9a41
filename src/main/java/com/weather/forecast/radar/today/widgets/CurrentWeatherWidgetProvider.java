/*
 * Renders one home-screen widget instance for its selected address and pushes the finished
 * RemoteViews to AppWidgetManager. The view shows a clock, the address, the current conditions and
 * the temperature. updateWidget first resolves the address through a lazily created
 * WidgetNavigator and builds views from the subclass's layout. It then fills them from cached
 * weather or with '--' placeholders, and may request a refresh when no weather is cached. The
 * weatherEntity, address and remoteViews fields keep this call's values, so a subclass can call
 * super.updateWidget and then add its own views to the same RemoteViews.
 */
package com.weather.forecast.radar.today.widgets;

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
import com.weather.forecast.radar.today.widgets.provider.BaseWidgetProvider;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.util.TimeZone;

public abstract class CurrentWeatherWidgetProvider extends BaseWidgetProvider {

    /**
     * Set to the navigator's result whenever an address is found, and null when that address has
     * no cached weather; subclasses read it after super.updateWidget to choose between data and
     * placeholders.
     */
    protected WeatherEntity weatherEntity;
    protected Address address;
    /**
     * Views built by the latest updateWidget call, kept so that subclass overrides can add to them
     * and push them again.
     */
    protected RemoteViews remoteViews;

    public CurrentWeatherWidgetProvider() {
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int widgetId) {
        // The navigator is created on first use and then reused by later updates through the
        // inherited pager field.
        if (pager == null) {
            pager = new WidgetNavigator();
        }
        // The stored position for this widget picks which saved address it shows; selectAddress
        // may return null, which leads to the empty view below.
        int addressIndex = WidgetStore.getWidgetAddressPosition(context, widgetId);
        address = pager.selectAddress(context, addressIndex, widgetId);

        // A fresh RemoteViews is built for each update, so nothing set by an earlier render
        // carries over.
        remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));

        if (address == null) {
            // With no address, the whole layout is replaced by the empty view and nothing else is
            // bound before it is pushed.
            remoteViews = createEmptyView(context, widgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(address);
            weatherEntity = pager.getWeatherForAddress(context, address);

            // The device clock fills the time first, so a value shows even with no cached weather;
            // with weather present, the location's time overwrites it further down.
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");
            // In 12-hour mode 'hh:mm' gives e.g. 03:45 for 15:45, and 'a' puts the AM/PM marker in
            // its own view; in 24-hour mode that marker view is left empty.
            if (timeFormat.equals("12h")) {
                remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                remoteViews.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }

            // The label uses the device time zone as a default, and the weather's own zone
            // replaces it further down.
            remoteViews.setTextViewText(R.id.tv_widget_date, getTimeZoneLabel(context, TimeZone.getDefault().getID()));

            remoteViews.setImageViewResource(R.id.iv_default_background_widget, getBackgroundRes(context, ""));

            //set widget address
            if (address.isCurrentAddress && !WidgetPreferences.isShowCurrentLocationName(context)) {
                // A current-location address shows the generic label unless the user preference
                // asks for the place name.
                remoteViews.setTextViewText(R.id.tv_widget_address_name, context.getString(R.string.txt_current_location));
            } else {
                remoteViews.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            }

            //set weather data
            boolean showRefreshAnimation = false;
            if (weatherEntity != null) {
                // This millisecond offset drives every clock value below, so the widget shows the
                // time at the location rather than on the device.
                int utcOffset = getUtcOffsetMillis(address, weatherEntity);
                remoteViews.setTextViewText(R.id.tv_widget_date, getTimeZoneLabel(context, weatherEntity.getTimezone()));

                remoteViews.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNow(utcOffset, "HH:mm"));

                remoteViews.setTextViewText(R.id.tv_widget_hour_type,
                        "");
                if (timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNow(utcOffset, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_widget_hour_type,
                            DateFormatter.formatNow(utcOffset, "a"));
                }

                // Summary text, icon and background all come from the current-conditions block;
                // the background replaces the neutral one set earlier.
                remoteViews.setTextViewText(R.id.tv_widget_summary, WeatherUtils.translateSummary(weatherEntity.getCurrently().getSummary(), context));
                remoteViews.setImageViewResource(R.id.iv_widget_summary, getWeatherIconRes(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                remoteViews.setImageViewResource(R.id.iv_default_background_widget, getBackgroundRes(context, weatherEntity.getCurrently().getIcon()));

                if (temperatureUnit.equals("C")) {
                    // The Fahrenheit value is converted, then rounded once, e.g. 70.6 -> 21.4 -> 21 °C.
                    remoteViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "C");
                } else {
                    // Fahrenheit is shown as stored, rounded to the nearest whole degree, e.g.
                    // 70.6 -> 71.
                    remoteViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
                    remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "F");
                }

                // Passing null clears any bitmap on the background image view.
                remoteViews.setImageViewBitmap(R.id.iv_background_widget, null);

                // The cached data goes to refreshIfStale, which decides whether to ask for new
                // data; unlike the branch below, this path never turns on the refresh animation.
                refreshIfStale(context, address, weatherEntity);
            } else {
                // With no cached weather, a refresh is asked for only when the address is due and
                // the device is online, and only then is the refresh animation shown.
                if (WidgetStore.isRefreshDue(addressId) && UtilsLib.isNetworkConnect(context)) {
                    showRefreshAnimation = true;
                    requestWidgetRefresh(context, address);
                }
                // '--' and an empty unit stand in for every missing value.
                remoteViews.setTextViewText(R.id.tv_widget_summary, "--");
                remoteViews.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getEmptyIconRes(""));
                remoteViews.setImageViewResource(R.id.iv_default_background_widget, getBackgroundRes(context, ""));

                remoteViews.setTextViewText(R.id.tv_widget_temperature, "--");
                remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "");
            }

            // The next and previous arrows only appear with at least two addresses, so they are
            // hidden when addressCount is 0 or 1.
            if (addressCount <= 1) {
                remoteViews.setViewVisibility(R.id.iv_next_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }

            // This runs before the animation override below, so when a refresh was just requested,
            // the animated icon replaces whatever this call set.
            updateRefreshState(context, widgetId);

            if (showRefreshAnimation) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            // Click intents are bound last, with the resolved address, before the single push.
            bindClickIntents(context, remoteViews, widgetId, address);
        }

        // Both the empty view and the filled view are pushed here.
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }

}
