/*
 * Current conditions, readable only: no setter writes any field, so each keeps its default (0, 0.0
 * or null) unless a reflective parser fills it.
 */
package com.weather.forecast.radar.today.models.weather;

import java.io.Serializable;

/**
 * The currently block of a forecast reply: time in seconds, temperatures in °F, wind in mph,
 * precipitation in inches, humidity and cloud cover as fractions.
 */
public class Currently implements Serializable {
    /**
     * A long count of seconds; multiply by 1000 to get the milliseconds that Date or Calendar
     * expect.
     */
    private long time;
    private String summary;
    private String icon;
    private double temperature;
    private double apparentTemperature;
    private double dewPoint;
    /**
     * A fraction, so 0.65 reads as 65% after multiplying by 100.
     */
    private double humidity;
    private double cloudCover;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double uvIndex;
    private double precipIntensity;
    /**
     * Held as text, not a number, so it needs parsing before arithmetic and may be null.
     */
    private String precipProbability;
    private String precipType;

    /**
     * The public no-arg constructor lets a reflective parser create the object before it sets the
     * fields.
     */
    public Currently() {
    }

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getUvIndex() {
        return uvIndex;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public String getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }
}
