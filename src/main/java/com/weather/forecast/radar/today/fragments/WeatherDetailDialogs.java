/*
 * Fills and shows three kinds of weather detail dialogs: one for current conditions, one with
 * extra current readings plus today's sun and moon data, and one for a single daily or hourly
 * forecast entry. Each show method inflates its layout once, keeps the child views in fields, and
 * refills them on every call. Unit choices come from stored preferences: temperature through
 * PreferenceHelper keys, and wind, pressure and precipitation through SharedPreference strings.
 * Each call then builds a new Dialog around the cached view, sizes its window to full width and
 * wrap height, and wires the close icon to dismiss that dialog.
 */
package com.weather.forecast.radar.today.fragments;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.forecast.radar.today.database.PreferenceHelper;
import com.weather.forecast.radar.today.helpers.DateFormatter;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.models.Precipitation;
import com.weather.forecast.radar.today.models.Pressure;
import com.weather.forecast.radar.today.models.WindSpeed;
import com.weather.forecast.radar.today.models.weather.Currently;
import com.weather.forecast.radar.today.models.weather.DataDay;
import com.weather.forecast.radar.today.models.weather.DataHour;
import com.weather.forecast.radar.today.models.weather.WeatherEntity;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.text.DecimalFormat;

/**
 * One instance owns three separate view trees, one per dialog kind, so repeated calls on the same
 * instance reuse the views and replace their text rather than inflating again.
 */
public class WeatherDetailDialogs {
    /**
     * Null until the first showCurrentlyDialog call inflates it; the text and image fields below
     * are only valid once it is set.
     */
    private View currentlyView;
    private TextView dateText;
    private TextView hourText;
    private TextView temperatureText;
    private TextView temperatureUnitText;
    private TextView maxTemperatureText;
    private TextView minTemperatureText;
    private TextView rainProbabilityText;
    private TextView windText;
    private TextView summaryText;
    private ImageView summaryIcon;
    private ImageView closeIcon;
    private View dialogContainer;

    /**
     * Shows current conditions, with the current temperature from currently and the day's min and
     * max from item. Any exception raised while filling the views or building the dialog is caught
     * and printed, so a null model or a failing helper means no dialog appears rather than a
     * crash.
     */
    public void showCurrentlyDialog(Context activity, Currently currently, int offset, String timeZoneId, DataDay item) {
        // The views are inflated with the Context of the first call and are reused on later calls,
        // even when a different Context is passed.
        if (currentlyView == null) {
            // Inflating with a null root leaves the view without a parent; the dialog's size is
            // set later through its window attributes.
            currentlyView = LayoutInflater.from(activity).inflate(R.layout.dialog_detail_currently, null);
            dateText = currentlyView.findViewById(R.id.tvDate);
            hourText = currentlyView.findViewById(R.id.tvHour);
            temperatureText = currentlyView.findViewById(R.id.tvTemperature);
            temperatureUnitText = currentlyView.findViewById(R.id.tvTypeTemperature);
            maxTemperatureText = currentlyView.findViewById(R.id.tvMaxTemperature);
            minTemperatureText = currentlyView.findViewById(R.id.tvMinTemperature);
            rainProbabilityText = currentlyView.findViewById(R.id.tv_rain_probability);
            windText = currentlyView.findViewById(R.id.tvWind);
            summaryText = currentlyView.findViewById(R.id.tvSummary);
            summaryIcon = currentlyView.findViewById(R.id.iv_summary);
            closeIcon = currentlyView.findViewById(R.id.iv_close_dialog);
            dialogContainer = currentlyView.findViewById(R.id.rl_dialog_container);
        }

        try {
            // A view that still sits in an earlier dialog's container cannot be added to a new
            // one. Clearing the old parent frees it so that setContentView below does not fail.
            if (currentlyView.getParent() != null) {
                ((ViewGroup) currentlyView.getParent()).removeAllViews();
            }
            // The icon comes from the condition code, but a summary containing "Humid"
            // (case-sensitive) overrides it with the humidity drawable.
            int icon = WeatherUtils.getWeatherIcon(currently.getIcon());
            if (currently.getSummary().contains("Humid")) {
                icon = R.drawable.humidity;
            }
            summaryIcon.setImageResource(icon);
            dateText.setText(DateFormatter.formatDateWithDay(activity, timeZoneId));
            // The time uses a 24-hour pattern unless the 12-hour preference is on, in which case
            // it uses the 12-hour pattern with an AM/PM marker.
            if (!is12HourClock(activity)) {
                hourText.setText(DateFormatter.formatNow(offset, "HH:mm"));
            } else {
                hourText.setText(DateFormatter.formatNow(offset, "hh:mm a"));
            }
            summaryText.setText(WeatherUtils.translateSummary(currently.getSummary(), (activity)));
            // Model temperatures are shown as they are when Fahrenheit is chosen and converted
            // otherwise, so the model holds Fahrenheit values.
            if (isFahrenheit(activity)) {
                temperatureText.setText("" + Math.round(currently.getTemperature()));
                minTemperatureText.setText("" + Math.round(item.getTemperatureMin()));
                maxTemperatureText.setText("" + Math.round(item.getTemperatureMax()));
                temperatureUnitText.setText("F");
            } else {
                // Only a rounded Celsius value from 1 to 9 gets a leading zero: 5 becomes "05". A
                // value of 0, any negative and any value of 10 or more are shown without padding.
                if ((Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10) & (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0)) {
                    temperatureText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                } else {
                    temperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                }

                // Min and max are converted the same way but are never zero-padded.
                minTemperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(item.getTemperatureMin())));
                maxTemperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(item.getTemperatureMax())));
                temperatureUnitText.setText("C");
            }
            // Builds text in the form "(type) NN%". For example, type text "Rain" and a
            // probability string "0.5" give "(Rain) 50%".
            StringBuilder precipProbability = new StringBuilder();
            precipProbability.append('(');
            precipProbability.append(WeatherUtils.getPrecipTypeText(activity, currently.getPrecipType()));
            precipProbability.append(')');
            // A null probability is treated as "0". A string that is not a number is caught here
            // and shows 0 instead of aborting the dialog. The int cast truncates rather than
            // rounds.
            try {
                precipProbability.append(' ');
                precipProbability.append((int) (100
                        * Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability())));
            } catch (NumberFormatException e) {
                precipProbability.append(" 0");
            }
            precipProbability.append("%");
            // trim only strips whitespace at the two ends, not the spaces inside.
            rainProbabilityText.setText(precipProbability.toString().trim());
            StringBuilder windStrBuilder = new StringBuilder();
            // The stored unit is read again for each comparison, with km/h as the default when
            // nothing is stored. Each known unit converts the model speed before rounding.
            if (SharedPreference.getString(activity, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                windStrBuilder.append(String.valueOf(Math.round(WeatherUtils.convertToKmh(currently.getWindSpeed())))).append(" ").append(activity.getString(R.string.distance_km));
            } else if (SharedPreference.getString(activity, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                windStrBuilder.append(String.valueOf(Math.round(WeatherUtils.convertToMs(currently.getWindSpeed())))).append(" ").append(activity.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(activity, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                windStrBuilder.append(String.valueOf(Math.round(WeatherUtils.convertToKnot(currently.getWindSpeed())))).append(" ").append(activity.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(activity, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                windStrBuilder.append(String.valueOf(Math.round(WeatherUtils.convertToFts(currently.getWindSpeed())))).append(" ").append(activity.getString(R.string.distance_fts));
            } else {
                // Any stored value that matches none of the four units shows the model speed
                // unconverted, labelled with the mile unit string.
                windStrBuilder.append(String.valueOf(Math.round(currently.getWindSpeed()))).append(" ").append(activity.getString(R.string.distance_mi));
            }

            // The direction text is set first and the speed is appended after a space, so the
            // label reads direction then speed.
            windText.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), activity));
            windText.append(" " + windStrBuilder.toString());
            // A new Dialog is created on every call, while the content view is the shared cached
            // one.
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(currentlyView);
            dialog.show();
            // Copying the current attributes keeps every other window setting, so only width,
            // height and gravity change: full screen width, height fitted to the content, centred.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(layoutParams);
            // closeIcon is shared across calls, so each call replaces its listener, and it always
            // dismisses the most recently created dialog.
            closeIcon.setOnClickListener((View v) -> {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    DebugLog.loge(e);
                }

            });
        } catch (Exception e) {
            // Logged through printStackTrace here, while the other two dialogs use DebugLog.
            e.printStackTrace();
        }
    }


    /**
     * Views of the extra-detail dialog, inflated once on the first showWeatherDetailDialogs call
     * and reused after that.
     */
    private View detailView;
    private TextView humidityText;
    private TextView chanceOfRainText;
    private TextView precipitationText;
    private TextView apparentTemperatureText;
    private TextView sunriseText;
    private TextView dewPointText;
    private TextView cloudCoverText;
    private TextView uvIndexText;
    private TextView pressureText;
    private TextView sunsetText;
    private TextView moonPhaseText;
    private ImageView weatherIcon;
    private ImageView moonPhaseIcon;
    private ImageView detailCloseIcon;

    /**
     * Shows current readings such as humidity, dew point, pressure, UV and precipitation, together
     * with sunrise, sunset and moon phase taken from the first daily entry of weatherEntity. Every
     * step runs inside one try, so a missing daily list or a bad moon phase string stops the
     * dialog from showing and is only logged.
     */
    public void showWeatherDetailDialogs(Context context, WeatherEntity weatherEntity, Currently currently, int offset) {

        if (detailView == null) {
            // Like the other dialogs, this view stays bound to the Context passed on the first
            // call.
            detailView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail, null);
            humidityText = detailView.findViewById(R.id.tvHumidity);
            chanceOfRainText = detailView.findViewById(R.id.tv_chance_of_rain);
            precipitationText = detailView.findViewById(R.id.tvPrecipitation);
            apparentTemperatureText = detailView.findViewById(R.id.tvWillHome);
            sunriseText = detailView.findViewById(R.id.tvSunrise);
            dewPointText = detailView.findViewById(R.id.tvDewPoint);
            cloudCoverText = detailView.findViewById(R.id.tvCloudCover);
            uvIndexText = detailView.findViewById(R.id.tv_uv_index);
            pressureText = detailView.findViewById(R.id.tvPressure);
            sunsetText = detailView.findViewById(R.id.tvSunset);
            moonPhaseText = detailView.findViewById(R.id.tv_moon_phases);
            weatherIcon = detailView.findViewById(R.id.ivWeatherHome);
            moonPhaseIcon = detailView.findViewById(R.id.iv_moon_phases);
            detailCloseIcon = detailView.findViewById(R.id.iv_close_dialog);
        }
        try {
            // Detaches the cached view from a previous dialog's container before it is reused.
            if (detailView.getParent() != null) {
                ((ViewGroup) detailView.getParent()).removeAllViews();
            }
            int icon = WeatherUtils.getWeatherIcon(currently.getIcon());
            if (currently.getSummary().contains("Humid")) {
                icon = R.drawable.humidity;
            }
            // Cloud cover and humidity are fractions scaled to percent and rounded: 0.756 becomes
            // "76%".
            cloudCoverText.setText(String.valueOf(Math.round(currently.getCloudCover() * 100.0)) + "%");
            weatherIcon.setImageResource(icon);
            humidityText.setText(String.valueOf(Math.round(currently.getHumidity() * 100.0)) + "%");
            // Dew point and feels-like temperature follow the same Fahrenheit rule, without any
            // unit letter or padding.
            if (isFahrenheit(context)) {
                dewPointText.setText(String.valueOf(Math.round(currently.getDewPoint())));
                apparentTemperatureText.setText(String.valueOf(Math.round(currently.getApparentTemperature())));
            } else {
                dewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
                apparentTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature()))));
            }
            // The pattern gives at least one integer digit and up to six decimals, with trailing
            // zeros dropped: 2.0 shows "2" and 0.25 shows "0.25".
            DecimalFormat weatherDecimalFormat = new DecimalFormat("#0.######");
            // Millimetres is the default. Any other stored value shows the model intensity
            // unconverted, labelled in inches.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                precipitationText.setText(String.valueOf(weatherDecimalFormat.format(WeatherUtils.inchToMillimeter(currently.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                precipitationText.setText(weatherDecimalFormat.format(currently.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }
            // The default is mbar. hPa and the mbar fallback both show the rounded model pressure
            // unconverted and differ only in their unit label.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                pressureText.setText(String.valueOf(Math.round(WeatherUtils.convertToMmHg(currently.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                pressureText.setText(String.valueOf(Math.round(WeatherUtils.convertToInHg(currently.getPressure()))) + " " + context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                pressureText.setText(String.valueOf(Math.round((currently.getPressure()))) + " " + context.getString(R.string.unit_hPa));
            } else {
                pressureText.setText(String.valueOf(Math.round((currently.getPressure()))) + " " + context.getString(R.string.unit_mbar));
            }
            // The number shown is truncated (6.8 shows 6), while the level text is computed from
            // the unrounded value.
            int uvIntensity = (int) currently.getUvIndex();
            String uvLevel = WeatherUtils.getUvIndexLevel(context, (currently.getUvIndex()));
            uvIndexText.setText(uvIntensity + " (" + uvLevel + ")");
            // Same "(type) NN%" format and fallback to 0 as in the current-conditions dialog.
            StringBuilder precipProbability = new StringBuilder();
            precipProbability.append('(');
            precipProbability.append(WeatherUtils.getPrecipTypeText(context, currently.getPrecipType()));
            precipProbability.append(')');
            try {
                precipProbability.append(' ');
                precipProbability.append((int) (100
                        * Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability())));
            } catch (NumberFormatException e) {
                precipProbability.append(" 0");
            }
            precipProbability.append("%");
            chanceOfRainText.setText(precipProbability.toString().trim());

            // Index 0 of the daily list supplies both times, so an empty list throws and is caught
            // below. The times are in seconds and are multiplied by the long 1000L to get
            // milliseconds.
            if (!is12HourClock(context)) {
                sunriseText.setText(DateFormatter.formatLocalizedDate(context, (weatherEntity.getDaily().getData().get(0).getSunriseTime()) * 1000L, offset, "HH:mm"));
                sunsetText.setText(DateFormatter.formatLocalizedDate(context, (weatherEntity.getDaily().getData().get(0).getSunsetTime()) * 1000L, offset, "HH:mm"));
            } else {
                sunriseText.setText(DateFormatter.formatLocalizedDate(context, (weatherEntity.getDaily().getData().get(0).getSunriseTime()) * 1000L, offset, "hh:mm a"));
                sunsetText.setText(DateFormatter.formatLocalizedDate(context, (weatherEntity.getDaily().getData().get(0).getSunsetTime()) * 1000L, offset, "hh:mm a"));
            }

            // The moon phase arrives as a string and is parsed twice, once for the name and once
            // for the icon; a non-numeric value throws NumberFormatException, which the outer
            // catch absorbs.
            moonPhaseText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()), context));
            moonPhaseIcon.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));
            // As with the first dialog, a new Dialog wraps the shared view and is sized after
            // show.
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(detailView);
            dialog.show();
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(layoutParams);
            // The listener is replaced on each call, so it always closes the latest dialog.
            detailCloseIcon.setOnClickListener((View v) -> {
                try {
                    dialog.dismiss();

                } catch (Exception e) {
                    DebugLog.loge(e);
                }

            });
        } catch (Exception e) {
            // Any failure above is only logged; if it happens before show, no dialog appears.
            DebugLog.loge(e);
        }
    }

    /**
     * Package-private views of the forecast-entry dialog, shared by its day and hour modes.
     */
    TextView itemTemperatureUnitText;
    TextView itemSummaryText;
    TextView itemTimeText;
    TextView itemDateText;
    TextView itemHumidityText;
    TextView itemChanceOfRainText;
    TextView itemPrecipitationText;
    TextView itemWindSpeedText;
    TextView itemApparentTemperatureText;
    TextView itemDewPointText;
    TextView itemCloudCoverText;
    TextView itemPressureText;
    TextView itemTemperatureText;
    TextView itemMinTemperatureText;
    TextView itemMaxTemperatureText;
    TextView itemWindDirectionText;
    TextView itemOzoneText;
    TextView itemDayText;
    TextView itemUvIndexText;
    TextView itemMoonPhaseText;
    ImageView itemWeatherIcon;
    LinearLayout itemTemperatureLayout, itemMinMaxTemperatureLayout;
    View itemCloseIcon;
    /**
     * Inflated once in showHourlyDetailDialog and then reused for both day and hour entries.
     */
    private View hourlyView;

    /**
     * Shows one forecast entry, either a day when dataDay is non-null or an hour otherwise.
     * timeZoneId is read only for a day, and lunarPhase only for an hour. Unlike the other two
     * methods, this one has no surrounding try, so parse errors and nulls reach the caller.
     */
    public void showHourlyDetailDialog(Context context, DataDay dataDay, DataHour dataHour, int offset, String timeZoneId, String lunarPhase) {
        if (hourlyView == null) {
            // This view also keeps the Context of its first inflation.
            hourlyView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail_item, null);
            itemSummaryText = hourlyView.findViewById(R.id.tv_summary_item);
            itemTimeText = hourlyView.findViewById(R.id.tvTimeHour);
            itemDateText = hourlyView.findViewById(R.id.tvDateHourly);
            itemHumidityText = hourlyView.findViewById(R.id.tvHumidity);
            itemChanceOfRainText = hourlyView.findViewById(R.id.tv_chance_of_rain);
            itemPrecipitationText = hourlyView.findViewById(R.id.tvPrecipitation);
            itemWindSpeedText = hourlyView.findViewById(R.id.tvWidSpeed);
            itemApparentTemperatureText = hourlyView.findViewById(R.id.tvWillChill);
            itemDewPointText = hourlyView.findViewById(R.id.tvDewPoint);
            itemCloudCoverText = hourlyView.findViewById(R.id.tvCloudCover);
            itemPressureText = hourlyView.findViewById(R.id.tvPressure);
            itemWeatherIcon = hourlyView.findViewById(R.id.ivWeather);
            itemTemperatureText = hourlyView.findViewById(R.id.tvTemperature);
            itemMinTemperatureText = hourlyView.findViewById(R.id.tvMinTemperature);
            itemMaxTemperatureText = hourlyView.findViewById(R.id.tvMaxTemperature);
            itemWindDirectionText = hourlyView.findViewById(R.id.tvWindDrect);
            itemDayText = hourlyView.findViewById(R.id.tvDay);
            itemTemperatureUnitText = hourlyView.findViewById(R.id.tvTypeTemperature);
            itemTemperatureLayout = hourlyView.findViewById(R.id.llTemperature);
            itemMinMaxTemperatureLayout = hourlyView.findViewById(R.id.llMinMaxTemperature);
            itemOzoneText = hourlyView.findViewById(R.id.tv_ozone);
            itemUvIndexText = hourlyView.findViewById(R.id.tv_uv_index);
            itemMoonPhaseText = hourlyView.findViewById(R.id.tv_moon_phases);
            itemCloseIcon = hourlyView.findViewById(R.id.iv_close_dialog);
        }

        // Stays the shown icon only when both dataDay and dataHour are null. In that case no text
        // is refreshed, and the reused views keep whatever the previous call wrote.
        int weatherIcon = R.drawable.ic_cloudy_max;
        // Allows up to five decimals here, one fewer than the detail dialog.
        DecimalFormat weatherDecimalFormat = new DecimalFormat("#0.#####");
        // dataDay wins when both entries are passed.
        if (dataDay != null) {
            itemDayText.setVisibility(View.VISIBLE);
            // Day mode hides the single-temperature row and shows min/max. The hour branch
            // reverses each toggle, which is needed because the same view serves both modes.
            itemTemperatureLayout.setVisibility(View.GONE);
            itemMinMaxTemperatureLayout.setVisibility(View.VISIBLE);
            if (isFahrenheit(context)) {
                // For a day, the feels-like field shows the day's maximum apparent temperature.
                itemApparentTemperatureText.setText(String.valueOf(Math.round(dataDay.getApparentTemperatureMax())));
                itemDewPointText.setText(String.valueOf(Math.round(dataDay.getDewPoint())));
                itemMaxTemperatureText.setText(String.valueOf(Math.round(dataDay.getTemperatureMax())));
                itemMinTemperatureText.setText(String.valueOf(Math.round(dataDay.getTemperatureMin())));
            } else {
                itemApparentTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getApparentTemperatureMax()))));
                itemDewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getDewPoint()))));
                itemMaxTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMax()))));
                itemMinTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMin()))));
            }

            // Same precipitation rule as the detail dialog: mm by default, and the raw model value
            // labelled in inches otherwise.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                itemPrecipitationText.setText(String.valueOf(weatherDecimalFormat.format(WeatherUtils.inchToMillimeter(dataDay.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                itemPrecipitationText.setText(weatherDecimalFormat.format(dataDay.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }
            // Same pressure selection as elsewhere: mmHg and inHg are converted, while hPa and the
            // mbar fallback show the raw value.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.convertToMmHg(dataDay.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.convertToInHg(dataDay.getPressure()))) + " " + context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                itemPressureText.setText(String.valueOf(Math.round((dataDay.getPressure()))) + " " + context.getString(R.string.unit_hPa));
            } else {
                itemPressureText.setText(String.valueOf(Math.round((dataDay.getPressure()))) + " " + context.getString(R.string.unit_mbar));
            }
            // Same wind unit chain as the current dialog, with the unconverted speed and mile
            // label as the fallback.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                itemWindSpeedText.setText(Math.round((WeatherUtils.convertToKmh(dataDay.getWindSpeed()))) + " " + context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                itemWindSpeedText.setText(Math.round((WeatherUtils.convertToMs(dataDay.getWindSpeed()))) + " " + context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                itemWindSpeedText.setText(Math.round((WeatherUtils.convertToKnot(dataDay.getWindSpeed()))) + " " + context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                itemWindSpeedText.setText(Math.round((WeatherUtils.convertToFts(dataDay.getWindSpeed()))) + " " + context.getString(R.string.distance_fts));
            } else {
                itemWindSpeedText.setText(Math.round((dataDay.getWindSpeed())) + " " + context.getString(R.string.distance_mi));
            }
            // Truncated number, with the level computed from the full value.
            int uvIntensity = (int) dataDay.getUvIndex();
            String uvLevel = WeatherUtils.getUvIndexLevel(context, (dataDay.getUvIndex()));
            itemUvIndexText.setText(uvIntensity + " (" + uvLevel + ")");
            // This dialog puts a space before the percent sign: 0.4 gives "40 %".
            itemCloudCoverText.setText(Math.round((dataDay.getCloudCover() * 100.0)) + " %");
            // The item time is formatted in timeZoneId to build the date label.
            String dayDate = WeatherUtils.formatDayDate(dataDay.getTime(), timeZoneId, context);
            itemSummaryText.setText(WeatherUtils.translateSummary(dataDay.getSummary(), (context)));
            // The day label is cleared, so in day mode the view is visible but empty.
            itemDayText.setText("");
            itemDateText.setText(dayDate);
            // Unlike the hour branch, the time pattern here comes from WeatherUtils.getTimeFormat
            // rather than is12HourClock.
            itemTimeText.setText(DateFormatter.formatLocalizedDate(context, (dataDay.getTime()) * 1000L, offset, WeatherUtils.getTimeFormat(context)));
            itemHumidityText.setText(String.valueOf(Math.round((dataDay.getHumidity() * 100.0))) + " %");
            // The single temperature text is hidden as well as its row; the hour branch sets it
            // visible again.
            itemTemperatureText.setVisibility(View.GONE);
            itemWindDirectionText.setText(WeatherUtils.getWindDirection(dataDay.getWindBearing(), context));
            // The day's own moon phase string is parsed here; a non-numeric value throws out of
            // this method.
            itemMoonPhaseText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(dataDay.getMoonPhase()), context));
            // Same "(type) NN%" construction, with null or non-numeric probability shown as 0.
            StringBuilder precipProbability = new StringBuilder();
            precipProbability.append('(');
            precipProbability.append(WeatherUtils.getPrecipTypeText(context, dataDay.getPrecipType()));
            precipProbability.append(')');
            try {
                precipProbability.append(' ');
                precipProbability.append((int) (100
                        * Float.parseFloat(dataDay.getPrecipProbability() == null ? "0" : dataDay.getPrecipProbability())));
            } catch (NumberFormatException e) {
                precipProbability.append(" 0");
            }
            precipProbability.append("%");
            itemChanceOfRainText.setText(precipProbability.toString().trim());
            // Ozone is concatenated as the model value followed by the Dobson unit string.
            itemOzoneText.setText(dataDay.getOzone() + " " + context.getString(R.string.unit_dobson));
            // The humidity override follows the same "Humid" substring rule as the other dialogs.
            weatherIcon = WeatherUtils.getWeatherIcon(dataDay.getIcon());
            if (dataDay.getSummary().contains("Humid")) {
                weatherIcon = R.drawable.humidity;
            }
        } else if (dataHour != null) {
            itemDayText.setVisibility(View.GONE);
            itemTemperatureLayout.setVisibility(View.VISIBLE);
            itemTemperatureText.setVisibility(View.VISIBLE);
            itemMinMaxTemperatureLayout.setVisibility(View.GONE);
            if (isFahrenheit(context)) {
                itemDewPointText.setText(String.valueOf(Math.round(dataHour.getDewPoint())));
                itemApparentTemperatureText.setText(String.valueOf(Math.round(dataHour.getApparentTemperature())));
                itemTemperatureText.setText(String.valueOf(Math.round(dataHour.getTemperature())));
                itemTemperatureUnitText.setText("F");
            } else {
                itemDewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataHour.getDewPoint()))));
                itemApparentTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataHour.getApparentTemperature()))));
                itemTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataHour.getTemperature()))));
                itemTemperatureUnitText.setText("C");
            }
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.convertToMmHg(dataHour.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.convertToInHg(dataHour.getPressure()))) + " " + context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(dataHour.getPressure())) + " " + context.getString(R.string.unit_hPa));
            } else {
                itemPressureText.setText(String.valueOf(Math.round(dataHour.getPressure())) + " " + context.getString(R.string.unit_mbar));
            }
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                itemPrecipitationText.setText(String.valueOf(weatherDecimalFormat.format(WeatherUtils.inchToMillimeter(dataHour.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                itemPrecipitationText.setText(weatherDecimalFormat.format(dataHour.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                itemWindSpeedText.setText(Math.round((WeatherUtils.convertToKmh(dataHour.getWindSpeed()))) + " " + context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                itemWindSpeedText.setText(Math.round((WeatherUtils.convertToMs(dataHour.getWindSpeed()))) + " " + context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                itemWindSpeedText.setText(Math.round((WeatherUtils.convertToKnot(dataHour.getWindSpeed()))) + " " + context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                itemWindSpeedText.setText(Math.round((WeatherUtils.convertToFts(dataHour.getWindSpeed()))) + " " + context.getString(R.string.distance_fts));
            } else {
                itemWindSpeedText.setText(Math.round((dataHour.getWindSpeed())) + " " + context.getString(R.string.distance_mi));
            }
            int uvIntensity = (int) dataHour.getUvIndex();
            String uvLevel = WeatherUtils.getUvIndexLevel(context, (dataHour.getUvIndex()));
            itemUvIndexText.setText(uvIntensity + " (" + uvLevel + ")");
            // Seconds become milliseconds, then the time is formatted with the 24-hour or 12-hour
            // pattern and shifted by offset.
            if (!is12HourClock(context)) {
                itemTimeText.setText(DateFormatter.formatLocalizedDate(context, (dataHour.getTime()) * 1000L, offset, "HH:mm"));
            } else {
                itemTimeText.setText(DateFormatter.formatLocalizedDate(context, (dataHour.getTime()) * 1000L, offset, "hh:mm a"));
            }
            itemSummaryText.setText(WeatherUtils.translateSummary(dataHour.getSummary(), (context)));
            // The date comes from the same timestamp and offset, through the system date format.
            itemDateText.setText(DateFormatter.formatSystemDate(context, (dataHour.getTime()) * 1000L, offset));
            itemCloudCoverText.setText(String.valueOf(Math.round((dataHour.getCloudCover() * 100.0))) + " %");
            itemHumidityText.setText(String.valueOf(Math.round((dataHour.getHumidity() * 100.0)) + " %"));
            itemWindDirectionText.setText(WeatherUtils.getWindDirection(dataHour.getWindBearing(), context));
            // Hours carry no moon phase of their own, so the caller's lunarPhase string is parsed.
            // A null throws NullPointerException and non-numeric text throws
            // NumberFormatException, and neither is caught here.
            itemMoonPhaseText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(lunarPhase), context));
            StringBuilder precipProbability = new StringBuilder();
            precipProbability.append('(');
            precipProbability.append(WeatherUtils.getPrecipTypeText(context, dataHour.getPrecipType()));
            precipProbability.append(')');
            try {
                precipProbability.append(' ');
                precipProbability.append((int) (100
                        * Float.parseFloat(dataHour.getPrecipProbability() == null ? "0" : dataHour.getPrecipProbability())));
            } catch (NumberFormatException e) {
                precipProbability.append(" 0");
            }
            precipProbability.append("%");
            itemChanceOfRainText.setText(precipProbability.toString().trim());
            // Same ozone format as the day branch.
            itemOzoneText.setText(dataHour.getOzone() + " " + context.getString(R.string.unit_dobson));
            weatherIcon = WeatherUtils.getWeatherIcon(dataHour.getIcon());
            if (dataHour.getSummary().contains("Humid")) {
                weatherIcon = R.drawable.humidity;
            }
        }

        // Set after both branches so that every path, including the both-null one, assigns an
        // icon.
        itemWeatherIcon.setImageResource(weatherIcon);

        // Frees the cached view from an earlier dialog before it is attached again.
        if (hourlyView.getParent() != null) {
            ((ViewGroup) hourlyView.getParent()).removeAllViews();
        }
        // A new dialog on each call, sized after show to full width and content height, centred.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(hourlyView);
        dialog.show();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
        // The listener goes through dismissDialog and captures this call's dialog, replacing any
        // earlier listener.
        itemCloseIcon.setOnClickListener(view -> dismissDialog(dialog, view));
    }

    /**
     * Dismisses the given dialog and logs any exception instead of letting it reach the click
     * handler.
     */
    private static void dismissDialog(Dialog dialog, View view) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * True only when the stored string parses as "true", ignoring case. A missing or any other
     * value gives false, so Celsius is the default.
     */
    public boolean isFahrenheit(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    /**
     * Same parsing as isFahrenheit: anything but "true" means the 24-hour pattern is used.
     */
    public boolean is12HourClock(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }
}
