/*
 * Extends the base transparent widget with humidity, UV index, moon phase, rain and wind readings.
 * It calls super.updateWidget, which leaves its weather and views in fields. It then writes the
 * extra values, or dashes, into those views and pushes them a second time.
 */
package com.weather.forecast.radar.today.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

public abstract class TransparentWidgetDetails extends TransparentWidgetBase {

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        super.updateWidget(context, appWidgetManager, widgetId);
        if (views != null) {
                if (weather != null) {
                    // Humidity is a fraction scaled to percent and rounded, e.g. 0.634 becomes
                    // "63%".
                    views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weather.getCurrently().getHumidity() * 100.0)) + "%");
                    views.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexText(context, weather.getCurrently().getUvIndex()));
                    // A missing or non-numeric moon phase leaves the layout's icon in place.
                    try {
                        views.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase())));
                    } catch (NumberFormatException | NullPointerException e) {
                    }

                    // This builds "(<precip type text>) N%". A null probability counts as "0", and
                    // the percent is truncated, not rounded ("0.999" gives 99). A non-numeric
                    // value appends 0.
                    StringBuilder rainCnt = new StringBuilder();
                    rainCnt.append("(").append(WeatherUtils.getPrecipTypeText(context, weather.getCurrently().getPrecipType())).append(")");
                    try {
                        // The space is appended before parsing, so the fallback 0 still follows
                        // it.
                        rainCnt.append(" ");
                        String probStr = weather.getCurrently().getPrecipProbability() == null ? "0" : weather.getCurrently().getPrecipProbability();
                        float p = Float.parseFloat(probStr) * 100;
                        rainCnt.append((int) p);
                    } catch (NumberFormatException e) {
                        rainCnt.append(0);
                    }
                    rainCnt.append("%");
                    views.setTextViewText(R.id.tv_rain_probability, rainCnt.toString());

                    views.setTextViewText(R.id.tv_wind, formatWindSpeed(context,weather.getCurrently().getWindSpeed()));

                } else {
                    views.setTextViewText(R.id.tv_wind, "--");
                    views.setTextViewText(R.id.tv_rain_probability, "--");
                    views.setTextViewText(R.id.tv_humidity, "--");
                    views.setTextViewText(R.id.tv_uv_index, "--");
                }
            // The views are pushed a second time, now with the detail fields added.
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }
}
