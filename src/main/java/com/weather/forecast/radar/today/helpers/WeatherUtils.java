/*
 * Gathers static helpers called from screens, services and widgets: forecast JSON parsing,
 * URL-safe Base64 and URL encoding, and unit conversions that feed formatPressure and
 * formatWindSpeed, where a stored unit name picks the branch. Date helpers take epoch seconds or
 * milliseconds plus a time-zone id and print in that zone, with weekday names in the app's locale.
 * Icon and background lookups switch on the forecast icon key and fall back to cloudy or bg1.
 * Flags come from SharedPreference and PreferenceHelper, and refreshWidgets broadcasts to each
 * provider in WIDGET_PROVIDERS. The one mutable field is the progress dialog, opened and closed as
 * a pair.
 */
package com.weather.forecast.radar.today.helpers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evernote.android.job.JobManager;
import com.google.gson.Gson;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.weather.forecast.radar.today.database.PreferenceHelper;
import com.weather.forecast.radar.today.models.LiveBackgroundRes;
import com.weather.forecast.radar.today.models.Precipitation;
import com.weather.forecast.radar.today.models.Pressure;
import com.weather.forecast.radar.today.models.WindSpeed;
import com.weather.forecast.radar.today.models.location.Address;
import com.weather.forecast.radar.today.models.weather.WeatherEntity;
import com.weather.forecast.radar.today.news.WeatherNewsHelper;
import com.weather.forecast.radar.today.service.LockScreenService;
import com.weather.forecast.radar.today.service.OngoingNotificationService;
import com.weather.forecast.radar.today.widgets.WidgetProvider_4x1;
import com.weather.forecast.radar.today.widgets.WidgetProvider_4x2;
import com.weather.forecast.radar.today.widgets.WidgetProvider_4x3;
import com.weather.forecast.radar.today.widgets.WidgetProvider_4x4;
import com.weather.forecast.radar.today.widgets.WidgetProvider_5x1;
import com.weather.forecast.radar.today.widgets.WidgetProvider_5x2;
import com.weather.forecast.radar.today.widgets.WidgetProvider_5x3;
import com.weather.forecast.radar.today.widgets.WidgetProvider_5x4;
import com.weather.forecast.radar.today.widgets.transparent.WidgetTransparentProvider_4x1;
import com.weather.forecast.radar.today.widgets.transparent.WidgetTransparentProvider_4x2;
import com.weather.forecast.radar.today.widgets.transparent.WidgetTransparentProvider_4x3;
import com.weather.forecast.radar.today.widgets.transparent.WidgetTransparentProvider_4x4;
import com.weather.forecast.radar.today.widgets.transparent.WidgetTransparentProvider_5x1;
import com.weather.forecast.radar.today.widgets.transparent.WidgetTransparentProvider_5x2;
import com.weather.forecast.radar.today.widgets.transparent.WidgetTransparentProvider_5x3;
import com.weather.forecast.radar.today.widgets.transparent.WidgetTransparentProvider_5x4;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared helpers: forecast parsing, the proxy encoding, unit conversions (data arrive in °F, mph,
 * inches and hPa), labels, icons, settings flags, system checks and widget refresh.
 */
public final class WeatherUtils {
    /**
     * Shared by encode, decode and readStringResource, so text and bytes convert the same way in
     * both directions whatever the device's default charset is.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Every app-widget provider; refreshWidgets sends each one an update for its placed widgets.
     */
    private static final Class[] WIDGET_PROVIDERS = {
            WidgetProvider_4x1.class, WidgetProvider_4x2.class, WidgetProvider_4x3.class, WidgetProvider_4x4.class,
            WidgetProvider_5x1.class, WidgetProvider_5x2.class, WidgetProvider_5x3.class, WidgetProvider_5x4.class,
            WidgetTransparentProvider_4x1.class, WidgetTransparentProvider_4x2.class,
            WidgetTransparentProvider_4x3.class, WidgetTransparentProvider_4x4.class,
            WidgetTransparentProvider_5x1.class, WidgetTransparentProvider_5x2.class,
            WidgetTransparentProvider_5x3.class, WidgetTransparentProvider_5x4.class
    };

    /**
     * The dialog opened by showProgressDialog; it is static so hideProgressDialog can close it
     * from any caller, and at most one is held because each show first hides the previous one.
     */
    private static ProgressDialog progressDialog;

    private WeatherUtils() {
    }

    // ---------- parsing and encoding ----------

    /**
     * Returns null when the text is not a forecast.
     */
    public static WeatherEntity parseWeatherEntity(String json) {
        try {
            // Gson maps the JSON fields onto WeatherEntity; malformed text throws and is caught
            // below.
            return new Gson().fromJson(json, WeatherEntity.class);
        } catch (Exception e) {
            // Failures are logged and turned into null, so callers need only a null check.
            DebugLog.loge(e);
            return null;
        }
    }

    /**
     * URL-safe Base64 of the UTF-8 text, usable unescaped as a query value.
     */
    public static String encode(String text) {
        // URL_SAFE uses '-' and '_' in place of '+' and '/', and NO_WRAP keeps the output on one
        // line, so no line breaks end up inside a query.
        return Base64.encodeToString(text.getBytes(UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * Inverse of encode; null when the body is not valid Base64.
     */
    public static String decode(String body) {
        if (body == null) {
            return null;
        }
        try {
            // Surrounding whitespace such as a trailing newline in a response body is trimmed
            // first; the URL_SAFE flag must match the one encode used so '-' and '_' map back to
            // the same bits.
            return new String(Base64.decode(body.trim(), Base64.URL_SAFE), UTF_8);
        } catch (IllegalArgumentException e) {
            // Android's Base64.decode reports bad characters or padding with
            // IllegalArgumentException; other exceptions are not caught here.
            return null;
        }
    }

    public static String urlEncode(String text) {
        try {
            // Form encoding: spaces become '+' and other non-ASCII or reserved characters become
            // %XX bytes of UTF-8, e.g. "New York" gives "New+York". Every Java runtime must
            // support UTF-8, so the fallback below returns the text unencoded only if that were
            // not so.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Lower case without accents, for matching place names ("Hà Nội" gives "ha noi").
     */
    public static String normalize(String text) {
        if (text == null) {
            // Null gives "" so the result can be compared without a null check.
            return "";
        }
        // NFD splits each accented letter into its base letter plus combining marks, and \p{M}
        // deletes the marks, so "ộ" becomes "o".
        String folded = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        // 'đ' and 'Đ' are separate letters with no decomposition, so NFD leaves them and they are
        // mapped by hand; lower-casing with Locale.US keeps 'I' turning into 'i' on devices whose
        // default locale has other casing rules.
        return folded.replace('đ', 'd').replace('Đ', 'D').toLowerCase(Locale.US).trim();
    }

    public static String toSearchKey(String query) {
        // Same result as normalize, so a query and a place name passed through either method
        // compare equal.
        return normalize(query);
    }

    public static String capitalize(String text) {
        if (TextUtils.isEmpty(text)) {
            // Null and "" come back unchanged.
            return text;
        }
        // Only the first character changes, using the default locale's rules; the rest keeps its
        // case, so "new YORK" gives "New YORK".
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Reads the bundled asset with this name as UTF-8 text; null when it cannot be read.
     */
    public static String readStringResource(Context context, String name) {
        try {
            InputStream in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 8 KB chunks until read returns -1 at end of stream; a read may fill less
            // than the buffer, so only the first n bytes of each chunk are written.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Decoding all bytes at once after reading keeps a multi-byte UTF-8 character that
            // straddles two chunks intact.
            return new String(out.toByteArray(), UTF_8);
        } catch (Exception e) {
            DebugLog.loge(e);
            return null;
        }
    }

    // ---------- conversions ----------

    public static double fahrenheitToCelsius(double f) {
        // For example 212 °F gives (212 - 32) * 5 / 9 = 100 °C; the double arithmetic keeps
        // fractions, so 51 °F gives about 10.56.
        return (f - 32) * 5 / 9;
    }

    public static double inchToMillimeter(double in) {
        // One inch is exactly 25.4 mm, so 0.2 in of rain gives 5.08 mm.
        return in * 25.4;
    }

    public static double convertToMmHg(double hPa) {
        // For example 1013 hPa gives about 759.8 mmHg.
        return hPa * 0.750062;
    }

    public static double convertToInHg(double hPa) {
        // For example 1013 hPa gives about 29.91 inHg.
        return hPa * 0.0295300;
    }

    public static double convertToKmh(double mph) {
        // For example 10 mph gives about 16.09 km/h.
        return mph * 1.609344;
    }

    public static double convertToMs(double mph) {
        // For example 10 mph gives about 4.47 m/s.
        return mph * 0.44704;
    }

    public static double convertToKnot(double mph) {
        // For example 10 mph gives about 8.69 knots.
        return mph * 0.868976;
    }

    public static double convertToFts(double mph) {
        // One mile per hour is 5280 ft in 3600 s, about 1.4667 ft/s, so 10 mph gives about 14.67
        // ft/s.
        return mph * 1.466667;
    }

    // ---------- dates ----------

    public static String formatTime(long millis, String pattern) {
        // A new SimpleDateFormat is built for each call, since one instance shared across threads
        // would not be thread-safe; the time prints in the device's default zone and locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Formats epoch milliseconds in the given time-zone id; "" on a bad pattern.
     */
    public static String formatDateInTimeZone(long millis, String timeZoneId, String pattern) {
        try {
            // TimeZone.getTimeZone returns GMT for an unknown id instead of throwing, so a bad id
            // prints GMT time, while a bad pattern is what normally reaches the catch.
            DateTimeZone zone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(timeZoneId));
            // No locale is set here, unlike formatLocalized, so month and weekday names follow the
            // default locale rather than the app's resources.
            return DateTimeFormat.forPattern(pattern).print(new DateTime(millis, zone));
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    /**
     * Weekday label of a forecast day; time in seconds.
     */
    public static String formatDay(long time, String timeZoneId, Context context) {
        // Multiplying by 1000L makes the product a long, so second timestamps turn into
        // milliseconds without int overflow; "EEE" prints a short weekday such as "Mon".
        return formatLocalized(context, time * 1000L, timeZoneId, "EEE");
    }

    /**
     * "Weekday, date" of a forecast day in the saved date format; time in seconds.
     */
    public static String formatDayDate(long time, String timeZoneId, Context context) {
        // The weekday comes from the app locale and the date part from DateFormatter, both in the
        // forecast's zone, giving text like "Monday, " followed by the date in the saved format.
        return formatLocalized(context, time * 1000L, timeZoneId, "EEEE") + ", "
                + DateFormatter.formatDateInZone(context, time * 1000L, timeZoneId);
    }

    /**
     * Today's "weekday, date" in the device time zone.
     */
    public static String getDateText(Context context, long millis) {
        // Divided by 1000 because formatDayDate takes seconds and multiplies back; the dropped
        // milliseconds never show in a date.
        return formatDayDate(millis / 1000L, TimeZone.getDefault().getID(), context);
    }

    /**
     * The saved "DATE_FORMAT" pattern, or the system date pattern when none is chosen.
     */
    public static String getDateFormat(Context context) {
        String pattern = SharedPreference.getString(context, "DATE_FORMAT", "");
        // An empty value and the "SYSTEM_DATE_FORMAT" marker both mean following the system
        // setting.
        if (pattern.isEmpty() || pattern.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
            pattern = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
            // The system DATE_FORMAT setting is often unset; then the locale's medium date pattern
            // is used, and "dd/MM/yyyy" only when that format is not a SimpleDateFormat whose
            // pattern can be read.
            if (TextUtils.isEmpty(pattern)) {
                java.text.DateFormat format = android.text.format.DateFormat.getMediumDateFormat(context);
                pattern = format instanceof SimpleDateFormat ? ((SimpleDateFormat) format).toPattern() : "dd/MM/yyyy";
            }
        }
        return pattern;
    }

    public static String getTimeFormat(Context context) {
        // For example 14:30 prints as "02:30 PM" with the 12-hour pattern and "14:30" with the
        // 24-hour one.
        return isTwelveHourEnabled(context) ? "hh:mm a" : "HH:mm";
    }

    private static String formatLocalized(Context context, long millis, String timeZoneId, String pattern) {
        try {
            DateTimeZone zone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(timeZoneId));
            // The locale comes from the context's resources, so on a context from
            // LocaleWrapper.wrap the weekday names follow the language chosen in the app, not the
            // system's.
            return DateTimeFormat.forPattern(pattern).withLocale(LocaleWrapper.getLocale(context.getResources()))
                    .print(new DateTime(millis, zone));
        } catch (Exception e) {
            // A bad pattern makes forPattern throw IllegalArgumentException, which is logged and
            // answered with "".
            DebugLog.loge(e);
            return "";
        }
    }

    // ---------- unit texts ----------

    /**
     * Pressure with the unit chosen under "PRESSURE_UNIT" (default mbar).
     */
    public static String formatPressure(Context context, double hPa) {
        String unit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
        // The stored text is compared with each constant's toString, so it must equal one exactly;
        // anything else, including the mbar value itself, falls through to the mbar line at the
        // end.
        if (unit.equals(Pressure.mmHg.toString())) {
            // Values are rounded to whole units: 1013 hPa prints "760" in mmHg and "30" in inHg,
            // while hPa and mbar print the same number because 1 hPa equals 1 mbar.
            return Math.round(convertToMmHg(hPa)) + " " + context.getString(R.string.unit_mmHg);
        } else if (unit.equals(Pressure.inHg.toString())) {
            return Math.round(convertToInHg(hPa)) + " " + context.getString(R.string.unit_inHg);
        } else if (unit.equals(Pressure.hPa.toString())) {
            return Math.round(hPa) + " " + context.getString(R.string.unit_hPa);
        }
        return Math.round(hPa) + " " + context.getString(R.string.unit_mbar);
    }

    /**
     * Wind speed with the unit chosen under "WIND_SPEED_UNIT" (default Kmh).
     */
    public static String formatWindSpeed(Context context, double mph) {
        String unit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        // Matched against each constant's toString like formatPressure; a value that matches none
        // prints the raw mph number with the miles label.
        if (unit.equals(WindSpeed.Kmh.toString())) {
            // For example 10 mph prints as 16, 4, 9 or 15 in the km, m/s, knot and ft/s branches,
            // or 10 with the miles label.
            return Math.round(convertToKmh(mph)) + " " + context.getString(R.string.distance_km);
        } else if (unit.equals(WindSpeed.Ms.toString())) {
            return Math.round(convertToMs(mph)) + " " + context.getString(R.string.distance_ms);
        } else if (unit.equals(WindSpeed.Knot.toString())) {
            return Math.round(convertToKnot(mph)) + " " + context.getString(R.string.distance_knot);
        } else if (unit.equals(WindSpeed.Fts.toString())) {
            return Math.round(convertToFts(mph)) + " " + context.getString(R.string.distance_fts);
        }
        return Math.round(mph) + " " + context.getString(R.string.distance_mi);
    }

    public static String getWindSpeedUnitLabel(Context context, WindSpeed unit) {
        return unit.getLabel(context);
    }

    public static String getPressureUnitLabel(Context context, Pressure unit) {
        return unit.getLabel(context);
    }

    public static String getPrecipitationUnitLabel(Context context, Precipitation unit) {
        return unit.getLabel(context);
    }

    /**
     * "n (level)", n truncated.
     */
    public static String getUvIndexText(Context context, double uv) {
        // The cast truncates toward zero while the level uses the unrounded value, so 7.9 shows "7
        // (high)" and 8.0 shows "8 (very high)".
        return (int) uv + " (" + getUvIndexLevel(context, uv) + ")";
    }

    /**
     * WHO UV index level.
     */
    public static String getUvIndexLevel(Context context, double uv) {
        // Each band includes its lower bound: 2.99 is low, 3 moderate, 6 high, 8 very high, and 11
        // or more extreme.
        if (uv < 3) {
            return context.getString(R.string.uv_low);
        } else if (uv < 6) {
            return context.getString(R.string.uv_moderate);
        } else if (uv < 8) {
            return context.getString(R.string.uv_high);
        } else if (uv < 11) {
            return context.getString(R.string.uv_very_high);
        }
        return context.getString(R.string.uv_extreme);
    }

    /**
     * Eight-point compass direction of a bearing in degrees.
     */
    public static String getWindDirection(double bearing, Context context) {
        // Each of the eight names covers a 45° sector centred on its direction, in clockwise order
        // from north.
        int[] names = {R.string.direction_n, R.string.direction_ne, R.string.direction_e, R.string.direction_se,
                R.string.direction_s, R.string.direction_sw, R.string.direction_w, R.string.direction_nw};
        // The double modulo moves any bearing into 0..360 (-90 gives 270), dividing by 45 picks
        // the sector, and the final % 8 wraps bearings near 360 back to north: 350 gives
        // round(7.78) = 8, then 0. Math.round rounds halves up, so 22.5 is NE and 22.4 is N.
        int index = (int) Math.round((((bearing % 360) + 360) % 360) / 45.0) % 8;
        return context.getString(names[index]);
    }

    public static String getMoonPhaseName(double phase, Context context) {
        // This order must match the icon array in getMoonPhaseIcon, since both are indexed by
        // moonPhaseIndex.
        int[] names = {R.string.moon_new, R.string.moon_waxing_crescent, R.string.moon_first_quarter,
                R.string.moon_waxing_gibbous, R.string.moon_full, R.string.moon_waning_gibbous,
                R.string.moon_last_quarter, R.string.moon_waning_crescent};
        return context.getString(names[moonPhaseIndex(phase)]);
    }

    public static int getMoonPhaseIcon(double phase) {
        int[] icons = {R.drawable.ic_moon_new, R.drawable.ic_moon_waxing_crescent, R.drawable.ic_moon_first_quarter,
                R.drawable.ic_moon_waxing_gibbous, R.drawable.ic_moon_full, R.drawable.ic_moon_waning_gibbous,
                R.drawable.ic_moon_last_quarter, R.drawable.ic_moon_waning_crescent};
        return icons[moonPhaseIndex(phase)];
    }

    /**
     * 0 new, 2 first quarter, 4 full, 6 last quarter for a 0..1 lunation fraction.
     */
    private static int moonPhaseIndex(double phase) {
        // Same wrapping as getWindDirection on a 0..1 cycle: 0.5 gives round(4.0) = 4 (full), 0.97
        // gives round(7.76) = 8, wrapped to 0 (new), and -0.25 becomes 0.75, index 6.
        return (int) Math.round((((phase % 1) + 1) % 1) * 8) % 8;
    }

    /**
     * "snow" and "sleet" by name; rain otherwise, also for a null type.
     */
    public static String getPrecipTypeText(Context context, String precipType) {
        // Calling equals on the constant lets a null type fall through to rain without a
        // NullPointerException.
        if ("snow".equals(precipType)) {
            return context.getString(R.string.precip_snow);
        } else if ("sleet".equals(precipType)) {
            return context.getString(R.string.precip_sleet);
        }
        return context.getString(R.string.precip_rain);
    }

    /**
     * The summary as the forecast gives it; "" for none.
     */
    public static String translateSummary(String summary, Context context) {
        return summary == null ? "" : summary;
    }

    // ---------- icons and backgrounds ----------

    /**
     * Icon for a forecast; large means the in-app size (_max), otherwise the notification size
     * (_min). A humid summary shows the humidity icon.
     */
    public static int getWeatherIcon(String summary, String icon, boolean large) {
        // The humid check comes before the size choice, so a summary containing "Humid"
        // (case-sensitive) shows the humidity drawable at both sizes.
        if (summary != null && summary.contains("Humid")) {
            return R.drawable.humidity;
        }
        if (large) {
            // The large size goes to the one-argument overload, which holds the _max table.
            return getWeatherIcon(icon);
        }
        // Checked before the switch, because switching on a null String throws
        // NullPointerException; a "cloudy" key has no case of its own and reaches the default.
        if (icon == null) {
            return R.drawable.ic_cloudy_min;
        }
        switch (icon) {
            case "clear-day":
                return R.drawable.ic_clear_day_min;
            case "clear-night":
                return R.drawable.ic_clear_night_min;
            case "rain":
                return R.drawable.ic_rain_min;
            case "snow":
                return R.drawable.ic_snow_min;
            case "sleet":
                return R.drawable.ic_sleet_min;
            case "wind":
                return R.drawable.ic_wind_min;
            case "fog":
                return R.drawable.ic_fog_min;
            case "partly-cloudy-day":
                return R.drawable.ic_partly_cloudy_day_min;
            case "partly-cloudy-night":
                return R.drawable.ic_partly_cloudy_night_min;
            default:
                return R.drawable.ic_cloudy_min;
        }
    }

    /**
     * In-app icon for a forecast icon key ("clear-day", "rain", ...); cloudy for unknown keys.
     */
    public static int getWeatherIcon(String icon) {
        // Needed for the same reason as in the small-size table: a null String in a switch throws.
        if (icon == null) {
            return R.drawable.ic_cloudy_max;
        }
        switch (icon) {
            case "clear-day":
                return R.drawable.ic_clear_day_max;
            case "clear-night":
                return R.drawable.ic_clear_night_max;
            case "rain":
                return R.drawable.ic_rain_max;
            case "snow":
                return R.drawable.ic_snow_max;
            case "sleet":
                return R.drawable.ic_sleet_max;
            case "wind":
                return R.drawable.ic_wind_max;
            case "fog":
                return R.drawable.ic_fog_max;
            case "partly-cloudy-day":
                return R.drawable.ic_partly_cloudy_day_max;
            case "partly-cloudy-night":
                return R.drawable.ic_partly_cloudy_night_max;
            default:
                return R.drawable.ic_cloudy_max;
        }
    }

    public static int getPrecipIcon(String precipType) {
        // Uses the same matching as getPrecipTypeText, so the label and the icon for one type
        // always agree.
        if ("snow".equals(precipType)) {
            return R.drawable.ic_precip_snow;
        } else if ("sleet".equals(precipType)) {
            return R.drawable.ic_precip_sleet;
        }
        return R.drawable.ic_precip_rain;
    }

    /**
     * Icon of a widget without data ("" gives the cloudy icon).
     */
    public static int getEmptyIconRes(String icon) {
        // An empty key matches no case and gets ic_cloudy_max.
        return getWeatherIcon(icon);
    }

    /**
     * Home background for an icon key, "DEFAULT_BACKGROUND" or "ADD_LOCATION_BACKGROUND".
     */
    public static int getBackgroundRes(String key) {
        // Null and "DEFAULT_BACKGROUND" both give bg1, the latter through the default case; unlike
        // the icon tables, "cloudy" has a background of its own.
        if (key == null) {
            return R.drawable.bg1;
        }
        switch (key) {
            case "ADD_LOCATION_BACKGROUND":
                return R.drawable.bg_search_location;
            case "clear-day":
                return R.drawable.bg_clear_day;
            case "clear-night":
                return R.drawable.bg_clear_night;
            case "rain":
                return R.drawable.bg_rain;
            case "snow":
                return R.drawable.bg_snow;
            case "sleet":
                return R.drawable.bg_sleet;
            case "wind":
                return R.drawable.bg_wind;
            case "fog":
                return R.drawable.bg_fog;
            case "cloudy":
                return R.drawable.bg_cloudy;
            case "partly-cloudy-day":
                return R.drawable.bg_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.bg_partly_cloudy_night;
            default:
                return R.drawable.bg1;
        }
    }

    /**
     * Lock-screen background for an icon key.
     */
    public static int getBackgroundResource(String icon) {
        // Uses the same table as the home background, so the lock screen and the home screen show
        // the same image for a key.
        return getBackgroundRes(icon);
    }

    /**
     * No background videos are bundled, so there is no live background for any key.
     */
    public static LiveBackgroundRes getLiveBackgroundRes(String key, Context context) {
        // Callers receive null for every key and need to handle it.
        return null;
    }

    public static int getPreviewBackground() {
        // The same image getBackgroundRes gives for null and unknown keys.
        return R.drawable.bg1;
    }

    // ---------- views ----------

    public static void loadImage(Context context, int drawableRes, ImageView imageView) {
        try {
            // Integer.valueOf boxes the id so Glide's load(Integer) resource overload is chosen; a
            // failure such as a destroyed activity is logged and the view keeps its previous
            // image.
            Glide.with(context).load(Integer.valueOf(drawableRes)).into(imageView);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Sets width and height to a percentage of the screen; a value of 0 or less keeps that side.
     */
    public static void setViewSize(Context context, View view, int widthPercent, int heightPercent) {
        // Percentages use the current display metrics, so the result follows the orientation at
        // the time of the call.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // A view not yet attached to a parent has no layout params; the WRAP_CONTENT defaults
            // then stand for any side left unset.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (widthPercent > 0) {
            // Multiplying before dividing keeps integer precision: 1080 px at 33% gives 1080 * 33
            // / 100 = 356.
            params.width = metrics.widthPixels * widthPercent / 100;
        }
        if (heightPercent > 0) {
            params.height = metrics.heightPixels * heightPercent / 100;
        }
        // Setting the params again, even the same object, requests a new layout so the new size
        // takes effect.
        view.setLayoutParams(params);
    }

    /**
     * True when the laid-out text is cut with an ellipsis; false before layout.
     */
    public static boolean isTextEllipsized(TextView textView) {
        // The layout is null until the view has been measured, so the check is only meaningful
        // after layout, for example from a posted runnable.
        Layout layout = textView.getLayout();
        if (layout == null) {
            return false;
        }
        // A line's ellipsis count is the number of characters hidden, so any positive count on any
        // line means cut text.
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getEllipsisCount(i) > 0) {
                return true;
            }
        }
        return false;
    }

    public static void showProgressDialog(Context context, String message) {
        // Closing the previous dialog first keeps at most one open dialog behind the static field.
        hideProgressDialog();
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            // Not cancelable, so the back key does not close it; only hideProgressDialog does.
            progressDialog.setCancelable(false);
            // show throws when the context's window is gone, for example an activity that is
            // finishing; the error is logged and nothing is shown.
            progressDialog.show();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public static void hideProgressDialog() {
        try {
            // isShowing skips a dialog that was never shown or has already been closed.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        // Cleared even when dismiss failed, so the next call never reuses an old dialog.
        progressDialog = null;
    }

    // ---------- settings ----------

    public static boolean isFahrenheitEnabled(Context context) {
        // The flag is stored as text; parseBoolean is true only for "true" in any letter case and
        // false for null or any other text.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    public static boolean isTwelveHourEnabled(Context context) {
        // Text-stored like the Fahrenheit flag, so only "true" turns on 12-hour time.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }

    public static boolean isOngoingNotificationEnabled(Context context) {
        // Read as a stored boolean, unlike the text-stored flags around it.
        return PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context);
    }

    public static boolean isLockScreenEnabled(Context context) {
        return PreferenceHelper.isLockScreenEnable(context);
    }

    public static boolean isDailyNotificationEnabled(Context context) {
        // Text-stored; any value other than "true" keeps the daily notification off.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context));
    }

    public static boolean isWeatherNewsEnabled(Context context) {
        return WeatherNewsHelper.isWeatherNewsEnabled(context);
    }

    public static boolean isCurrentLocationEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context);
    }

    /**
     * The ongoing notification follows the first saved address when current location is off.
     */
    public static boolean isFirstAddressNotificationEnabled(Context context) {
        return !isCurrentLocationEnabled(context);
    }

    /**
     * No setting offers full address names, so the short "region, country" names are stored.
     */
    public static boolean isFullAddressEnabled(Context context) {
        return false;
    }

    public static boolean canShowNotification(Context context) {
        // Needs both the app's own setting and the system permission for this app's notifications;
        // either one off gives false.
        return isOngoingNotificationEnabled(context) && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean isOngoingJobScheduled(Context context) {
        // Looks up job requests by the ongoing-notification tag; any pending request counts as
        // scheduled.
        return !JobManager.instance().getAllJobRequestsForTag("job_ongoing_notification_tag").isEmpty();
    }

    /**
     * The screen-state service drives the lock screen.
     */
    public static boolean shouldCheckScreenState(Context context) {
        return isLockScreenEnabled(context);
    }

    public static boolean shouldFetchLocation(Context context) {
        // Needs both the app's current-location setting and a system location provider switched
        // on; either one off skips the lookup.
        return isCurrentLocationEnabled(context) && isLocationEnabled(context);
    }

    /**
     * No background videos are bundled; the home screen uses still backgrounds.
     */
    public static boolean isVideoBackgroundEnabled() {
        return false;
    }

    public static boolean isRadarDisabled() {
        return false;
    }

    public static boolean canRetryAds() {
        return true;
    }

    public static boolean isWf2Live() {
        return false;
    }

    public static void setLiveBackgroundActive(Context context, boolean active) {
        SharedPreference.setBoolean(context, "KEY_LIVE_BACKGROUND_ACTIVE", active);
    }

    // ---------- system checks ----------

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null; no service is treated as no network.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Only a connected active network counts, so one still connecting gives false.
        return info != null && info.isConnected();
    }

    /**
     * False when Data Saver blocks this app's background data.
     */
    public static boolean isDataEnabled(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Data Saver exists only from Android 7.0 (N), so older versions and a missing service
        // report data as usable.
        if (manager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return true;
        }
        // Only the ENABLED status blocks; DISABLED and WHITELISTED, where this app is exempt, both
        // count as usable.
        return manager.getRestrictBackgroundStatus() != ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    /**
     * Location is looked up online, so it needs a connection.
     */
    public static boolean isLocationReady(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * GPS or network location is switched on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough; the passive provider is not checked.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * The app's current-location service is on.
     */
    public static boolean isLocationServiceOn(Context context) {
        return isCurrentLocationEnabled(context);
    }

    public static boolean isScreenOn(Context context) {
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive is true while the device is ready for user input, which includes the
        // screen being on.
        return manager != null && manager.isInteractive();
    }

    public static boolean isPackageNotInstalled(Context context, String pkg) {
        try {
            // Flags 0 asks only for basic package info; a NameNotFoundException is the only sign
            // that the package is missing.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    public static boolean hasOverlayPermission(Context context) {
        return RuntimePermissions.checkOverlayPermission(context);
    }

    /**
     * Opens the overlay permission screen; an activity gets the result as request code 1102.
     */
    public static void requestOverlayPermission(Context context) {
        ((Activity) context).startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName())), 1102);
    }

    public static long getCurrentMillis() {
        // Wall-clock epoch milliseconds, which can jump when the user changes the clock.
        return System.currentTimeMillis();
    }

    /**
     * True when the list holds no real address (null, empty or only the ad page).
     */
    public static boolean isAddressListEmpty(List<Address> addresses) {
        if (addresses == null) {
            return true;
        }
        for (Address address : addresses) {
            // Null entries and the ad page are skipped; the first real address ends the scan with
            // false.
            if (address != null && !address.isAdView()) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNullOrEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    // ---------- widgets, notification, lock screen ----------

    /**
     * Sends APPWIDGET_UPDATE to every provider that has placed widgets.
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // A widget provider missing from WIDGET_PROVIDERS is never refreshed by this loop.
        for (Class provider : WIDGET_PROVIDERS) {
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider));
            // getAppWidgetIds gives an empty array when no widget of that provider is placed, so
            // unused sizes get no broadcast.
            if (ids != null && ids.length > 0) {
                // An explicit intent reaches only that provider's receiver, which then updates the
                // listed ids.
                Intent intent = new Intent(context, provider);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * Makes the widget's daily and hourly lists reload their data.
     */
    public static void markWidgetRefreshed(Context context, int widgetId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Each call makes that collection's remote views factory reload its data; both lists are
        // notified, so whichever one the widget's layout holds gets fresh data.
        manager.notifyAppWidgetViewDataChanged(widgetId, R.id.lv_daily_widget);
        manager.notifyAppWidgetViewDataChanged(widgetId, R.id.lv_hourly_widget);
    }

    /**
     * Periodic refresh: widgets, and the ongoing notification when it is on.
     */
    public static void refreshData(Context context) {
        refreshWidgets(context);
        if (isOngoingNotificationEnabled(context)) {
            // An empty Intent is passed, so the service starts without extras.
            OngoingNotificationService.startOngoingNotification(context, new Intent());
        }
    }

    public static void updateCurrentLocationName(Context context) {
        // Only refreshes widgets; nothing else changes here.
        refreshWidgets(context);
    }

    public static void syncCurrentLocationWeather(Context context) {
        // Like updateCurrentLocationName, only the widgets are refreshed.
        refreshWidgets(context);
    }

    public static void handleFirstWeatherLoad(Context context) {
        refreshWidgets(context);
    }

    public static void applyFormatChange(Context context) {
        // Widgets are refreshed so their dates, times and units follow the new format settings.
        refreshWidgets(context);
    }

    /**
     * Removes the lock screen.
     */
    public static void disableLockScreen(Context context) {
        // Stopping a service that is not running has no effect, so the call also works when the
        // lock screen is already off.
        context.stopService(new Intent(context, LockScreenService.class));
    }

    public static void rateApp(Context context) {
        AppLinks.openAppPage(context);
    }

    /**
     * The supported language key (R.array.key_language_support) spoken in a country; "en" when
     * English is one of its languages or none is supported.
     */
    public static String getLanguageKeyByCountry(Context context, String countryCode) {
        String[] keys = context.getResources().getStringArray(R.array.key_language_support);
        // Holds the first supported key that matches; later matches do not replace it.
        String found = null;
        if (countryCode != null) {
            // Scans every locale the runtime offers for this country, for "BR" the pt_BR locale
            // among them.
            for (Locale locale : Locale.getAvailableLocales()) {
                if (!locale.getCountry().equalsIgnoreCase(countryCode)) {
                    continue;
                }
                // Any English locale of the country returns "en" at once, even after an earlier
                // locale matched a key, because this check comes before found is read.
                if (locale.getLanguage().equals("en")) {
                    return "en";
                }
                for (String key : keys) {
                    // A key such as "pt-BR" splits into language and region; a bare key like "en"
                    // has one part and matches on language alone.
                    String[] parts = key.split("-");
                    // Compared through Locale, which maps old and new codes alike ("in"/"id").
                    boolean match = new Locale(parts[0]).getLanguage().equals(locale.getLanguage())
                            && (parts.length == 1 || parts[1].equalsIgnoreCase(countryCode));
                    // For "BR", key "pt-BR" matches pt_BR since the languages are both "pt" and
                    // the region equals the country, while a "pt" key with another region would
                    // not.
                    if (match && found == null) {
                        found = key;
                    }
                }
            }
        }
        // A null country code, or a country with no supported language, falls back to "en".
        return found == null ? "en" : found;
    }
}
