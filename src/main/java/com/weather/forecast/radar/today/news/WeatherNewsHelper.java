/*
 * Decides whether the weather-news screen may be shown, at most once per calendar day, using three
 * stored values: an on/off switch, the date of the last showing, and a random minute offset.
 * canShowWeatherNews first copies the switch and the date from the default preferences into the
 * preferences named after the package, if they are not there yet. It then checks the switch, the
 * stored date, a 5 a.m. floor and, when the remote flag is on, a window from 5:00 plus the offset
 * up to 9:00. markShownToday records today and draws a new offset. The helper also keeps a counter
 * for a turn-off hint and one registered screen-state receiver.
 */
package com.weather.forecast.radar.today.news;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.radar.today.database.PreferenceHelper;
import com.weather.forecast.radar.today.gdpr.remoteconfig.RemoteConfigManager;
import com.weather.forecast.radar.today.models.Event;
import com.weather.forecast.radar.today.receiver.ScreenStateReceiver;

import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class WeatherNewsHelper {

    // Receiver đã đăng ký, để có thể hủy đăng ký đúng instance
    private static ScreenStateReceiver screenStateReceiver;

    /**
     * Sync data preference từ SharedPreferences mặc định sang SharedPreferences theo package name
     */
    public static void syncPreferences(Context context) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences newPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        // Kiểm tra nếu SharedPreferences mới chưa có dữ liệu
        if (!newPrefs.contains("com.utilitySHOW_WEATHER_NEWS_ENABLE") && defaultPrefs.contains("com.utilitySHOW_WEATHER_NEWS_ENABLE")) {
            DebugLog.loge("\n---------\n SYNC DATA PREFERENCE WEATHER NEWS \n---------");
            // Sao chép giá trị từ SharedPreferences mặc định sang SharedPreferences theo package name
            SharedPreferences.Editor editor = newPrefs.edit();
            // The default of true matches isWeatherNewsEnabled, so a missing switch counts as
            // enabled.
            editor.putBoolean("com.utilitySHOW_WEATHER_NEWS_ENABLE", defaultPrefs.getBoolean("com.utilitySHOW_WEATHER_NEWS_ENABLE", true));
            editor.putString("com.utilityFLAG_SHOW_WEATHER_NEWS", defaultPrefs.getString("com.utilityFLAG_SHOW_WEATHER_NEWS", ""));
            editor.apply(); // Lưu thay đổi
        }
    }


    public static boolean canShowWeatherNews(Context context) {
        syncPreferences(context);
        if (!SharedPreference.getBoolean(context, "com.utilitySHOW_WEATHER_NEWS_ENABLE", true))
            return false;

        String flagStored = SharedPreference.getString(context, "com.utilityFLAG_SHOW_WEATHER_NEWS", "");
        // With no stored date this is treated as the first check. It records today and draws an
        // offset, so the earliest showing is the next day.
        if (flagStored.isEmpty()) {
            markShownToday(context);
            return false;
        }

        // "HH" gives 0 to 23, so nothing is shown between midnight and 4:59.
        int currentHour = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
        if (currentHour < 5)
            return false;

        if(RemoteConfigManager.getInstance().isWtNewsRandomEnabled(context)){
            int currentMinute = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "mm"));
            // In random mode the window closes at 9:00 exactly: 9:00 passes, 9:01 fails.
            if (currentHour > 9 || (currentHour == 9 && currentMinute > 0))
                return false;

            if (!isPastRandomTime(context, currentHour, currentMinute))
                return false;
        }

        String flagToday = formatDate(System.currentTimeMillis(), "dd/MM/yyyy");
        DebugLog.loge("\n---\nflagToday: " + flagToday + "\nflagStored: " + flagStored + "\n---");
        // Showing is allowed only when the stored date differs from today's string. This method
        // never records the date itself, so callers must call markShownToday after a showing.
        return !flagStored.equals(flagToday);
    }


    private static boolean isPastRandomTime(Context context, int currentHour, int currentMinute) {
        int randomMinutes = SharedPreference.getInt(context, "com.utilityRANDOM_MINUTES", 0);
        // Converts the offset to a time after 5:00. For example, 135 minutes gives 5 + 2 = 7 and
        // 135 % 60 = 15, so the target is 7:15: 7:14 fails and 7:15 passes. An offset that was
        // never drawn reads as 0, which gives 5:00.
        int conditionsHour = 5 + randomMinutes / 60;
        int conditionsMinute = randomMinutes % 60;
        DebugLog.loge("\nrandomMinutes: " + randomMinutes + "\nConditions Time: " + conditionsHour + ":" + conditionsMinute
                + "\nCurrent Time: " + currentHour + ":" + currentMinute);
        return currentHour > conditionsHour || (currentHour == conditionsHour && currentMinute >= conditionsMinute);
    }


    private static void generateRandomMinutes(Context context) {
        Random random = new Random();
        int RANGE_HOURS = 4;
        int RANGE_MINUTES = RANGE_HOURS * 60;
        int  MINUTE_NUMBER = 5;
        // nextInt(48) * 5 yields 0 to 235 in 5-minute steps, so the target time falls between 5:00
        // and 8:55, always before the 9:00 cutoff.
        int randomMinutes = (random.nextInt(RANGE_MINUTES / MINUTE_NUMBER) * MINUTE_NUMBER);

        SharedPreference.setInt(context, "com.utilityRANDOM_MINUTES", randomMinutes);
        DebugLog.loge("randomMinutes: " + randomMinutes);
    }


    private static String formatDate(long dateTime, String format) {
        DateTimeFormatter dateFormatter = DateTimeFormat.forPattern(format);
        dateFormatter.withLocale(Locale.ENGLISH);
        return dateFormatter.print(dateTime);
    }

    public static void markShownToday(Context context) {
        // Uses the same dd/MM/yyyy pattern as the comparison in canShowWeatherNews. The two
        // patterns must stay equal, or the dates will never match.
        String today = formatDate(System.currentTimeMillis(), "dd/MM/yyyy");
        SharedPreference.setString(context, "com.utilityFLAG_SHOW_WEATHER_NEWS", today);
        generateRandomMinutes(context);
    }

    public static void  setWeatherNewsEnabled(Context context, boolean enabled) {
        SharedPreference.setBoolean(context, "com.utilitySHOW_WEATHER_NEWS_ENABLE", enabled);
        // Posts the event so subscribers can react to the switch change.
        EventBus.getDefault().post(Event.WEATHER_NEWS_STATUS_CHANGED);
    }

    public static void increaseTurnOffDescriptionCount(Context context) {
        // Reads the count, adds one and writes it back. Two concurrent calls could both read the
        // same value.
        PreferenceHelper.setInt(context, "com.utilityCOUNT_TURN_OFF_DESCRIPTION",
                PreferenceHelper.getInt(context, "com.utilityCOUNT_TURN_OFF_DESCRIPTION", 0).intValue() + 1);
    }

    public static boolean canShowTurnOffDescription(Context context) {
        // The hint is allowed while the count is below 10, that is, for the first ten increments.
        return PreferenceHelper.getInt(context, "com.utilityCOUNT_TURN_OFF_DESCRIPTION", 0).intValue() < 10;
    }


    public static boolean isWeatherNewsEnabled(Context context) {
        return SharedPreference.getBoolean(context, "com.utilitySHOW_WEATHER_NEWS_ENABLE", true);
    }

    public static void registerScreenReceiver(Context context) {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            screenStateReceiver = new ScreenStateReceiver();
            context.registerReceiver(screenStateReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregisterScreenReceiver(Context context) {
        try {
            if (screenStateReceiver != null) {
                // The field is cleared only after a successful unregister, so a repeated call does
                // nothing. If unregisterReceiver throws, the exception is printed and the field
                // keeps its value.
                context.unregisterReceiver(screenStateReceiver);
                screenStateReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
