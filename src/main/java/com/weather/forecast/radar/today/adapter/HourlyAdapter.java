/*
 * Binds one row per DataHour into a RecyclerView: each bind sets the weather icon, a localized
 * hour label, a precipitation icon and a probability percentage. The hour label's TextView width
 * is resized on every bind to fit the chosen time pattern. The 12-hour width is read from the
 * static WeatherHomeFragment.hourItemWidthDp at bind time, so a change to that value affects only
 * rows bound afterwards. Time format and offset are fixed at construction.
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

import com.utility.UtilsLib;
import com.weather.forecast.radar.today.fragments.WeatherHomeFragment;
import com.weather.forecast.radar.today.helpers.DateFormatter;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.models.weather.DataHour;
import com.weather.forecast.radar.today.weather.listener.Marker;
import com.weather.forecast.radar.today.weather.listener.ToggleListener;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.util.ArrayList;

public class HourlyAdapter extends RecyclerView.Adapter<HourlyAdapter.HourlyViewHolder> {

    private ArrayList<DataHour> hours;
    /**
     * Shift handed with each timestamp to DateFormatter.formatLocalizedDate; the constructor
     * always overwrites the default of 0.
     */
    private int timeOffset = 0;
    private ToggleListener listener;
    private Marker secondListener;

    private boolean fahrenheit;
    private boolean use12Hour;
    public int position = 0;

    protected Context context;

    public HourlyAdapter(Context context, ArrayList<DataHour> hours, int timeOffset, boolean fahrenheit, boolean use12Hour,
                         ToggleListener listener, Marker secondListener) {
        this.context = context;
        this.timeOffset = timeOffset;
        this.hours = hours;
        this.use12Hour = use12Hour;
        this.fahrenheit = fahrenheit;
        this.listener = listener;
        this.secondListener = secondListener;
    }

    @Override
    public HourlyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView attaches the row; the parent still
        // supplies layout parameters for the XML root.
        final View v = inflater.inflate(R.layout.item_hourly, parent, false);
        return new HourlyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HourlyViewHolder holder, final int position) {
        DataHour hour = hours.get(position);
        // The cast requires hourText's parent in item_hourly to be a LinearLayout, otherwise this
        // throws ClassCastException; the same params object is edited below and then set back.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.hourText.getLayoutParams();

        int icon = WeatherUtils.getWeatherIcon(hour.getSummary(), hour.getIcon(), true);
        holder.icon.setImageResource(icon);

        // use12Hour alone picks both the width and the pattern: 50dp with "HH:mm", or
        // hourItemWidthDp with "hh:mm a". The width is set on every bind, so recycled rows never
        // keep a stale size.
        if (!use12Hour) {
            layoutParams.width = UtilsLib.convertDPtoPixel(context, 50);
            holder.hourText.setText(DateFormatter.formatLocalizedDate(context, hour.getTime() * 1000L, timeOffset, "HH:mm"));
        } else {
            layoutParams.width = UtilsLib.convertDPtoPixel(context, WeatherHomeFragment.hourItemWidthDp);
            String formattedDate = DateFormatter.formatLocalizedDate(context, hour.getTime() * 1000L, timeOffset, "hh:mm a");
            // Normalizes the marker, e.g. "PM" becomes "pm" and "p.m." becomes "pm"; replaceAll
            // takes a regex, so the dot is escaped to match a literal period.
            formattedDate = formattedDate.toLowerCase().replaceAll("\\.", "");
            holder.hourText.setText(formattedDate);
        }
        // setLayoutParams makes the view request a new layout with the changed width; editing the
        // width field alone would not.
        holder.hourText.setLayoutParams(layoutParams);

        // Precipitation probability is a fraction; shown as a percentage
        StringBuilder builder = new StringBuilder();
        try {
            // A null probability is read as "0", and an unparseable string lands in the catch, so
            // both show "0%"; the int cast truncates, so "0.357" gives 35.7 and then "35%".
            float f1 = Float.parseFloat(hour.getPrecipProbability() == null ? "0" : hour.getPrecipProbability());
            builder.append((int) (f1 * 100));
        } catch (NumberFormatException ignored) {
            builder.append("0");
        }
        builder.append("%");

        // The icon depends only on the precipitation type, so it is set independently of the
        // percentage text.
        holder.rainIcon.setImageResource(WeatherUtils.getPrecipIcon(hour.getPrecipType()));
        holder.rainText.setText(builder.toString());
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    public class HourlyViewHolder extends RecyclerView.ViewHolder {
        public TextView hourText;
        public ImageView icon;
        public TextView rainText;
        public ImageView rainIcon;
        private LinearLayout hourLayout;

        /**
         * Looks up the row's views once per created holder, so each bind only updates cached
         * references.
         */
        public HourlyViewHolder(View itemView) {
            super(itemView);
            hourText = (TextView) itemView.findViewById(R.id.tvHourItem);
            icon = (ImageView) itemView.findViewById(R.id.ivIconHourly);
            hourLayout = (LinearLayout) itemView.findViewById(R.id.ll_hour);
            rainText = (TextView) itemView.findViewById(R.id.tv_hourly_rain_probability);
            rainIcon = (ImageView) itemView.findViewById(R.id.iv_hourly_rain_probability);
        }
    }
}
