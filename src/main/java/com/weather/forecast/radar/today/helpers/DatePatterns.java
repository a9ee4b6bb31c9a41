package com.weather.forecast.radar.today.helpers;

/**
 * Selectable date patterns. Each one is valid both for SimpleDateFormat and for Joda-Time. Where
 * two patterns render the same date (e.g. "dd/MM/yyyy" and "MM/dd/yyyy" on 5 May), the first one
 * wins when matching the system format.
 */
public final class DatePatterns {

    private DatePatterns() {
    }

    public static final String[] PATTERNS = {
            "dd/MM/yyyy",
            "MM/dd/yyyy",
            "yyyy/MM/dd",
            "dd-MM-yyyy",
            "MM-dd-yyyy",
            "yyyy-MM-dd",
            "dd.MM.yyyy",
            "MMM d, yyyy",
            "d MMM yyyy",
            "EEE, MMM dd"
    };
}
