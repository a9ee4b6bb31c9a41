/*
 * Formats epoch-millisecond timestamps as strings in a chosen zone using Joda-Time. A zone is
 * given either as a fixed offset in milliseconds or as a java.util.TimeZone id. Patterns come from
 * the caller, or, for the date-only methods, from a saved DATE_FORMAT preference that falls back
 * to the device's system date format. Every method catches all exceptions, logs them through
 * DebugLog and returns an empty string, so a bad pattern or input yields "" rather than a throw.
 * formatDateWithDay combines two of these to put the weekday in front of a date that lacks it.
 */
package com.weather.forecast.radar.today.helpers;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateFormatter {
    /**
     * timezone is an offset in milliseconds, e.g. 19800000 gives +05:30; the pattern uses Joda
     * syntax and the default locale.
     */
    public static String formatDateWithOffset(long time, int timezone, String format) {
        try {
            DateTimeFormatter formatter =
                    DateTimeFormat.forPattern(format);
            DateTimeZone dateTimeZone = DateTimeZone.forOffsetMillis(timezone);
            final DateTime dt = new DateTime(time, dateTimeZone);
            return formatter.print(dt);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }

        return "";
    }

    /**
     * Same as formatDateWithOffset, except that month and day names follow the locale from
     * LocaleWrapper.
     */
    public static String formatLocalizedDate(Context context, long time, int timezone, String format) {
        try {
            DateTimeFormatter formatter =
                    DateTimeFormat.forPattern(format).withLocale(
                            LocaleWrapper.getLocale(context.getResources()));
            DateTimeZone dateTimeZone = DateTimeZone.forOffsetMillis(timezone);
            final DateTime dt = new DateTime(time, dateTimeZone);
            return formatter.print(dt);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }

        return "";
    }

    /**
     * Pattern choice: a saved DATE_FORMAT that is non-empty and not the SYSTEM_DATE_FORMAT marker,
     * else the Settings.System date format, else the context's medium date format.
     */
    public static String formatSystemDate(Context context, long time, int timezone) {
        try {
            DateTimeZone dateTimeZone = DateTimeZone.forOffsetMillis(timezone);
            final DateTime dateTime = new DateTime(time, dateTimeZone);

            String savedDateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
            if (savedDateFormat.isEmpty() || savedDateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
                //system date format
                final String systemDateFormat = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);

                java.text.DateFormat format;
                if (TextUtils.isEmpty(systemDateFormat)) {
                    format = DateFormat.getMediumDateFormat(context);
                } else {
                    format = new SimpleDateFormat(systemDateFormat, LocaleWrapper.getLocale(context.getResources()));
                }
                // java.text formatters start in the device zone, so the offset zone is set to
                // match dateTime; e.g. at 23:30 UTC with a +3h offset the shown date must already
                // be the next day.
                format.setTimeZone(dateTimeZone.toTimeZone());

                return format.format(dateTime.getMillis()).trim();
            } else {
                // A saved pattern is parsed with Joda syntax, while the system pattern in the
                // other branch goes through SimpleDateFormat.
                final DateTimeFormatter formatter =
                        DateTimeFormat.forPattern(savedDateFormat).withLocale(
                                LocaleWrapper.getLocale(context.getResources()));
                return formatter.print(dateTime);
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }

        return "";
    }

    public static String formatDateInZone(Context context, long time, String timezone) {
        try {
            // A null context or zone id returns "" before any work; an unknown id is not rejected,
            // since TimeZone.getTimeZone falls back to GMT.
            if (context == null || timezone == null) {
                return "";
            }

            DateTimeZone dateTimeZone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(timezone));
            final DateTime dateTime = new DateTime(time, dateTimeZone);

            String savedDateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
            if (savedDateFormat.isEmpty() || savedDateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
                //system date format
                final String systemDateFormat = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);

                java.text.DateFormat format;
                if (TextUtils.isEmpty(systemDateFormat)) {
                    format = DateFormat.getMediumDateFormat(context);
                } else {
                    format = new SimpleDateFormat(systemDateFormat, LocaleWrapper.getLocale(context.getResources()));
                }

                format.setTimeZone(TimeZone.getTimeZone(timezone));

                return format.format(dateTime.getMillis()).trim();
            } else {
                final DateTimeFormatter formatter =
                        DateTimeFormat.forPattern(savedDateFormat).withLocale(
                                LocaleWrapper.getLocale(context.getResources()));
                return formatter.print(dateTime);
            }

        } catch (Exception ex) {
            DebugLog.loge(ex);
        }

        return "";
    }

    /**
     * Formats the current time under the same offset and pattern rules as formatDateWithOffset.
     */
    public static String formatNow(int timezone, String format) {
        try {
            DateTimeFormatter formatter =
                    DateTimeFormat.forPattern(format);
            DateTimeZone dateTimeZone = DateTimeZone.forOffsetMillis(timezone);
            final DateTime dt = new DateTime(System.currentTimeMillis(), dateTimeZone);
            return formatter.print(dt);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }

        return "";
    }

    /**
     * Takes a TimeZone id instead of an offset and uses the default locale; it supplies the
     * weekday for formatDateWithDay.
     */
    private static String formatDateInTimeZone(long time, String timezone, String format) {
        try {
            DateTimeFormatter formatter =
                    DateTimeFormat.forPattern(format);
            DateTimeZone dateTimeZone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(timezone));
            final DateTime dt = new DateTime(time, dateTimeZone);
            return formatter.print(dt);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }

        return "";
    }

    public static String formatDateWithDay(Context context, String timezone) {
        StringBuilder sb = new StringBuilder();
        // EEE yields the abbreviated weekday name, such as Mon.
        String day = formatDateInTimeZone(System.currentTimeMillis(), timezone, "EEE");
        String date = formatDateInZone(context, System.currentTimeMillis(), timezone);

        // The weekday is prefixed only when the date does not already begin with it; e.g. a
        // numeric date D becomes "Mon, D". If the weekday call failed and returned "", startsWith
        // is true and no prefix is added.
        if (!date.startsWith(day)) {
            sb.append(day).append(", ");
        }

        sb.append(date);

        return sb.toString().trim();
    }
}
