package com.weather.forecast.radar.today.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.utility.SharedPreference;

import java.util.Locale;

/**
 * The language chosen in the app: "auto" (the system language) or a key of
 * R.array.key_language_support such as "en" or "pt-BR".
 */
public final class LocaleWrapper {
    private static final String KEY_LANGUAGE = "KEY_LANGUAGE";

    private LocaleWrapper() {
    }

    public static String getLanguage(Context context) {
        return SharedPreference.getString(context, KEY_LANGUAGE, "auto");
    }

    public static void setLanguage(Context context, String key) {
        SharedPreference.setString(context, KEY_LANGUAGE, key);
    }

    /**
     * The locale the given resources use.
     */
    public static Locale getLocale(Resources resources) {
        Configuration config = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return config.getLocales().get(0);
        }
        return config.locale;
    }

    /**
     * Returns a context whose configuration uses the stored language; with "auto" the context is
     * returned as it is.
     */
    public static Context wrap(Context context) {
        String key = getLanguage(context);
        if (key == null || key.isEmpty() || key.equalsIgnoreCase("auto")) {
            return context;
        }
        String[] parts = key.split("-");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(key);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
