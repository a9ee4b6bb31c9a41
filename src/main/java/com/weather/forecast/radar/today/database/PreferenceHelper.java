/*
 * Static helpers that read and write app settings in three separate SharedPreferences stores. The
 * first is a file named after the package, used by saveBoolean, getBoolean, getInt and setInt. The
 * second is one file per key for the SPR booleans. The third is the default shared preferences,
 * which holds strings, ints, JSON objects, the location API key and the radar type. A value is
 * only seen by readers that use the same store, so a number written with setInt is not returned by
 * getIntSPR. Every write uses apply(), which changes the in-memory values at once and saves them
 * to disk in the background.
 */
package com.weather.forecast.radar.today.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.utility.DebugLog;

import java.lang.reflect.Type;

public class PreferenceHelper {
    /**
     * Key in the default shared preferences under which the radar type string is stored.
     */
    private static final String RADAR_TYPE = "RADAR_TYPE";
    private static Context context;
    /**
     * Cached by getInt and setInt whenever they get a non-null context, and reused by them when
     * the context is null.
     */
    private static SharedPreferences sharedPreferences;
    private static final String PREFERENCE_NAME = "preference";
    private static String TAG = "PreferenceHelper";

    /**
     * Private so the class is only used through its static methods.
     */
    private PreferenceHelper() {

    }

    /**
     * Does nothing when context is null; otherwise the flag goes into the package-named file.
     */
    public static void saveBoolean(Context context, String key, boolean value) {
        if (context == null) {
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * With a null context this returns false whatever def is; otherwise def is returned only when
     * the key is absent.
     */
    public static boolean getBoolean(Context context, String key, boolean def) {
        if (context == null)
            return false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, def);
    }

    /**
     * The key is converted with String.valueOf, so any object works as a key; for example, an
     * Integer 5 becomes "5". With a null context the last cached store is read, and if none has
     * been cached yet the null dereference is caught and def is returned. A stored value of
     * another type makes getInt throw ClassCastException, which also yields def.
     */
    public static Integer getInt(Context context, Object key, Integer def) {
        if (context != null)
            sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        try {
            return sharedPreferences.getInt(String.valueOf(key), def);
        } catch (Exception e) {
            DebugLog.loge(e);
            return def;
        }
    }

    /**
     * Uses the same key conversion and cached-store fallback as getInt. When no store is
     * available, or a null value fails unboxing, the exception is logged and nothing is saved.
     */
    public static void setInt(Context context, Object key, Integer value) {
        try {
            if (context != null)
                sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(String.valueOf(key), value);
            editor.apply();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private static SharedPreferences getPreference() {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads the flag through getBooleanSPR, so it lives in its own file named KEY_LOCK_SCREEN and
     * defaults to false.
     */
    public static boolean isLockScreenEnable(Context context) {
        return getBooleanSPR("KEY_LOCK_SCREEN", context);
    }

    // The value is kept in a preference file named after its key
    public static void saveBooleanSPR(String key, boolean value, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Counterpart of saveBooleanSPR, reading from the file named after the key; a missing key
     * gives false.
     */
    public static boolean getBooleanSPR(String key, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * Unlike the boolean SPR methods, strings go to the default shared preferences; getStringKey
     * reads them back.
     */
    public static void saveStringSPR(String key, String value, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Nothing is stored when any argument is null. The object is serialized with Gson into the
     * default shared preferences, and getObjectSPR reads it back with a matching Type. A
     * serialization error is printed and leaves the previous value in place.
     */
    public static void saveObjectSPR(Object object, String key, Context context) {
        if (object == null || key == null || context == null)
            return;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Gson gson = new Gson();
            String json = gson.toJson(object);
            if (json == null)
                return;
            editor.putString(key, json);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing key yields an empty string, which Gson turns into null. Malformed JSON is printed
     * and also gives null, and the caller must cast the result to the type it asked for.
     */
    public static Object getObjectSPR(String key, Type type, Context context) {
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            Gson gson = new Gson();
            String json = sharedPreferences.getString(key, "");
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the literal "fail" when the key was never saved, so callers compare against that
     * rather than null.
     */
    public static String getStringKey(String key, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(key, "fail");
    }

    public static void saveIntSPR(String key, int value, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Default-store counterpart of saveIntSPR; a missing key gives 0.
     */
    public static int getIntSPR(String key, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt(key, 0);
    }

    /**
     * Stores the key that LocationDetector puts into its IP lookup URL.
     */
    public static void saveApiKeyFindLocation(Context context, String apiKey) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("API_KEY", apiKey);
        editor.apply();
    }

    /**
     * Empty when no key has been saved; LocationDetector takes an empty result as the cue to fetch
     * one.
     */
    public static String getApiKeyFindLocation(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("API_KEY", "");
    }

    /**
     * Defaults to TEMPERATURE until setRadarType stores another value.
     */
    public static String getRadarType(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(RADAR_TYPE, "TEMPERATURE");
    }

    public static void setRadarType(Context context, String radarType) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(RADAR_TYPE, radarType);
        editor.apply();
    }
}
