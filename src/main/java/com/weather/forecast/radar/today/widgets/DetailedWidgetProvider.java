/*
 * Adds sunrise, sunset, precipitation, wind, humidity and UV index to the views built by
 * ExtendedWidgetProvider. updateWidget lets the parent render and push first, then reads its
 * weatherEntity, remoteViews and utcOffset fields. It fills the extra views, or '--' placeholders,
 * and pushes the same RemoteViews again.
 */
package com.weather.forecast.radar.today.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.weather.forecast.radar.today.helpers.DateFormatter;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.models.weather.DataDay;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

public abstract class DetailedWidgetProvider extends ExtendedWidgetProvider {

	@Override
	public void updateWidget(Context context, AppWidgetManager appWidgetManager,
	                         int widgetId) {
		super.updateWidget(context, appWidgetManager, widgetId);

		if (remoteViews != null) {
			if (weatherEntity != null) {
				// The first daily entry is taken as today, so the daily list must hold at least
				// one entry.
				DataDay dataDay = weatherEntity.getDaily().getData().get(0);
				if (timeFormat.equals("12h")) {
					// Times are in seconds, and multiplying by 1000L gives milliseconds in long
					// arithmetic; the parent set utcOffset from this same weatherEntity, so the
					// times show in the location's zone.
					remoteViews.setTextViewText(R.id.tv_sunrise, DateFormatter.formatDateWithOffset(dataDay.getSunriseTime() * 1000L, utcOffset, "hh:mm a"));
					remoteViews.setTextViewText(R.id.tv_sunset, DateFormatter.formatDateWithOffset(dataDay.getSunsetTime() * 1000L, utcOffset, "hh:mm a"));
				} else {
					remoteViews.setTextViewText(R.id.tv_sunrise, DateFormatter.formatDateWithOffset(dataDay.getSunriseTime() * 1000L, utcOffset, "HH:mm"));
					remoteViews.setTextViewText(R.id.tv_sunset, DateFormatter.formatDateWithOffset(dataDay.getSunsetTime() * 1000L, utcOffset, "HH:mm"));
				}
				StringBuilder precipText = new StringBuilder();
				precipText.append("(").append(WeatherUtils.getPrecipTypeText(context, weatherEntity.getCurrently().getPrecipType())).append(")");
				try {
					// The probability is a string fraction: '0.5' -> 0.5 * 100 -> 50, truncated by
					// the int cast. Null is read as '0', and an unparseable string falls to the
					// catch, so both give 0 and the text reads e.g. '(type) 50%'.
					precipText.append(" ").append((int) (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100));
				} catch (NumberFormatException e) {
					precipText.append(" ").append("0");
				}
				precipText.append("%");
				remoteViews.setTextViewText(R.id.tv_rain_probability, precipText.toString());
				//wind speed
				remoteViews.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));

				// Humidity is a fraction that is scaled and rounded, e.g. 0.634 -> 63.4 -> 63%.
				remoteViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100)) + "%");

				remoteViews.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexText(context, weatherEntity.getCurrently().getUvIndex()));
			} else {
				remoteViews.setTextViewText(R.id.tv_sunrise, "--");
				remoteViews.setTextViewText(R.id.tv_sunset, "--");
				remoteViews.setTextViewText(R.id.tv_rain_probability, "--");
				remoteViews.setTextViewText(R.id.tv_wind, "--");
				remoteViews.setTextViewText(R.id.tv_humidity, "--");
				remoteViews.setTextViewText(R.id.tv_uv_index, "--");
			}
			// This is the second push of the same views, now including these fields.
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
	}
}
