/*
 * Keeps per-widget address state in two places. Static maps and lists hold widget-to-address ids,
 * last refresh times per id and page lists, and last only as long as the process. A JSON object
 * persisted in SharedPreference maps each widget id string to {address_id, address_position}.
 * saveWidgetAddress reads, merges and rewrites that object, while the two getters parse it and
 * fall back to "" or -1. The class also holds the registered clock and power-save receivers so the
 * matching unregister calls can remove them.
 */
package com.weather.forecast.radar.today.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.forecast.radar.today.receiver.ClockReceiver;
import com.weather.forecast.radar.today.receiver.PowerSaveModeReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WidgetStore {
    /**
     * In memory only; it holds ids set through setWidgetAddress and is not filled from the
     * persisted JSON in this class.
     */
    private static Map<Integer, String> widgetAddressIds = new HashMap<>();
    private static Map<String, Long> refreshTimes   = new HashMap<>();
    public  static List<String> hourlyNextPageWidgetIds     = new ArrayList<>();
    public  static List<String> dailyNextPageWidgetIds   = new ArrayList<>();

    // Registered receiver instances, kept so they can be unregistered later
    private static ClockReceiver clockReceiver;
    private static PowerSaveModeReceiver powerSaveModeReceiver;

    public static boolean hasWidgetAddress(int widgetId) {
        // True only when an entry exists and its id is non-empty, so an entry mapped to "" counts
        // as no address.
        return widgetAddressIds.containsKey(widgetId) && !widgetAddressIds.get(widgetId).isEmpty();
    }

    public static void removeWidgetAddress(String addressId) {
        for (Integer key : widgetAddressIds.keySet()) {
            if (widgetAddressIds.get(key).equals(addressId)) {
                widgetAddressIds.remove(key);
                // Stops after the first match, so only one widget pointing at the address is
                // unmapped. The break also ends the loop before the key-set iterator is used again
                // after the removal.
                break;
            }
        }
    }

    public static void setWidgetAddress(int widgetId, String addressId) {
        widgetAddressIds.put(widgetId, addressId);
    }

    /**
     * An id never marked is always due. Otherwise it becomes due once two minutes have passed,
     * measured as an absolute difference so a clock set backwards also throttles. Marked at t, a
     * check at t+90 s returns false and one at t+150 s returns true.
     */
    public static boolean isRefreshDue(String addressId) {
        if (!refreshTimes.containsKey(addressId)) {
            return true;
        } else {
            long value = refreshTimes.get(addressId);
            long currentTime = System.currentTimeMillis();
            // 2 minutes in ms
            long timeSinceLastRefresh = Math.abs(currentTime - value);
            if (timeSinceLastRefresh < 2*60*1000) {
                return false;
            } else {
                return true;
            }
        }
    }

    public static void markRefreshed(String weatherId) {
        refreshTimes.put(weatherId, System.currentTimeMillis());
    }
    /**
     * Removing the mark makes the next isRefreshDue call for that id return true.
     */
    public static void clearRefreshMark(String weatherId) {
        if (refreshTimes.containsKey(weatherId)) {
            refreshTimes.remove(weatherId);
        }
    }

    public static void saveWidgetAddress(Context context, int widgetId, String addressId, int addressPosition) {
        try {
            String widgetAppIds = SharedPreference.getString(context, "com.weather.forecast.radar.today.live.forecast.WIDGET_APP_IDS", "");
            if (widgetAppIds.isEmpty()) {
                widgetAppIds = "{}";
            }
            // Other widgets' entries survive because the existing object is parsed and only this
            // widget's key is replaced. Any parse or put failure is swallowed, leaving the stored
            // string unchanged.
            JSONObject jsonObject = new JSONObject(widgetAppIds);
            JSONObject json = new JSONObject();
            json.put("address_id", addressId);
            json.put("address_position", addressPosition);
            jsonObject.put(String.valueOf(widgetId), json);
            SharedPreference.setString(context, "com.weather.forecast.radar.today.live.forecast.WIDGET_APP_IDS", jsonObject.toString());
        } catch (Exception e) {
        }
    }

    public static String getWidgetAddressId(Context context, int widgetId) {
        try {
            String widgetAppIds = SharedPreference.getString(context, "com.weather.forecast.radar.today.live.forecast.WIDGET_APP_IDS", "");
            if (widgetAppIds.isEmpty()) {
                widgetAppIds = "{}";
            }
            JSONObject jsonObject = new JSONObject(widgetAppIds);
            // getJSONObject throws when the widget has no entry, which lands in the catch and
            // returns "".
            JSONObject json = jsonObject.getJSONObject(String.valueOf(widgetId));
            return json.getString("address_id");
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    public static int getWidgetAddressPosition(Context context, int widgetId) {
        try {
            String widgetAppIds = SharedPreference.getString(context, "com.weather.forecast.radar.today.live.forecast.WIDGET_APP_IDS", "");
            if (widgetAppIds.isEmpty()) {
                widgetAppIds = "{}";
            }
            JSONObject jsonObject = new JSONObject(widgetAppIds);
            JSONObject json = jsonObject.getJSONObject(String.valueOf(widgetId));
            return json.getInt("address_position");
        } catch (Exception e) {
        }
        // -1 signals no entry or unreadable data; showNextAddress then starts at index 0 and
        // showPreviousAddress at the last index.
        return -1;
    }

    public static void setLargeResolution(Context context, boolean isLargeResolution) {
        SharedPreference.setBoolean(context, "com.weather.forecast.radar.today.live.forecastLARGE_RESOLUTION",isLargeResolution);
    }

    public static boolean isLargeResolution(Context context) {
        return SharedPreference.getBoolean(context, "com.weather.forecast.radar.today.live.forecastLARGE_RESOLUTION", false);
    }

    public static void registerClockReceiver(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);
            ClockReceiver receiver = new ClockReceiver();
            // ACTION_TIME_TICK is only delivered to receivers registered at runtime like this one.
            // The field is set only after registration succeeds, so unregister never targets a
            // receiver that failed to register.
            context.registerReceiver(receiver, filter);
            clockReceiver = receiver;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregisterClockReceiver(Context context) {
        try {
            if (clockReceiver != null) {
                context.unregisterReceiver(clockReceiver);
                // Clearing the field makes a second unregister call a no-op.
                clockReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void registerPowerSaveReceiver(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
            PowerSaveModeReceiver receiver = new PowerSaveModeReceiver();
            context.registerReceiver(receiver, filter);
            powerSaveModeReceiver = receiver;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregisterPowerSaveReceiver(Context context) {
        try {
            if (powerSaveModeReceiver != null) {
                context.unregisterReceiver(powerSaveModeReceiver);
                powerSaveModeReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
