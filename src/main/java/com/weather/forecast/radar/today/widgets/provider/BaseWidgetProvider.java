package com.weather.forecast.radar.today.widgets.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.AlarmClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import com.utility.UtilsLib;
import com.weather.forecast.radar.today.MainActivity;
import com.weather.forecast.radar.today.activities.SettingActivity;
import com.weather.forecast.radar.today.database.ApplicationModules;
import com.weather.forecast.radar.today.database.PreferenceHelper;
import com.weather.forecast.radar.today.helpers.DateFormatter;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.models.location.Address;
import com.weather.forecast.radar.today.models.weather.WeatherEntity;
import com.weather.forecast.radar.today.service.WidgetService;
import com.weather.forecast.radar.today.widgets.WidgetNavigator;
import com.weather.forecast.radar.today.widgets.WidgetPreferences;
import com.weather.forecast.radar.today.widgets.WidgetStore;
import com.weather.forecast.radar.today.widgets.items.WidgetDailyService;
import com.weather.forecast.radar.today.widgets.items.WidgetHourlyService;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Common part of the 16 widget providers: reads the unit settings, calls updateWidget for every
 * widget, builds the empty views and the click intents (next/previous place, refresh, open the
 * app at the place, widget settings, date, time), binds the lists to WidgetHourlyService and
 * WidgetDailyService, and asks WidgetService for a refresh.
 */
public abstract class BaseWidgetProvider extends AppWidgetProvider {
    private static final String ACTION_NEXT_ADDRESS = "com.weather.forecast.radar.today.live.forecast.WIDGET_NEXT_ADDRESS";
    private static final String ACTION_PREVIOUS_ADDRESS = "com.weather.forecast.radar.today.live.forecast.WIDGET_PREVIOUS_ADDRESS";
    private static final String ACTION_REFRESH = "com.weather.forecast.radar.today.live.forecast.WIDGET_REFRESH_ADDRESS";
    // The list cells fill in "ADDRESS_NAME"/"ADDRESS_ID"; this action turns them into the
    // "KEY_LOCATION_WIDGET" launch that SettingActivity and MainActivity read.
    private static final String ACTION_OPEN_ADDRESS = "com.weather.forecast.radar.today.live.forecast.WIDGET_OPEN_ADDRESS";

    protected WidgetNavigator pager;
    protected String timeFormat = "24h";
    protected String temperatureUnit = "C";
    protected int addressCount;
    private boolean refreshing;
    // Set when this redraw asks for the weather of a place that has none, as the providers then
    // show the spinner; updateRefreshState takes it up so that bindClickIntents keeps it.
    private boolean askedWithoutWeather;

    public abstract void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId);

    public abstract int getLayoutId(Context context);

    public abstract Class getWidgetClass();

    public abstract int getRowCount();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        timeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context)) ? "12h" : "24h";
        temperatureUnit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context)) ? "F" : "C";
        addressCount = ApplicationModules.getAddressList(context).size();
        WidgetStore.setLargeResolution(context, isAboveMinRowHeight(context));
        for (int widgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, widgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (pager == null) {
            pager = new WidgetNavigator();
        }
        if (action.equals(ACTION_NEXT_ADDRESS)) {
            pager.showNextAddress(context, widgetId, getWidgetClass());
        } else if (action.equals(ACTION_PREVIOUS_ADDRESS)) {
            pager.showPreviousAddress(context, widgetId, getWidgetClass());
        } else if (action.equals(ACTION_REFRESH)) {
            Address address = pager.selectAddress(context, WidgetStore.getWidgetAddressPosition(context, widgetId), widgetId);
            if (address != null && UtilsLib.isNetworkConnect(context)) {
                WidgetStore.setWidgetAddress(widgetId, ApplicationModules.getAddressId(address));
                requestWidgetRefresh(context, address);
            }
            pager.sendWidgetUpdate(context, getWidgetClass());
        } else if (action.equals(ACTION_OPEN_ADDRESS)) {
            Intent openIntent = getOpenAppIntent(context, intent.getStringExtra("ADDRESS_NAME"));
            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(openIntent);
        }
    }

    private static float getScreenHeightDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(metrics.heightPixels, metrics.widthPixels) / metrics.density;
    }

    /**
     * The layout variants follow the screen height (and so the launcher's row height): "_note8"
     * from 840 dp, "_s8" from 760 dp, "_hl" from 680 dp, else the plain layout.
     */
    protected boolean isAboveLargeRowHeight(Context context) {
        return getScreenHeightDp(context) >= 840;
    }

    protected boolean isAboveMinRowHeight(Context context) {
        return getScreenHeightDp(context) >= 760;
    }

    protected boolean isRowHeightSufficient(Context context) {
        return getScreenHeightDp(context) >= 680;
    }

    /**
     * The app's launch screen; with an address it opens the app at that place.
     */
    private Intent getOpenAppIntent(Context context, String addressName) {
        Intent intent = new Intent(context, SettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (addressName != null && !addressName.isEmpty()) {
            intent.putExtra("KEY_LOCATION_WIDGET", addressName);
            intent.putExtra("KEY_HAS_WIDGET", true);
        }
        return intent;
    }

    private PendingIntent getActivityIntent(Context context, int requestCode, Intent intent) {
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getBroadcastIntent(Context context, int widgetId, int requestCode, String action) {
        Intent intent = new Intent(context, getWidgetClass());
        intent.setAction(action);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Shown while no address is saved: a tap opens the app to add one.
     */
    protected RemoteViews createEmptyView(Context context, int widgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        views.setOnClickPendingIntent(R.id.ll_widget_container, getActivityIntent(context, widgetId * 10, getOpenAppIntent(context, null)));
        return views;
    }

    protected RemoteViews createTransparentEmptyView(Context context, int widgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_empty);
        views.setOnClickPendingIntent(R.id.ll_widget_container, getActivityIntent(context, widgetId * 10, getOpenAppIntent(context, null)));
        return views;
    }

    /**
     * Today's date in the given zone, with the weekday, e.g. "Mon, 12/03".
     */
    protected String getTimeZoneLabel(Context context, String timeZoneId) {
        return DateFormatter.formatDateWithDay(context, timeZoneId);
    }

    /**
     * The place's offset from UTC in ms: the weather's offset (hours), replaced while daylight
     * saving is in effect by the zone's (the device's zone for the current location).
     */
    protected int getUtcOffsetMillis(Address address, WeatherEntity weather) {
        int offset = 0;
        try {
            offset = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
        } catch (Exception e) {
        }
        TimeZone tz = address.isCurrentAddress ? TimeZone.getDefault() : TimeZone.getTimeZone(weather.getTimezone());
        if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
            offset = tz.getRawOffset() + tz.getDSTSavings();
        }
        return offset;
    }

    /**
     * Widget background for a weather icon; "" gives the default background.
     */
    protected int getBackgroundRes(Context context, String icon) {
        return WeatherUtils.getBackgroundRes(icon == null || icon.isEmpty() ? "DEFAULT_BACKGROUND" : icon);
    }

    protected int getWeatherIconRes(String summary, String icon) {
        return WeatherUtils.getWeatherIcon(summary, icon, true);
    }

    protected String formatWindSpeed(Context context, double mph) {
        return WeatherUtils.formatWindSpeed(context, mph);
    }

    /**
     * Refreshes in the background when a refresh is due, the device is online and the data is at
     * least 30 minutes old.
     */
    protected void refreshIfStale(Context context, Address address, WeatherEntity weather) {
        if (WidgetStore.isRefreshDue(ApplicationModules.getAddressId(address)) && UtilsLib.isNetworkConnect(context)
                && Math.abs(System.currentTimeMillis() - weather.getUpdatedTime()) >= 30 * 60 * 1000) {
            requestWidgetRefresh(context, address);
        }
    }

    /**
     * Asks WidgetService to fetch the address's weather; the mark holds off the next automatic
     * refresh of the address for 2 minutes, whether the fetch succeeds or fails.
     */
    protected void requestWidgetRefresh(Context context, Address address) {
        String addressId = ApplicationModules.getAddressId(address);
        WidgetStore.markRefreshed(addressId);
        askedWithoutWeather = pager.getWeatherForAddress(context, address) == null;
        Intent intent = new Intent(context, WidgetService.class);
        intent.putExtra("com.weather.forecast.radar.today.live.forecastWIDGET_REFRESH", true);
        intent.putExtra("ADDRESS_ID", addressId);
        WidgetService.startWidgetService(context, intent);
    }

    /**
     * Whether a refresh asked from the widget's refresh icon, or by this redraw for a place with no
     * weather, is running (WidgetService ends it); bindClickIntents shows the refresh icon or its
     * animation accordingly.
     */
    protected void updateRefreshState(Context context, int widgetId) {
        refreshing = askedWithoutWeather || WidgetStore.hasWidgetAddress(widgetId);
        askedWithoutWeather = false;
    }

    private void bindCommonClicks(Context context, RemoteViews views, int widgetId, Address address) {
        String addressName = address == null ? null : address.getFormatted_address();
        views.setOnClickPendingIntent(R.id.ll_widget_container, getActivityIntent(context, widgetId * 10, getOpenAppIntent(context, addressName)));
        views.setOnClickPendingIntent(R.id.iv_next_widget, getBroadcastIntent(context, widgetId, widgetId * 10 + 1, ACTION_NEXT_ADDRESS));
        views.setOnClickPendingIntent(R.id.iv_previous_widget, getBroadcastIntent(context, widgetId, widgetId * 10 + 2, ACTION_PREVIOUS_ADDRESS));
        views.setOnClickPendingIntent(R.id.iv_refresh_widget, getBroadcastIntent(context, widgetId, widgetId * 10 + 3, ACTION_REFRESH));

        Intent settingsIntent = new Intent(context, MainActivity.class);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        settingsIntent.putExtra("OPEN_WIDGET_SETTINGS", true);
        views.setOnClickPendingIntent(R.id.iv_setting_widget, getActivityIntent(context, widgetId * 10 + 4, settingsIntent));
        views.setViewVisibility(R.id.iv_setting_widget, WidgetPreferences.isShowSettingOnWidget(context) ? View.VISIBLE : View.GONE);
        // The date and time views of either widget family (an id a layout lacks is skipped).
        int dateTimeVisibility = WidgetPreferences.isShowDateTime(context) ? View.VISIBLE : View.GONE;
        for (int id : new int[]{R.id.tv_widget_date, R.id.tv_widget_hour, R.id.tv_widget_hour_type, R.id.tv_time_type}) {
            views.setViewVisibility(id, dateTimeVisibility);
        }

        Intent dateIntent = getOpenAppIntent(context, addressName);
        if (WidgetPreferences.isOpenCalendarOnDateClick(context)) {
            dateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.android.calendar/time/" + System.currentTimeMillis()));
            dateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        views.setOnClickPendingIntent(R.id.tv_widget_date, getActivityIntent(context, widgetId * 10 + 5, dateIntent));

        Intent timeIntent = getOpenAppIntent(context, addressName);
        if (WidgetPreferences.isOpenAlarmOnTimeClick(context)) {
            timeIntent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
            timeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        views.setOnClickPendingIntent(R.id.tv_widget_hour, getActivityIntent(context, widgetId * 10 + 6, timeIntent));
    }

    /**
     * The clicks of a widget showing an address, and its refresh state.
     */
    protected void bindClickIntents(Context context, RemoteViews views, int widgetId, Address address) {
        bindCommonClicks(context, views, widgetId, address);
        views.setViewVisibility(R.id.iv_refresh_widget, refreshing ? View.GONE : View.VISIBLE);
        views.setViewVisibility(R.id.iv_refresh_widget_animation, refreshing ? View.VISIBLE : View.GONE);
    }

    /**
     * The clicks of a transparent widget before its address is known, and its background opacity
     * (0 transparent .. 1 opaque).
     */
    protected void bindClickIntents(Context context, RemoteViews views, int widgetId, float opacity) {
        bindCommonClicks(context, views, widgetId, null);
        views.setInt(R.id.iv_background_widget, "setImageAlpha", Math.round(opacity * 255));
    }

    /**
     * The lists of the 3- and 4-row widgets: the hourly list, and on 4 rows the daily list too. A
     * cell tap opens the app at the widget's place.
     */
    protected void bindRemoteAdapters(Context context, RemoteViews views, int widgetId) {
        views.setRemoteAdapter(R.id.lv_hourly_widget, getListIntent(context, WidgetHourlyService.class, widgetId));
        views.setPendingIntentTemplate(R.id.lv_hourly_widget, getBroadcastIntent(context, widgetId, widgetId * 10 + 7, ACTION_OPEN_ADDRESS));
        if (getRowCount() >= 4) {
            views.setRemoteAdapter(R.id.lv_daily_widget, getListIntent(context, WidgetDailyService.class, widgetId));
            views.setPendingIntentTemplate(R.id.lv_daily_widget, getBroadcastIntent(context, widgetId, widgetId * 10 + 8, ACTION_OPEN_ADDRESS));
        }
    }

    private Intent getListIntent(Context context, Class serviceClass, int widgetId) {
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // A distinct data URI per widget, so each widget gets its own factory.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        return intent;
    }
}
