/*
 * Feeds a RecyclerView with one row per DataDay: onCreateViewHolder inflates item_day,
 * DayViewHolder caches its views, and onBindViewHolder fills the day label, weather icon and
 * min/max temperatures for the day at that position. The time zone and temperature unit are fixed
 * at construction and have no setters. When an ItemActionListener is supplied, the day label is
 * underlined and a tap reports the row position through notifyItemClick.
 */
package com.weather.forecast.radar.today.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.models.weather.DataDay;
import com.weather.forecast.radar.today.weather.listener.ToggleListener;
import com.weather.forecast.radar.today.weather.listener.ItemActionListener;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.util.ArrayList;

public class DayAdapter extends RecyclerView.Adapter<DayAdapter.DayViewHolder> {
    protected Context context;
    /**
     * The caller's list, read by position on each bind; getItemCount returns its size, so the list
     * must not be null.
     */
    private ArrayList<DataDay> days;
    private ToggleListener listener;
    private ItemActionListener clickListener;
    private String timeZoneId;
    /**
     * True shows the stored temperatures as they are; false passes them through
     * fahrenheitToCelsius first, so the stored values are treated as Fahrenheit.
     */
    private boolean fahrenheit;

    public DayAdapter(Context context, ArrayList<DataDay> days, String timeZoneId, boolean fahrenheit, ToggleListener listener, ItemActionListener clickListener) {
        this.context = context;
        this.days = days;
        this.timeZoneId = timeZoneId;
        this.fahrenheit = fahrenheit;
        this.listener = listener;
        this.clickListener = clickListener;
    }

    @Override
    public DayAdapter.DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the row itself; passing parent still
        // lets the XML root's layout parameters be applied.
        final View v = inflater.inflate(R.layout.item_day, parent, false);
        return new DayAdapter.DayViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DayAdapter.DayViewHolder holder, final int position) {
        DataDay day = days.get(position);
        String str = WeatherUtils.formatDay(day.getTime(), timeZoneId, context);
        if (clickListener != null) {
            // Underline the day label when it is clickable
            if (Build.VERSION.SDK_INT >= 24) {
                holder.dayText.setText(Html.fromHtml("<u>" + str + "</u>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.dayText.setText(Html.fromHtml("<u>" + str + "</u>"));
            }
        } else {
            holder.dayText.setText(str);
        }

        int icon = WeatherUtils.getWeatherIcon(day.getSummary(), day.getIcon(), true);
        holder.icon.setImageResource(icon);

        // Both the raw and the fahrenheitToCelsius values are rounded, and fahrenheit picks which pair
        // is shown. Math.round rounds halves up, so 9.5 gives 10 and -0.5 gives 0.
        long tempMax = Math.round(day.getTemperatureMax());
        long tempMin = Math.round(day.getTemperatureMin());
        long tempMaxCelsius = Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax()));
        long tempMinCelsius = Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin()));

        // Single-digit non-negative temperatures get a leading zero
        if (fahrenheit) {
            // For example, a minimum of 7.4 rounds to 7 and shows as "07", 10.2 shows as "10", and
            // -3.6 rounds to -4 and stays "-4" because negatives are never padded.
            if (tempMin < 10 && tempMin >= 0) {
                holder.minTemperature.setText("0" + Math.round(day.getTemperatureMin()));
            } else {
                holder.minTemperature.setText("" + Math.round(day.getTemperatureMin()));
            }
            if (tempMax < 10 && tempMax >= 0) {
                holder.maxTemperature.setText("0" + Math.round(day.getTemperatureMax()));
            } else {
                holder.maxTemperature.setText("" + Math.round(day.getTemperatureMax()));
            }
        } else {
            // In Celsius mode the maximum is set before the minimum, the reverse of the Fahrenheit
            // branch, but each TextView is still written exactly once per bind.
            if (tempMaxCelsius < 10 && tempMaxCelsius >= 0) {
                holder.maxTemperature.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax())));
            } else {
                holder.maxTemperature.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax())));
            }
            if (tempMinCelsius < 10 && tempMinCelsius >= 0) {
                holder.minTemperature.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin())));
            } else {
                holder.minTemperature.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin())));
            }
        }
        if (clickListener != null) {
            // clickListener never changes after construction, so either every row gets a click
            // handler or none does; the lambda keeps the position passed to this bind.
            holder.dayText.setOnClickListener(v -> notifyItemClick(position, v));
        }
    }

    /**
     * Forwards a day-label tap as the tapped view and its row position; the null check repeats the
     * one in onBindViewHolder.
     */
    private void notifyItemClick(int position, View view) {
        if (clickListener != null)
            clickListener.onItemAction(view, position, false);
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    /**
     * Looks up the row's views once when the holder is created, so each bind only sets values on
     * cached references.
     */
    public class DayViewHolder extends RecyclerView.ViewHolder {
        public TextView dayText, minTemperature, maxTemperature;
        public ImageView icon;
        public RelativeLayout container;


        public DayViewHolder(View itemView) {
            super(itemView);
            dayText = itemView.findViewById(R.id.tvDayItem);
            minTemperature = itemView.findViewById(R.id.tvMinTemperature);
            maxTemperature = itemView.findViewById(R.id.tvMaxTemperature);
            icon = itemView.findViewById(R.id.ivIconDay);
            container = itemView.findViewById(R.id.rl_day);
        }
    }
}
