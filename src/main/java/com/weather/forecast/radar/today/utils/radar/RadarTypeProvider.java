/*
 * Builds the radar layer choices for the menu. getRadarTypes adds six entries in a fixed order,
 * and each entry pairs a layer with its plain and active icon and a localized title.
 */
package com.weather.forecast.radar.today.utils.radar;

import android.content.Context;

import com.weather.forecast.radar.today.helpers.radar.RadarMapHelper;
import com.weather.forecast.radar.today.models.radar.RadarType;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The radar layers of the two-column drop menu, in RadarLayer order.
 */
public final class RadarTypeProvider {

    private RadarTypeProvider() {
    }

    /**
     * Returns a new list on each call, so callers may change it freely.
     */
    public static List<RadarType> getRadarTypes(Context context) {
        List<RadarType> radarTypes = new ArrayList<>();
        radarTypes.add(create(context, RadarMapHelper.RadarLayer.TEMPERATURE, R.drawable.ic_radar_temperature, R.drawable.ic_radar_temperature_active));
        radarTypes.add(create(context, RadarMapHelper.RadarLayer.WIND, R.drawable.ic_radar_wind, R.drawable.ic_radar_wind_active));
        radarTypes.add(create(context, RadarMapHelper.RadarLayer.CLOUDS, R.drawable.ic_radar_clouds, R.drawable.ic_radar_clouds_active));
        radarTypes.add(create(context, RadarMapHelper.RadarLayer.WAVES, R.drawable.ic_radar_waves, R.drawable.ic_radar_waves_active));
        radarTypes.add(create(context, RadarMapHelper.RadarLayer.PRESSURE, R.drawable.ic_radar_pressure, R.drawable.ic_radar_pressure_active));
        radarTypes.add(create(context, RadarMapHelper.RadarLayer.RAIN, R.drawable.ic_radar_rain, R.drawable.ic_radar_rain_active));
        return radarTypes;
    }

    private static RadarType create(Context context, RadarMapHelper.RadarLayer layer, int icon, int iconActive) {
        // The layer's toString() is used both to look up the title and as the entry's stored layer
        // value.
        return new RadarType(RadarMapHelper.getRadarTitle(context, layer.toString()), layer.toString(), icon, iconActive);
    }
}
