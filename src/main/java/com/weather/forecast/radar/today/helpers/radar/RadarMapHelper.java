package com.weather.forecast.radar.today.helpers.radar;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.utility.SharedPreference;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.models.Precipitation;
import com.weather.forecast.radar.today.models.Pressure;
import com.weather.forecast.radar.today.models.WindSpeed;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.net.URLEncoder;

/**
 * Drives the radar map page in a WebView: the URL parameters it opens with, and the scripts that
 * switch its layer (the page's W.store "overlay") and its units (W.metrics) to the app's settings.
 */
public final class RadarMapHelper {

    /**
     * The layers; toString() is the radar type stored with PreferenceHelper.setRadarType.
     */
    public enum RadarLayer {
        TEMPERATURE,
        WIND,
        CLOUDS,
        WAVES,
        PRESSURE,
        RAIN
    }

    public static final String DEFAULT_RADAR_TYPE = RadarLayer.TEMPERATURE.toString();
    public static final String DEFAULT_LAYER = RadarLayer.TEMPERATURE.toString();

    private RadarMapHelper() {
    }

    private static RadarLayer getLayer(String type) {
        for (RadarLayer layer : RadarLayer.values()) {
            if (layer.toString().equalsIgnoreCase(type)) {
                return layer;
            }
        }
        return RadarLayer.TEMPERATURE;
    }

    /**
     * The page's overlay name for a radar type.
     */
    public static String getOverlay(String type) {
        switch (getLayer(type)) {
            case WIND:
                return "wind";
            case CLOUDS:
                return "clouds";
            case WAVES:
                return "waves";
            case PRESSURE:
                return "pressure";
            case RAIN:
                return "rain";
            default:
                return "temp";
        }
    }

    public static String getRadarTitle(Context context, String type) {
        switch (getLayer(type)) {
            case WIND:
                return context.getString(R.string.lbl_radar_wind);
            case CLOUDS:
                return context.getString(R.string.lbl_radar_clouds);
            case WAVES:
                return context.getString(R.string.lbl_radar_waves);
            case PRESSURE:
                return context.getString(R.string.lbl_radar_pressure);
            case RAIN:
                return context.getString(R.string.lbl_radar_rain);
            default:
                return context.getString(R.string.lbl_radar_temperature);
        }
    }

    private static String getTemperatureMetric(Context context) {
        return WeatherUtils.isFahrenheitEnabled(context) ? "°F" : "°C";
    }

    private static String getWindMetric(Context context) {
        String unit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        if (unit.equals(WindSpeed.Mph.toString())) {
            return "mph";
        } else if (unit.equals(WindSpeed.Ms.toString())) {
            return "m/s";
        } else if (unit.equals(WindSpeed.Knot.toString())) {
            return "kt";
        } else if (unit.equals(WindSpeed.Fts.toString())) {
            return "ft/s";
        }
        return "km/h";
    }

    private static String getRainMetric(Context context) {
        return SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.in.toString()) ? "in" : "mm";
    }

    private static String getPressureMetric(Context context) {
        String unit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
        if (unit.equals(Pressure.mmHg.toString())) {
            return "mmHg";
        } else if (unit.equals(Pressure.inHg.toString())) {
            return "inHg";
        }
        return "hPa";
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Appended to the page URL after the coordinates (and the overlay): the units of the app's
     * settings, e.g. "&metricTemp=%C2%B0C&metricWind=km%2Fh&metricRain=mm&metricPressure=hPa".
     * The layer itself is set by the overlay parameter or by initRadarMap.
     */
    public static String getUrlParams(Context context, String type) {
        return "&metricTemp=" + encode(getTemperatureMetric(context))
                + "&metricWind=" + encode(getWindMetric(context))
                + "&metricRain=" + encode(getRainMetric(context))
                + "&metricPressure=" + encode(getPressureMetric(context));
    }

    private static String getMetricScript(Context context, String type) {
        switch (getLayer(type)) {
            case WIND:
            case CLOUDS:
            case WAVES:
                return "W.metrics.wind.setMetric('" + getWindMetric(context) + "');";
            case PRESSURE:
                return "W.metrics.pressure.setMetric('" + getPressureMetric(context) + "');";
            case RAIN:
                return "W.metrics.rain.setMetric('" + getRainMetric(context) + "');";
            default:
                return "W.metrics.temp.setMetric('" + getTemperatureMetric(context) + "');";
        }
    }

    private static String getOverlayScript(String type) {
        return "W.store.set('overlay','" + getOverlay(type) + "');";
    }

    private static void runScript(WebView webView, String script) {
        if (webView != null) {
            webView.loadUrl("javascript:" + script);
        }
    }

    /**
     * After the page has loaded: sets every unit and shows the given layer.
     */
    public static void initRadarMap(Context context, WebView webView, String layer) {
        runScript(webView, getMetricScript(context, RadarLayer.TEMPERATURE.toString())
                + getMetricScript(context, RadarLayer.WIND.toString())
                + getMetricScript(context, RadarLayer.PRESSURE.toString())
                + getMetricScript(context, RadarLayer.RAIN.toString())
                + getOverlayScript(layer));
    }

    /**
     * Shows the given layer with the current unit of its kind (after a unit change).
     */
    public static void changeLayer(Context context, WebView webView, String layer) {
        refreshRadarType(context, webView, layer);
    }

    /**
     * Shows the chosen radar type.
     */
    public static void applyRadarType(Context context, WebView webView, String type) {
        runScript(webView, getOverlayScript(type));
    }

    /**
     * Re-applies the unit of the type's kind and shows the type.
     */
    public static void refreshRadarType(Context context, WebView webView, String type) {
        runScript(webView, getMetricScript(context, type) + getOverlayScript(type));
    }

    /**
     * The map page stays in the WebView; any other http(s) link opens in the browser.
     */
    public static boolean shouldOverrideUrl(Context context, String url) {
        if (url == null || url.contains("radar-mobile")) {
            return false;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Loads other than the map page itself (frames, blank pages) must not hide the map.
     */
    public static boolean isIgnoredUrl(String url) {
        return url == null || !url.contains("radar-mobile");
    }
}
