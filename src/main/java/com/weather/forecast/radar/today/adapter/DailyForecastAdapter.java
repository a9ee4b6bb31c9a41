/*
 * Lists daily forecast rows in a RecyclerView. Each row shows the weekday name in the location's
 * time zone, a weather icon, and the precipitation chance with an icon for its type. Tapping the
 * day label reports the row position to the ItemActionListener when one is set.
 */
package com.weather.forecast.radar.today.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.models.weather.DataDay;
import com.weather.forecast.radar.today.weather.listener.ItemActionListener;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.util.ArrayList;

public class DailyForecastAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<DataDay> days;
    private String timeZone;
    private ItemActionListener listener;

    // bind callback of the support adapter
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((DayViewHolder) holder, position);
    }

    /**
     * The list is kept by reference; timeZone is used for every row's day name.
     */
    public DailyForecastAdapter(Context context, ArrayList<DataDay> days, String timeZone, ItemActionListener listener) {
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.listener = listener;
    }

    public DayViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_daily, viewGroup, false);
        return new DayViewHolder(itemView);
    }

    public void onBindViewHolder(DayViewHolder holder, final int position) {
        DataDay day = days.get(position);
        // getTime is in seconds; multiplying by 1000 gives milliseconds, and the pattern "EEE"
        // formats the short weekday name in timeZone.
        String dayName = WeatherUtils.formatDateInTimeZone(day.getTime() * 1000l, timeZone, "EEE");
        holder.tvDay.setText(dayName);
        holder.ivSummary.setImageResource(WeatherUtils.getWeatherIcon(day.getSummary(), day.getIcon(), true));

        StringBuilder rainBuilder = new StringBuilder();
        try {
            // A null probability counts as "0". The value is a fraction, so "0.5" becomes 50 and
            // shows "50%"; the int cast truncates, so "0.999" shows "99%". A non-numeric string
            // shows "0%".
            String rainString = day.getPrecipProbability()==null?"0":day.getPrecipProbability();
            rainBuilder.append((int) (Float.parseFloat(rainString) * 100));
        } catch (NumberFormatException e) {
            rainBuilder.append("0");
        }
        rainBuilder.append("%");
        holder.ivRainProbability.setImageResource(WeatherUtils.getPrecipIcon(day.getPrecipType()));
        holder.tvRainProbability.setText(rainBuilder.toString());
        // Only the day text is clickable, not the whole row, and a click does nothing when no
        // listener was given.
        holder.tvDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemAction(v, position, false);
                }
            }
        });
    }

    // item count
    @Override
    public int getItemCount() {
        return days.size();
    }

    public class DayViewHolder extends RecyclerView.ViewHolder {
        public TextView tvDay;
        public ImageView ivSummary;
        public TextView tvRainProbability;
        public ImageView ivRainProbability;

        public DayViewHolder(View itemView) {
            super(itemView);
            tvDay = (TextView) itemView.findViewById(R.id.tv_day_of_week);
            ivSummary = (ImageView) itemView.findViewById(R.id.iv_summary);
            tvRainProbability = (TextView) itemView.findViewById(R.id.tv_hourly_rain_probability);
            ivRainProbability = (ImageView) itemView.findViewById(R.id.iv_hourly_rain_probability);
        }
    }
}
