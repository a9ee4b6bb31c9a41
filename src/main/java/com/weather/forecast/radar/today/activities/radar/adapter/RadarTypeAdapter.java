/*
 * RecyclerView adapter that lists radar types as tappable tiles and highlights the one whose type
 * matches selectedType. Each bound row forwards a tap to the RadarTypeListener with that row's
 * RadarType. The owner calls setSelectedType to move the highlight, and that redraws every row.
 */
package com.weather.forecast.radar.today.activities.radar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weather.forecast.radar.today.activities.radar.dropmenu.RadarTypeListener;
import com.weather.forecast.radar.today.models.radar.RadarType;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.util.List;

/**
 * Holds the caller's list by reference, so the owner must refresh the adapter after changing that
 * list.
 */
public class RadarTypeAdapter extends RecyclerView.Adapter<RadarTypeAdapter.RadarTypeHolder> {

    private Context context;
    private List<RadarType> radarTypes;
    private RadarTypeListener listener;
    /**
     * Type key of the highlighted entry, compared without regard to case.
     */
    private String selectedType;

    public RadarTypeAdapter(Context context, List<RadarType> radarTypes, RadarTypeListener listener, String selectedType) {
        this.context = context;
        this.radarTypes = radarTypes;
        this.listener = listener;
        this.selectedType = selectedType;
    }

    /**
     * A full data-set change is used because both the newly selected row and the previously
     * selected row need restyling.
     */
    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
        notifyDataSetChanged();
    }

    @Override
    public RadarTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_drop, parent, false);
        return new RadarTypeHolder(view);
    }

    /**
     * Every row uses the same layout, so one view type covers the list.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RadarTypeHolder holder, final int position) {
        final RadarType radarType = radarTypes.get(position);
        holder.titleView.setText(radarType.title);
        // Both branches set the icon, background and text color, because a recycled holder still
        // carries the styling of the row it showed before.
        if (radarType.type.equalsIgnoreCase(selectedType)) {
            holder.iconView.setImageResource(radarType.iconActive);
            holder.container.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.iconView.setImageResource(radarType.icon);
            holder.container.setBackgroundResource(R.drawable.bg_item_drop_radar);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
        }
        // The listener captures this row's RadarType, so a tap reports the item that was bound,
        // not a position looked up later.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRadarTypeSelected(radarType);
            }
        });
    }

    @Override
    public int getItemCount() {
        return radarTypes.size();
    }

    /**
     * Caches the title, icon and container views from item_menu_drop so that binding does not
     * repeat findViewById.
     */
    public class RadarTypeHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        ViewGroup container;

        public RadarTypeHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_type_map_radar);
            iconView = (ImageView) itemView.findViewById(R.id.iv_type_map_radar);
            container = (ViewGroup) itemView.findViewById(R.id.view_type_radar_item);
        }
    }
}
