/*
 * Binds one row per DataHour into a RecyclerView: each bind sets the weather icon, the
 * temperature, the hour label and a precipitation icon with a percentage. Two flags fixed at
 * construction choose the output: showRawTemperature picks raw values or fahrenheitToCelsius
 * values, and use12Hour picks a 24-hour or 12-hour time pattern. Each hour's timestamp is shifted
 * by timeOffset through DateFormatter before it is formatted.
 */
package com.weather.forecast.radar.today.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weather.forecast.radar.today.helpers.DateFormatter;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.models.weather.DataHour;
import com.weather.forecast.radar.today.weather.listener.Marker;
import com.weather.forecast.radar.today.weather.listener.ToggleListener;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.util.ArrayList;

public class HourAdapter extends RecyclerView.Adapter<HourAdapter.HourViewHolder> {

    protected Context context;
    private ArrayList<DataHour> hours;
    private ToggleListener listener;
    private Marker secondListener;
    private boolean use12Hour;
    /**
     * When false, each hour's value is treated as Fahrenheit and converted; both modes round half
     * up, so a raw 71.5 shows as 72.
     */
    private boolean showRawTemperature;
    /**
     * Shift handed to DateFormatter.formatDateWithOffset on every bind; the constructor always
     * overwrites the default of 0.
     */
    private int timeOffset = 0;

    public HourAdapter(Context context, ArrayList<DataHour> hours, int timeOffset, boolean showRawTemperature, boolean use12Hour,
                       ToggleListener listener, Marker secondListener) {
        this.context = context;
        this.timeOffset = timeOffset;
        this.hours = hours;
        this.use12Hour = use12Hour;
        this.showRawTemperature = showRawTemperature;
        this.listener = listener;
        this.secondListener = secondListener;
    }

    @Override
    public HourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView attaches the row; the parent still
        // supplies layout parameters for the XML root.
        final View v = inflater.inflate(R.layout.item_hour_view, parent, false);
        return new HourViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HourViewHolder holder, final int position) {
        DataHour hour = hours.get(position);
        int icon = WeatherUtils.getWeatherIcon(hour.getSummary(), hour.getIcon(), true);
        holder.icon.setImageResource(icon);

        if (showRawTemperature) {
            holder.temperature.setText(String.valueOf(Math.round(hour.getTemperature())));
        } else {
            holder.temperature.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getTemperature()))));
        }
        if (!use12Hour) {
            // The hour's time is scaled by 1000 from seconds to milliseconds, and the long literal
            // keeps the product in long arithmetic; "HH:mm" gives e.g. 14:05, while "hh:mm a"
            // gives 02:05 followed by the am/pm marker.
            holder.hourText.setText(DateFormatter.formatDateWithOffset(hour.getTime() * 1000L, timeOffset, "HH:mm"));
        } else {
            holder.hourText.setText(DateFormatter.formatDateWithOffset(hour.getTime() * 1000L, timeOffset, "hh:mm a"));
        }
        // Precipitation probability is a fraction; shown as a percentage
        StringBuilder builder = new StringBuilder();
        try {
            // A null probability is read as "0", and a string Float.parseFloat rejects lands in
            // the catch, so both show "0%"; the int cast truncates, so "0.357" gives 35.7 and then
            // "35%".
            float f1 = Float.parseFloat(hour.getPrecipProbability() == null ? "0" : hour.getPrecipProbability());
            builder.append((int) (f1 * 100));
        } catch (NumberFormatException ignored) {
            builder.append("0");
        }
        builder.append("%");

        // The icon is chosen from the precipitation type alone, so it is set independently of the
        // probability text below.
        holder.rainIcon.setImageResource(WeatherUtils.getPrecipIcon(hour.getPrecipType()));
        holder.rainProbabilityText.setText(builder.toString());
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    /**
     * Looks up the row's views once per created holder, so each bind only updates cached
     * references.
     */
    public class HourViewHolder extends RecyclerView.ViewHolder {
        public TextView hourText, temperature;
        public ImageView icon;
        public TextView rainProbabilityText;
        public ImageView rainIcon;
        private LinearLayout hourLayout;

        public HourViewHolder(View itemView) {
            super(itemView);
            hourText = itemView.findViewById(R.id.tvHourItem);
            temperature = itemView.findViewById(R.id.tvTemperature);
            icon = itemView.findViewById(R.id.iv_hourly_summary);
            rainProbabilityText = itemView.findViewById(R.id.tv_hourly_rain_probability);
            rainIcon = itemView.findViewById(R.id.iv_hourly_rain_probability);
            hourLayout = itemView.findViewById(R.id.ll_hour);
        }
    }
}
