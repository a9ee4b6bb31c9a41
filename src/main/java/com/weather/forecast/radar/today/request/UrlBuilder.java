/*
 * Builds request URLs, most of them aimed at a single api.php endpoint. Those builders write a
 * query of version, a numeric type, the app id and a target request URL, encode that whole string
 * with WeatherUtils.encode, and append it after the endpoint's param=. ipFindUrl instead appends a
 * key to a direct address. Every result passes through serverUrl, so setting the weather.server
 * property redirects all of them together.
 */
package com.weather.forecast.radar.today.request;

import com.utility.DebugLog;
import com.weather.forecast.radar.today.helpers.WeatherUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class UrlBuilder {

    /**
     * Points an outside URL at the server named by the system property "weather.server" (for
     * example http://127.0.0.1:8080) where one is set; otherwise the URL stays as given.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("weather.server");
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    public static String ipFindUrl(String key) {
        // The key is appended after the rewrite and without encoding, so it must already be
        // URL-safe.
        return UrlBuilder.serverUrl("https://ipfind.co/me?auth=") + key;
    }

    public static String currentLocationIpUrl() {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("version=");
        strBuilder.append("1");
        strBuilder.append("&");

        strBuilder.append("type=");
        strBuilder.append("1");

        strBuilder.append("&");
        strBuilder.append("app_id=");
        strBuilder.append("com.weather.forecast.radar.today.live.forecast");
        strBuilder.append("&");
        strBuilder.append("request=");
        String url = "https://ipfind.co/me?auth=SERVER_KEY";
        strBuilder.append(url);

        // The whole parameter string, inner URL included, goes through WeatherUtils.encode as one
        // piece, and only the encoded form is placed after param=.
        String encodeParams = WeatherUtils.encode(strBuilder.toString());
        // The log shows the plain parameters before encoding, which is the readable form when
        // tracing a request.
        DebugLog.logd("URL: " + strBuilder.toString());
        // trim removes any whitespace at either end of the joined URL, including any that encode
        // leaves around its output.
        return (UrlBuilder.serverUrl("https://api.weatherservice.example/api.php?param=") + encodeParams).trim();
    }

    public static String geocodeLatLngUrl(double latitude, double longitude) {

        // US symbols keep the decimal separator a dot on devices whose locale writes a comma, and
        // the pattern drops trailing zeros, so 10.5 gives "10.5" and 10.0 gives "10".
        DecimalFormat decimal4 = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US));
        String lat = decimal4.format(latitude).replaceAll("\\,", ".");
        String lng = decimal4.format(longitude).replaceAll("\\,", ".");

        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("version=");
        strBuilder.append("1");
        strBuilder.append("&");

        strBuilder.append("type=");
        strBuilder.append("4");

        strBuilder.append("&");
        strBuilder.append("app_id=");
        strBuilder.append("com.weather.forecast.radar.today.live.forecast");
        strBuilder.append("&");
        strBuilder.append("request=");
        strBuilder.append("https://maps.googleapis.com/maps/api/geocode/json?");
        strBuilder.append("latlng=");
        // The coordinates go in as four-decimal text with a dot: 21.028511 becomes "21.0285" and
        // 0.0001 stays "0.0001".
        strBuilder.append(lat);
        strBuilder.append(",");
        strBuilder.append(lng);
        strBuilder.append("&");
        strBuilder.append("key=");
        strBuilder.append("SERVER_KEY");
        String encodeParams = WeatherUtils.encode(strBuilder.toString());
        DebugLog.logd("URL: " + strBuilder.toString());
        return (UrlBuilder.serverUrl("https://api.weatherservice.example/api.php?param=") + encodeParams).trim();
    }

    public static String geocodeAddressUrl(String address) {

        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("version=");
        strBuilder.append("1");
        strBuilder.append("&");
        strBuilder.append("type=");
        strBuilder.append("4");

        strBuilder.append("&");
        strBuilder.append("app_id=");
        strBuilder.append("com.weather.forecast.radar.today.live.forecast");
        strBuilder.append("&");
        strBuilder.append("request=");
        strBuilder.append("https://maps.googleapis.com/maps/api/geocode/json?");
        strBuilder.append("address=");
        // Only the address goes through WeatherUtils.urlEncode; the coordinate builders put their
        // numbers in as plain text.
        strBuilder.append(WeatherUtils.urlEncode(address));
        strBuilder.append("&");
        strBuilder.append("key=");
        strBuilder.append("SERVER_KEY");

        String encodeParams = WeatherUtils.encode(strBuilder.toString());
        DebugLog.logd("URL: " + strBuilder.toString());
        return ((UrlBuilder.serverUrl("https://api.weatherservice.example/api.php?param=") + encodeParams).trim());
    }

    public static String forecastUrl(double latitude, double longitude) {

        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        decimalFormat.format(latitude).replaceAll("\\,", ".");
        decimalFormat.format(longitude).replaceAll("\\,", ".");

        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("version=");
        strBuilder.append("1");
        strBuilder.append("&");

        strBuilder.append("type=");
        strBuilder.append("2");

        strBuilder.append("&");
        strBuilder.append("app_id=");
        strBuilder.append("com.weather.forecast.radar.today.live.forecast");
        strBuilder.append("&");
        strBuilder.append("request=");
        // The raw doubles go in through Java's own conversion at full precision: 21.028511 stays
        // "21.028511", 10 becomes "10.0", and values under 0.001 in size turn into exponent form
        // such as "1.0E-4".
        String url = "https://api.forecast.io/forecast/SERVER_KEY/" + latitude + "," + longitude;
        strBuilder.append(url);

        String encodeParams = WeatherUtils.encode(strBuilder.toString());
        DebugLog.logd("URL: " + strBuilder.toString());
        return (UrlBuilder.serverUrl("https://api.weatherservice.example/api.php?param=") + encodeParams).trim();
    }

    public static String forecastAtTimeUrl(double latitude, double longitude, long time) {

        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("version=");
        strBuilder.append("1");
        strBuilder.append("&");

        strBuilder.append("type=");
        strBuilder.append("5");

        strBuilder.append("&");
        strBuilder.append("app_id=");
        strBuilder.append("com.weather.forecast.radar.today.live.forecast");
        strBuilder.append("&");
        strBuilder.append("request=");
        // time is appended as a third comma-separated item after the coordinates, as the long's
        // plain decimal text.
        String url = "https://api.forecast.io/forecast/SERVER_KEY/" + latitude + "," + longitude + "," + time;
        strBuilder.append(url);

        String encodeParams = WeatherUtils.encode(strBuilder.toString());
        DebugLog.logd("URL: " + strBuilder.toString());
        return (UrlBuilder.serverUrl("https://api.weatherservice.example/api.php?param=") + encodeParams).trim();
    }

}
