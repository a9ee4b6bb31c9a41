/*
 * Lists precipitation units with their label resources. RadarMapHelper sends the radar page "in"
 * only for the in constant and "mm" for mm or any other stored value.
 */
package com.weather.forecast.radar.today.models;

import android.content.Context;

import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Precipitation units; the constant name is what the "PRECIPITATION_UNIT" preference stores.
 */
public enum Precipitation {
    mm(R.string.unit_mm),
    in(R.string.unit_in);

    private final int labelRes;

    Precipitation(int labelRes) {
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
        for (Precipitation unit : values()) {
            list.add(unit.getLabel(context));
        }
        return list;
    }
}
