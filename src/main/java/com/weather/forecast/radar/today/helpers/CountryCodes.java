package com.weather.forecast.radar.today.helpers;

/**
 * ISO 3166 country codes (upper case, as the IP lookup returns them in "country_code").
 */
public final class CountryCodes {

    private CountryCodes() {
    }

    /**
     * Countries and territories that use degrees Fahrenheit.
     */
    public static final String[] fahrenheitCodes = {"US", "BS", "BZ", "KY", "PW", "LR", "FM", "MH", "PR", "GU", "VI", "AS", "MP"};

    /**
     * Countries where Fahrenheit is used next to Celsius.
     */
    public static final String[] secondaryCodes = {"CA", "GB"};
}
