/*
 * Lists pressure units with their label resources. RadarMapHelper passes mmHg and inHg to the
 * radar page as they are, and turns hPa, mbar or any unknown stored value into "hPa", so hPa and
 * mbar look the same there.
 */
package com.weather.forecast.radar.today.models;

import android.content.Context;

import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pressure units; the constant name is what the "PRESSURE_UNIT" preference stores.
 */
public enum Pressure {
    mmHg(R.string.unit_mmHg),
    inHg(R.string.unit_inHg),
    hPa(R.string.unit_hPa),
    mbar(R.string.unit_mbar);

    private final int labelRes;

    Pressure(int labelRes) {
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
        for (Pressure unit : values()) {
            list.add(unit.getLabel(context));
        }
        return list;
    }
}
