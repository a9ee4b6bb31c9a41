package com.weather.forecast.radar.today.models.weather;

/**
 * One hourly.data[] item of a forecast reply: the fields of {@link Currently} and the ozone.
 */
public class DataHour extends Currently {
    private double ozone;

    public double getOzone() {
        return ozone;
    }
}
