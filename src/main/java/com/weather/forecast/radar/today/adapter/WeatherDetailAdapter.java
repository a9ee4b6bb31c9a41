/*
 * Binds a list of weather forecasts to rows in a list view, showing either hourly or daily entries
 * depending on a forecast type string given at construction. getCount, getItem and getView all
 * choose between the hourly and daily lists by comparing that string with AppState.dayFragmentTag
 * or AppState.hourFragmentTag. getView fills cached row views with rounded temperatures,
 * unit-converted precipitation, wind, pressure, UV, ozone and moon phase text. After each bind, a
 * check is posted that reveals a per-row details link when any value label is ellipsized. Tapping
 * that link opens a shared detail dialog helper for the tapped entry.
 */
package com.weather.forecast.radar.today.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utility.SharedPreference;
import com.weather.forecast.radar.today.fragments.WeatherDetailDialogs;
import com.weather.forecast.radar.today.helpers.DateFormatter;
import com.weather.forecast.radar.today.helpers.LocaleWrapper;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.models.Precipitation;
import com.weather.forecast.radar.today.models.weather.DataDay;
import com.weather.forecast.radar.today.models.weather.DataHour;
import com.weather.forecast.radar.today.weather.AppState;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Serves one of two parallel lists, so only the list matching forecastType needs to hold elements;
 * the other is never indexed in that mode.
 */
public class WeatherDetailAdapter extends BaseAdapter {

    /**
     * Used for string resources, the layout inflater, the shared preference lookup and the detail
     * dialog.
     */
    private Context context;
    /**
     * Elements are cast to DataHour when forecastType is the hour tag, so every element must be of
     * that type in that mode.
     */
    private ArrayList<Object> hourlyItems;
    /**
     * Elements are cast to DataDay in day mode, so every element must be of that type then.
     */
    private ArrayList<Object> dailyItems;
    /**
     * Created on the first tap of a details link and reused for later taps.
     */
    private WeatherDetailDialogs detailFragment;
    /**
     * Offset passed to DateFormatter for every rendered and dialog timestamp.
     */
    private int timeOffset = 0;
    /**
     * Moon phase used for hourly rows and passed to the dialog; it must stay a string that
     * Double.parseDouble accepts, and "0" is used until setMoonPhase is called.
     */
    private String moonPhase = "0";
    /**
     * Zone name used only by WeatherUtils.formatDayDate for daily rows and passed on to the
     * dialog.
     */
    private String timeZone = "";
    /**
     * Compared against AppState tags to choose hourly or daily behaviour throughout the adapter.
     */
    private String forecastType = "";
    /**
     * useFahrenheit keeps raw values; otherwise they pass through fahrenheitToCelsius.
     * use12HourClock selects "hh:mm a" over "HH:mm" for hourly times.
     */
    private boolean useFahrenheit, use12HourClock;

    public WeatherDetailAdapter(Context context, ArrayList<Object> hourlyItems, ArrayList<Object> dailyItems, String timezone, int timeOffset, String forecastType, boolean useFahrenheit, boolean use12HourClock) {
        this.context = context;
        this.hourlyItems = hourlyItems;
        this.dailyItems = dailyItems;
        this.timeOffset = timeOffset;
        this.timeZone = timezone;
        this.forecastType = forecastType;
        this.useFahrenheit = useFahrenheit;
        this.use12HourClock = use12HourClock;
    }

    /**
     * Affects only hourly rows and dialogs, because daily rows read the phase from each DataDay.
     */
    public void setMoonPhase(String moonPhase) {
        this.moonPhase = moonPhase;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        // Any forecastType other than the day tag counts hourly items, including an unrecognised
        // value.
        if (forecastType.equals(AppState.dayFragmentTag)) {
            return dailyItems.size();
        }
        return hourlyItems.size();
    }

    @Override
    public Object getItem(int i) {
        // Uses the same list choice as getCount, so an index valid for the count is valid here.
        if (forecastType.equals(AppState.dayFragmentTag)) {
            return dailyItems.get(i);
        }
        return hourlyItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;
        int icon = R.drawable.ic_cloudy_max;
        if (getItemViewType(position) == 1) {

            if (rowView == null) {
                viewHolder = new ViewHolder();

            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }
            viewHolder.background.setBackgroundDrawable(null);
            refreshDetailVisibility(viewHolder);
            return rowView;
        }

        // A fresh row is inflated and its views are looked up once, then cached in a ViewHolder
        // stored as the row's tag. Recycled rows reuse that holder and skip every findViewById
        // call.
        if (rowView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.item_list_details_wethear, parent, false);
            viewHolder.timeHour = rowView.findViewById(R.id.tvTimeHour);
            viewHolder.dateHourly = rowView.findViewById(R.id.tvDateHourly);
            viewHolder.humidity = rowView.findViewById(R.id.tvHumidity);
            viewHolder.chanceOfRain = rowView.findViewById(R.id.tv_chance_of_rain);
            viewHolder.precipitation = rowView.findViewById(R.id.tvPrecipitation);
            viewHolder.windSpeed = rowView.findViewById(R.id.tvWidSpeed);
            viewHolder.windChill = rowView.findViewById(R.id.tvWillChill);
            viewHolder.dewPoint = rowView.findViewById(R.id.tvDewPoint);
            viewHolder.cloudCover = rowView.findViewById(R.id.tvCloudCover);
            viewHolder.ozone = rowView.findViewById(R.id.tv_ozone);
            viewHolder.pressure = rowView.findViewById(R.id.tvPressure);
            viewHolder.weatherIcon = rowView.findViewById(R.id.ivWeather);
            viewHolder.temperature = rowView.findViewById(R.id.tvTemperature);
            viewHolder.minTemperature = rowView.findViewById(R.id.tvMinTemperature);
            viewHolder.maxTemperature = rowView.findViewById(R.id.tvMaxTemperature);
            viewHolder.windDirection = rowView.findViewById(R.id.tvWindDrect);
            viewHolder.day = rowView.findViewById(R.id.tvDay);
            viewHolder.summary = rowView.findViewById(R.id.tv_summary_item);
            viewHolder.typeTemperature = rowView.findViewById(R.id.tvTypeTemperature);
            viewHolder.temperatureLayout = rowView.findViewById(R.id.llTemperature);
            viewHolder.minMaxTemperatureLayout = rowView.findViewById(R.id.llMinMaxTemperature);
            viewHolder.uvIndex = rowView.findViewById(R.id.tv_uv_index);
            viewHolder.moonPhases = rowView.findViewById(R.id.tv_moon_phases);
            viewHolder.backgroundImage = rowView.findViewById(R.id.img_background);
            viewHolder.blurImage = rowView.findViewById(R.id.img_blur);
            viewHolder.detailLayout = rowView.findViewById(R.id.ll_detail_weather_item);
            viewHolder.detailText = rowView.findViewById(R.id.tv_detail_weather_item);

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        // Recycled rows may still show state from a previous bind, so the blur view and details
        // link are hidden and the date label is made visible before new values are applied.
        viewHolder.blurImage.setVisibility(View.GONE);
        viewHolder.detailLayout.setVisibility(View.GONE);
        viewHolder.dateHourly.setVisibility(View.VISIBLE);

        // Prints at most three decimals and at least one integer digit: 0.25 gives "0.25", 1.0
        // gives "1", 0.12345 gives "0.123".
        DecimalFormat df = new DecimalFormat("#0.###");
        // The listener is replaced on every bind, so a recycled row opens the dialog for its
        // current position rather than the one it was first created for.
        viewHolder.detailText.setOnClickListener(view -> showDetails(position, view));

        // The three labels are built as a resource prefix plus a space, with each mode appending
        // its value later. They are trimmed when written, so an empty appended value leaves no
        // trailing space.
        StringBuilder windDirection = new StringBuilder();
        windDirection.append(context.getString(R.string.details_weather_wind_direct));
        windDirection.append(" ");

        StringBuilder chanceOfRain = new StringBuilder();
        chanceOfRain.append(context.getString(R.string.lbl_rain_probability));
        chanceOfRain.append(" ");

        StringBuilder moonPhases = new StringBuilder();
        moonPhases.append(context.getString(R.string.lbl_moon_phases));
        moonPhases.append(" ");

        // The summary label is shown only when the resource locale's language starts with "en" or
        // "vi"; in other locales it is hidden, although its text is still set.
        if (!LocaleWrapper.getLocale(context.getResources()).getLanguage().startsWith("en") && !LocaleWrapper.getLocale(context.getResources()).getLanguage().startsWith("vi")) {
            viewHolder.summary.setVisibility(View.GONE);
        } else {
            viewHolder.summary.setVisibility(View.VISIBLE);
        }

        if (forecastType.equals(AppState.hourFragmentTag)) {
            // Hour mode shows the single-temperature layout and hides the day label and min/max
            // layout.
            DataHour forecast = (DataHour) hourlyItems.get(position);
            viewHolder.day.setVisibility(View.GONE);
            viewHolder.temperatureLayout.setVisibility(View.VISIBLE);
            viewHolder.minMaxTemperatureLayout.setVisibility(View.GONE);
            chanceOfRain.append("(").append(WeatherUtils.getPrecipTypeText(context, forecast.getPrecipType())).append(")");
            try {
                // A null probability is read as "0", and an unparseable one is caught and shown as
                // 0. For example, "0.5" becomes 0.5 × 100 = 50, giving the label, then "(type)
                // 50%".
                chanceOfRain.append(" ").append((int) (Float.parseFloat(forecast.getPrecipProbability() == null ? "0" : forecast.getPrecipProbability()) * 100));
            } catch (NumberFormatException nf) {
                chanceOfRain.append(" 0");
            }
            chanceOfRain.append("%");
            viewHolder.summary.setText(WeatherUtils.translateSummary(forecast.getSummary(), context));

            // Source temperatures are treated as Fahrenheit. Math.round then gives a whole number,
            // so 71.6 shows as "72" with unit "F".
            if (useFahrenheit) {
                viewHolder.dewPoint.setText(String.valueOf((long) Math.round(forecast.getDewPoint())));
                viewHolder.temperature.setText(String.valueOf((long) Math.round(forecast.getTemperature())));
                viewHolder.typeTemperature.setText("F");
                viewHolder.windChill.setText(String.valueOf((long) Math.round(forecast.getApparentTemperature())));
            } else {
                viewHolder.dewPoint.setText(String.valueOf((long) Math.round(WeatherUtils.fahrenheitToCelsius(forecast.getDewPoint()))));
                viewHolder.temperature.setText(String.valueOf((long) Math.round(WeatherUtils.fahrenheitToCelsius(forecast.getTemperature()))));
                viewHolder.typeTemperature.setText("C");
                viewHolder.windChill.setText(String.valueOf((long) Math.round(WeatherUtils.fahrenheitToCelsius(forecast.getApparentTemperature()))));
            }


            // Millimetres are used when the stored PRECIPITATION_UNIT equals the mm name or is
            // unset, because mm is also the default. The intensity is treated as inches and
            // converted only on this path.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                viewHolder.precipitation.setText(df.format(WeatherUtils.inchToMillimeter(forecast.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm));
            } else {
                viewHolder.precipitation.setText(df.format(forecast.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }

            String speed = context.getString(R.string.details_weather_wind_speed);
            String windSpeed = WeatherUtils.formatWindSpeed(context, forecast.getWindSpeed());
            viewHolder.windSpeed.setText(speed + " " + windSpeed);

            viewHolder.pressure.setText(WeatherUtils.formatPressure(context, forecast.getPressure()));
            // The cast truncates the index for display, while the level text is looked up from the
            // unrounded value: 5.8 shows as "5 (level for 5.8)".
            int uvIndex = (int) forecast.getUvIndex();
            String uvMessage = WeatherUtils.getUvIndexLevel(context, forecast.getUvIndex());
            viewHolder.uvIndex.setText(uvIndex + " (" + uvMessage + ")");
            if (!use12HourClock) {
                // Timestamps are in seconds. The 1000L factor keeps the product in long arithmetic
                // when converting to milliseconds.
                viewHolder.timeHour.setText(DateFormatter.formatLocalizedDate(context, forecast.getTime() * 1000L, timeOffset, "HH:mm"));
            } else {
                viewHolder.timeHour.setText(DateFormatter.formatLocalizedDate(context, forecast.getTime() * 1000L, timeOffset, "hh:mm a"));
            }

            viewHolder.dateHourly.setText(DateFormatter.formatSystemDate(context, forecast.getTime() * 1000L, timeOffset));
            // Fractions become percentages: a cloud cover of 0.42 rounds to 42 and shows "42 %".
            // Humidity uses the same scaling.
            viewHolder.cloudCover.setText(Math.round(forecast.getCloudCover() * 100.0) + " %");
            viewHolder.humidity.setText(Math.round(forecast.getHumidity() * 100.0) + " %");
            viewHolder.ozone.setText(forecast.getOzone() + " " + context.getString(R.string.unit_dobson));
            icon = WeatherUtils.getWeatherIcon(forecast.getSummary(), forecast.getIcon(), true);
            windDirection.append(WeatherUtils.getWindDirection(forecast.getWindBearing(), context));
            // This line throws if moonPhase is not numeric, because the adapter-level phase is
            // parsed on every hourly bind.
            moonPhases.append(WeatherUtils.getMoonPhaseName(Double.parseDouble(moonPhase), context));
        }

        if (forecastType.equals(AppState.dayFragmentTag)) {
            // Day mode swaps the layouts: min/max temperatures are shown, and both the
            // single-temperature layout and temperature label are hidden.
            DataDay forecast = (DataDay) dailyItems.get(position);
            viewHolder.day.setVisibility(View.VISIBLE);
            viewHolder.temperatureLayout.setVisibility(View.GONE);
            viewHolder.minMaxTemperatureLayout.setVisibility(View.VISIBLE);
            chanceOfRain.append("(").append(WeatherUtils.getPrecipTypeText(context, forecast.getPrecipType())).append(")");
            try {
                chanceOfRain.append(" ").append((int) (Float.parseFloat(forecast.getPrecipProbability() == null ? "0" : forecast.getPrecipProbability()) * 100));
            } catch (NumberFormatException nf) {
                chanceOfRain.append(" 0");
            }
            chanceOfRain.append("%");
            viewHolder.summary.setText(WeatherUtils.translateSummary(forecast.getSummary(), context));
            if (useFahrenheit) {
                // Daily rows put the maximum apparent temperature in the wind chill field, using
                // the same Fahrenheit or Celsius handling as the hourly branch.
                viewHolder.windChill.setText(String.valueOf((long) Math.round(forecast.getApparentTemperatureMax())));
                viewHolder.dewPoint.setText(String.valueOf((long) Math.round(forecast.getDewPoint())));
                viewHolder.maxTemperature.setText(String.valueOf((long) Math.round(forecast.getTemperatureMax())));
                viewHolder.minTemperature.setText(String.valueOf((long) Math.round(forecast.getTemperatureMin())));
            } else {
                viewHolder.windChill.setText(String.valueOf((long) Math.round(WeatherUtils.fahrenheitToCelsius(forecast.getApparentTemperatureMax()))));
                viewHolder.dewPoint.setText(String.valueOf((long) Math.round(WeatherUtils.fahrenheitToCelsius(forecast.getDewPoint()))));
                viewHolder.maxTemperature.setText(String.valueOf((long) Math.round(WeatherUtils.fahrenheitToCelsius(forecast.getTemperatureMax()))));
                viewHolder.minTemperature.setText(String.valueOf((long) Math.round(WeatherUtils.fahrenheitToCelsius(forecast.getTemperatureMin()))));
            }

            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                viewHolder.precipitation.setText(df.format(WeatherUtils.inchToMillimeter(forecast.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm));
            } else {
                viewHolder.precipitation.setText(df.format(forecast.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }

            String speed = context.getString(R.string.details_weather_wind_speed);
            String windSpeed = WeatherUtils.formatWindSpeed(context, forecast.getWindSpeed());
            viewHolder.windSpeed.setText(speed + " " + windSpeed);
            viewHolder.pressure.setText(WeatherUtils.formatPressure(context, forecast.getPressure()));
            int uvIndex = (int) forecast.getUvIndex();
            String uvMessage = WeatherUtils.getUvIndexLevel(context, forecast.getUvIndex());
            viewHolder.uvIndex.setText(uvIndex + " (" + uvMessage + ")");
            viewHolder.cloudCover.setText(Math.round(forecast.getCloudCover() * 100.0) + " %");
            // In daily rows, the time label holds the system-formatted date from the offset, and
            // the date label holds the zone-based day text. The day label is cleared.
            String time = WeatherUtils.formatDayDate(forecast.getTime(), timeZone, context);
            viewHolder.day.setText("");
            viewHolder.dateHourly.setText(time);
            viewHolder.timeHour.setText(DateFormatter.formatSystemDate(context, forecast.getTime() * 1000L, timeOffset));
            viewHolder.humidity.setText(Math.round(forecast.getHumidity() * 100.0) + " %");
            viewHolder.temperature.setVisibility(View.GONE);

            viewHolder.ozone.setText(forecast.getOzone() + " " + context.getString(R.string.unit_dobson));
            icon = WeatherUtils.getWeatherIcon(forecast.getSummary(), forecast.getIcon(), true);
            windDirection.append(WeatherUtils.getWindDirection(forecast.getWindBearing(), context));
            // Each daily entry supplies its own phase string, so the adapter-level moonPhase is
            // not used here.
            moonPhases.append(WeatherUtils.getMoonPhaseName(Double.parseDouble(forecast.getMoonPhase()), context));
        }

        // The icon stays the cloudy default unless a mode branch picked one from the summary and
        // icon code.
        viewHolder.weatherIcon.setImageResource(icon);
        viewHolder.windDirection.setText(windDirection.toString().trim());
        viewHolder.chanceOfRain.setText(chanceOfRain.toString().trim());
        viewHolder.moonPhases.setText(moonPhases.toString().trim());

        // Called last so the ellipsis check sees the text just set on this row.
        refreshDetailVisibility(viewHolder);

        return rowView;
    }

    /**
     * Exactly one of the two forecasts is non-null when forecastType matches a tag, which tells
     * the dialog which kind of entry to show; otherwise both are null.
     */
    private void showDetails(int position, View view) {
        DataDay dailyForecast = null;
        DataHour hourlyForecast = null;
        if (detailFragment == null) {
            detailFragment = new WeatherDetailDialogs();
        }

        if (forecastType.equals(AppState.hourFragmentTag)) {
            hourlyForecast = (DataHour) hourlyItems.get(position);
        } else if (forecastType.equals(AppState.dayFragmentTag)) {
            dailyForecast = (DataDay) dailyItems.get(position);
        }
        detailFragment.showHourlyDetailDialog(context, dailyForecast, hourlyForecast, timeOffset, timeZone, moonPhase);
    }

    /**
     * Caches the row's child views, so rebinding a recycled row avoids repeated lookups; the
     * holder is stored as the row's tag.
     */
    public class ViewHolder {
        ViewGroup background;
        TextView timeHour;
        TextView dateHourly;
        TextView humidity;
        TextView chanceOfRain;
        TextView precipitation;
        TextView windSpeed;
        TextView windChill;
        TextView dewPoint;
        TextView cloudCover;
        TextView ozone;
        TextView pressure;
        ImageView weatherIcon;
        TextView temperature;
        TextView minTemperature;
        TextView maxTemperature;
        TextView windDirection;
        TextView day;
        TextView summary;
        TextView typeTemperature;
        LinearLayout temperatureLayout;
        LinearLayout minMaxTemperatureLayout;
        TextView uvIndex;
        TextView moonPhases;
        View detailLayout;
        ImageView backgroundImage;
        View blurImage;
        View detailText;
    }

    /**
     * The details link is hidden first, and the ellipsis check is posted to the calling thread's
     * looper. It therefore runs as a later message after getView has returned, rather than during
     * the bind.
     */
    private void refreshDetailVisibility(ViewHolder viewHolder) {
        if (viewHolder == null) {
            return;
        }
        viewHolder.detailLayout.setVisibility(View.GONE);
        Handler handler = new Handler();
        handler.post(() -> showDetailIfHasData(viewHolder));
    }

    private static void showDetailIfHasData(ViewHolder viewHolder) {
        // The link becomes visible if any of these thirteen labels reports ellipsized text per
        // WeatherUtils.isTextEllipsized. This method never hides the link, because hiding is done
        // before the check is posted.
        if ((WeatherUtils.isTextEllipsized(viewHolder.humidity))
                || (WeatherUtils.isTextEllipsized(viewHolder.chanceOfRain))
                || (WeatherUtils.isTextEllipsized(viewHolder.precipitation))
                || (WeatherUtils.isTextEllipsized(viewHolder.windSpeed))
                || (WeatherUtils.isTextEllipsized(viewHolder.windChill))
                || (WeatherUtils.isTextEllipsized(viewHolder.dewPoint))
                || (WeatherUtils.isTextEllipsized(viewHolder.cloudCover))
                || (WeatherUtils.isTextEllipsized(viewHolder.pressure))
                || (WeatherUtils.isTextEllipsized(viewHolder.ozone))
                || (WeatherUtils.isTextEllipsized(viewHolder.summary))
                || (WeatherUtils.isTextEllipsized(viewHolder.uvIndex))
                || (WeatherUtils.isTextEllipsized(viewHolder.moonPhases))
                || (WeatherUtils.isTextEllipsized(viewHolder.windDirection))) {
            viewHolder.detailLayout.setVisibility(View.VISIBLE);
        }
    }
}
