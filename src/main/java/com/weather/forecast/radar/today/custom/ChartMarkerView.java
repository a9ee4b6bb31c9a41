package com.weather.forecast.radar.today.custom;

import android.content.Context;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Marker of the hourly temperature chart. The chart's data set also takes it as its value formatter,
 * which writes each temperature as a whole number.
 */
public class ChartMarkerView extends MarkerView implements IValueFormatter {
    public ChartMarkerView(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return String.valueOf(Math.round(value));
    }
}
