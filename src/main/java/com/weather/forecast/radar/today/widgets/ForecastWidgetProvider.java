/*
 * Extends the current-weather widget with today's high and low, a precipitation line and a
 * humidity line. updateWidget lets CurrentWeatherWidgetProvider render and push first, then reads
 * its weatherEntity and remoteViews fields. It adds these views, or '--' placeholders, and pushes
 * the same RemoteViews again.
 */
package com.weather.forecast.radar.today.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

public abstract class ForecastWidgetProvider extends CurrentWeatherWidgetProvider {

	@Override
	public void updateWidget(Context context, AppWidgetManager appWidgetManager,
	                         int widgetId) {
		super.updateWidget(context, appWidgetManager, widgetId);

		if (remoteViews != null) {
			if (weatherEntity != null) {
				if (temperatureUnit.equals("C")) {
					// The high and low come from the first daily entry; for Celsius, the
					// Fahrenheit value is rounded, converted and rounded again, e.g. 70.6 -> 71 ->
					// about 21.7 -> 22.
					remoteViews.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
					remoteViews.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
				} else {
					remoteViews.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())));
					remoteViews.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())));
				}
				StringBuilder precipText = new StringBuilder();
				// The line reads the label, then the precipitation type in brackets, then a
				// percentage, e.g. 'label (type) 50%'.
				precipText.append(context.getString(R.string.lbl_rain_probability));
				precipText.append(" ");
				precipText.append("(").append(WeatherUtils.getPrecipTypeText(context, weatherEntity.getCurrently().getPrecipType())).append(")");
				try {
					// The string fraction is scaled and truncated, so '0.5' -> 50; null is read as
					// '0', and a string that does not parse becomes 0 through the catch.
					precipText.append(" ").append((int) (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100));
				} catch (NumberFormatException e) {
					precipText.append(" ").append("0");
				}
				precipText.append("%");
				remoteViews.setTextViewText(R.id.tv_widget_chance_of_rain, precipText.toString());
				String humidity = context.getString(R.string.details_weather_humidity);
				// Humidity is a fraction, e.g. 0.634 -> 63.4 -> 63, and is appended after the
				// localized label.
				long humidityPercentage = Math.round(weatherEntity.getCurrently().getHumidity() * 100);
				humidity += " " + humidityPercentage + "%";
				remoteViews.setTextViewText(R.id.tv_widget_humidity, humidity);
			} else {
				remoteViews.setTextViewText(R.id.tv_widget_chance_of_rain, "--");
				remoteViews.setTextViewText(R.id.tv_widget_humidity, "--");
				remoteViews.setTextViewText(R.id.tv_widget_temperature_max, "--");
				remoteViews.setTextViewText(R.id.tv_widget_temperature_min, "--");
			}
			// This is the second push, now with the forecast views filled.
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
	}
}
