/*
 * Mutable row holder filled by both list factories: icon, summary, time, temperatures.
 */
package com.weather.forecast.radar.today.widgets.items;

public class ForecastItem {

    public String icon = "";
    public String  summary = "";
    public long time = 0L;

    public double tempMin;
    public double tempMax;

}
