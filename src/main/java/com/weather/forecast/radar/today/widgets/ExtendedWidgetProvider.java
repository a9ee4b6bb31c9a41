/*
 * Renders one widget instance showing the current conditions plus today's high and low for its
 * selected address, and pushes the result to AppWidgetManager. updateWidget resolves the address
 * through a lazily created WidgetNavigator and builds views from the subclass layout. It fills
 * them from cached weather or with '--' placeholders, and requests a background refresh when
 * weather is missing or old. The weatherEntity, address, remoteViews and utcOffset fields keep
 * this call's values, so a subclass can call super.updateWidget and then add views that depend on
 * them, such as times shown at utcOffset.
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

public abstract class ExtendedWidgetProvider extends BaseWidgetProvider {
   protected WeatherEntity weatherEntity;
   protected Address address;
   protected RemoteViews remoteViews;
   /**
    * Millisecond offset for the location's clock; it is assigned only when weather is found, so
    * readers should use it only when weatherEntity is non-null.
    */
   protected int utcOffset;

   @Override
   public void updateWidget(Context context, AppWidgetManager appWidgetManager,
                            int widgetId) {
      // Created once, then reused across updates by this provider instance.
      if (pager == null) {
         pager = new WidgetNavigator();
      }
      // The stored position picks which saved address this widget shows; a null result leads to
      // the empty view.
      int addressIndex = WidgetStore.getWidgetAddressPosition(context, widgetId);
      address = pager.selectAddress(context, addressIndex, widgetId);

      // A fresh RemoteViews is built for each update from the layout the subclass picks.
      remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));

      if (address == null) {
         // With no address, the empty view replaces everything and is pushed as it is.
         remoteViews = createEmptyView(context, widgetId);
      } else {
         String addressId = ApplicationModules.getAddressId(address);
         weatherEntity = pager.getWeatherForAddress(context, address);

         // Device time is written first as a fallback; when weather is present, the location's
         // time overwrites it.
         remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
         remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");
         if (timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            remoteViews.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
         }

         // The device time-zone label and the neutral background are defaults that are replaced
         // when weather exists.
         remoteViews.setTextViewText(R.id.tv_widget_date, getTimeZoneLabel(context, TimeZone.getDefault().getID()));
         remoteViews.setImageViewResource(R.id.iv_default_background_widget, getBackgroundRes(context, ""));

         //set widget address
         if (address.isCurrentAddress && !WidgetPreferences.isShowCurrentLocationName(context)) {
            // A current-location address shows the generic label unless the preference asks for
            // the place name.
            remoteViews.setTextViewText(R.id.tv_widget_address_name, context.getString(R.string.txt_current_location));
         } else {
            remoteViews.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
         }

         //set weather data
         boolean showRefreshAnimation = false;
         if (weatherEntity != null) {
            // The offset is stored in the field rather than a local, so subclasses can format
            // other times at the same offset.
            utcOffset = getUtcOffsetMillis(address, weatherEntity);
            remoteViews.setTextViewText(R.id.tv_widget_date, getTimeZoneLabel(context, weatherEntity.getTimezone()));
            remoteViews.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNow(utcOffset, "HH:mm"));

            remoteViews.setTextViewText(R.id.tv_widget_hour_type,
                    "");

            if (timeFormat.equals("12h")) {
               // 12-hour mode splits the time and the AM/PM marker across two views, e.g. 03:45
               // and PM.
               remoteViews.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNow(utcOffset, "hh:mm"));
               remoteViews.setTextViewText(R.id.tv_widget_hour_type,
                       DateFormatter.formatNow(utcOffset, "a"));
            }

            // Summary text, icon and background are chosen from the current block's summary and
            // icon.
            remoteViews.setTextViewText(R.id.tv_widget_summary, WeatherUtils.translateSummary(weatherEntity.getCurrently().getSummary(), context));
            remoteViews.setImageViewResource(R.id.iv_widget_summary, getWeatherIconRes(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
            remoteViews.setImageViewResource(R.id.iv_default_background_widget, getBackgroundRes(context, weatherEntity.getCurrently().getIcon()));

            if (temperatureUnit.equals("C")) {
               // Each value is rounded in Fahrenheit, converted, then rounded again, e.g. 70.6 ->
               // 71 -> about 21.7 -> 22, so the result can be one degree off a conversion of the
               // raw value.
               remoteViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
               remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "C");

               // Today's high and low come from the first daily entry, so that list must not be
               // empty.
               remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
               remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
            } else {
               remoteViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
               remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "F");

               // The outer round leaves the already whole number unchanged, so this shows the
               // Fahrenheit value rounded once, e.g. 70.6 -> 71.
               remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
               remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
            }

            // Null clears any bitmap on the background image view.
            remoteViews.setImageViewBitmap(R.id.iv_background_widget, null);
            // refresh in the background when the cached data is at least 30 minutes old
            if (WidgetStore.isRefreshDue(addressId) && UtilsLib.isNetworkConnect(context) && Math.abs(System.currentTimeMillis() - weatherEntity.getUpdatedTime()) >= 30 * 60 * 1000) {
               // 30 * 60 * 1000 is 1,800,000 ms. Math.abs measures the age in either direction, so
               // an updated time 30 or more minutes ahead of the device clock also triggers a
               // refresh.
               requestWidgetRefresh(context, address);
            }
         } else {
            // With no weather at all, the age check is skipped; due and online is enough, and
            // the refresh animation is then shown.
            if (WidgetStore.isRefreshDue(addressId) && UtilsLib.isNetworkConnect(context)) {
               showRefreshAnimation = true;
               requestWidgetRefresh(context, address);
            }
            // Every value view gets a placeholder, including the high and the low, and the unit is
            // left empty.
            remoteViews.setTextViewText(R.id.tv_widget_summary, "--");
            remoteViews.setTextViewText(R.id.tv_temp_max, "--");
            remoteViews.setTextViewText(R.id.tv_temp_min, "--");

            remoteViews.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getEmptyIconRes(""));
            remoteViews.setImageViewResource(R.id.iv_default_background_widget, getBackgroundRes(context, ""));
            remoteViews.setTextViewText(R.id.tv_widget_temperature, "--");
            remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "");
         }

         // The arrows for switching address show only when addressCount is greater than 1.
         if (addressCount <= 1) {
            remoteViews.setViewVisibility(R.id.iv_next_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_previous_widget, View.GONE);
         } else {
            remoteViews.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
         }

         // This is called before the animation override, so after a fresh refresh request the
         // animated icon wins over what this call sets.
         updateRefreshState(context, widgetId);

         if (showRefreshAnimation) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
         }
         // Click intents are bound with the resolved address as the last step before the push.
         bindClickIntents(context, remoteViews, widgetId, address);
      }
      // Both the empty view and the filled view are pushed here.
      appWidgetManager.updateAppWidget(widgetId, remoteViews);
   }
}
