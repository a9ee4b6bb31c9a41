/*
 * Reads and writes widget display options in SharedPreference, each under a fixed key with its own
 * default. The two toggles that change widget content compare against the current value and call
 * WeatherUtils.refreshWidgets only when the value actually changes.
 */
package com.weather.forecast.radar.today.widgets;

import android.content.Context;

import com.utility.SharedPreference;
import com.weather.forecast.radar.today.helpers.AutoStartUtils;
import com.weather.forecast.radar.today.helpers.WeatherUtils;

public class WidgetPreferences {
    public static void setWidgetOpacity(Context context, float opacity) {
        SharedPreference.setFloat(context, "TRANSPARENT_WIDGET_OPACITY", opacity);
    }

    public static float getWidgetOpacity(Context context) {
        // Falls back to 0.05 when no opacity has been saved.
        return SharedPreference.getFloat(context, "TRANSPARENT_WIDGET_OPACITY", 0.05f);
    }

    public static void setShowSettingOnWidget(Context context, boolean show) {
        SharedPreference.setBoolean(context, "SHOW_SETTING_ON_WIDGET", show);
    }

    public static boolean isShowSettingOnWidget(Context context) {
        // The settings entry is shown by default, while the calendar and alarm shortcuts below
        // default to off.
        return SharedPreference.getBoolean(context, "SHOW_SETTING_ON_WIDGET", true);
    }

    public static void setOpenCalendarOnDateClick(Context context, boolean open) {
        SharedPreference.setBoolean(context, "OPEN_CALENDAR_WHEN_CLICK_DATE", open);
    }

    public static boolean isOpenCalendarOnDateClick(Context context) {
        return SharedPreference.getBoolean(context, "OPEN_CALENDAR_WHEN_CLICK_DATE", false);
    }

    public static void setOpenAlarmOnTimeClick(Context context, boolean open) {
        SharedPreference.setBoolean(context, "OPEN_ALARM_WHEN_CLICK_TIME", open);
    }

    public static boolean isOpenAlarmOnTimeClick(Context context) {
        return SharedPreference.getBoolean(context, "OPEN_ALARM_WHEN_CLICK_TIME", false);
    }

    public static void setShowCurrentLocationName(Context context, boolean show) {
        // The old value is read before the write so that a call with an unchanged value skips the
        // widget refresh; reading it afterwards would always compare equal.
        boolean isShowCurrentLocationName = isShowCurrentLocationName(context);
        SharedPreference.setBoolean(context, "SHOW_CURRENT_LOCATION_NAME", show);
        if (show != isShowCurrentLocationName) {
            WeatherUtils.refreshWidgets(context);
        }
    }

    public static boolean isShowCurrentLocationName(Context context) {
        // With no saved value the default is the inverse of
        // AutoStartUtils.shouldHideWidgetDetails, so the effective default follows that check
        // until a value is saved.
        return SharedPreference.getBoolean(context, "SHOW_CURRENT_LOCATION_NAME",!AutoStartUtils.shouldHideWidgetDetails(context));
    }

    public static void setShowDateTime(Context context, boolean show) {
        // Uses the same read-before-write comparison as the location-name toggle.
        boolean isShowDateTime = isShowDateTime(context);
        SharedPreference.setBoolean(context, "SHOW_DATE_TIME", show);
        if (show != isShowDateTime) {
            WeatherUtils.refreshWidgets(context);
        }
    }

    public static boolean isShowDateTime(Context context) {
        return SharedPreference.getBoolean(context, "SHOW_DATE_TIME", !AutoStartUtils.shouldHideWidgetDetails(context));
    }
}
