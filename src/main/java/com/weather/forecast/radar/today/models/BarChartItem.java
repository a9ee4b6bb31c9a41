package com.weather.forecast.radar.today.models;

/**
 * One bar of the daily temperature chart. min, max and progressMax are set later to the
 * chart-wide values.
 */
public class BarChartItem {
    public int value;
    public int tempMin;
    public int tempMax;
    public int progressMax;
    public int min;
    public int max;

    public BarChartItem(int value, int tempMin, int tempMax) {
        this.value = value;
        this.tempMin = tempMin;
        this.tempMax = tempMax;
    }
}
