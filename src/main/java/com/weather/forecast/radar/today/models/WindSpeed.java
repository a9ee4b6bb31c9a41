/*
 * Lists wind speed units with their label resources. RadarMapHelper maps Mph, Ms, Knot and Fts to
 * "mph", "m/s", "kt" and "ft/s", and anything else, Kmh included, to "km/h", which is also its
 * default.
 */
package com.weather.forecast.radar.today.models;

import android.content.Context;

import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Wind speed units; the constant name is what the "WIND_SPEED_UNIT" preference stores.
 */
public enum WindSpeed {
    Mph(R.string.distance_mi),
    Kmh(R.string.distance_km),
    Ms(R.string.distance_ms),
    Knot(R.string.distance_knot),
    Fts(R.string.distance_fts);

    private final int labelRes;

    WindSpeed(int labelRes) {
        this.labelRes = labelRes;
    }

    public String getLabel(Context context) {
        return context.getString(labelRes);
    }

    /**
     * Labels in values() order.
     */
    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        for (WindSpeed unit : values()) {
            list.add(unit.getLabel(context));
        }
        return list;
    }
}
