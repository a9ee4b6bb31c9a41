/*
 * Holds one day of a forecast reply as plain fields read through getters. Nothing in the class
 * writes a field, so after the public no-argument constructor every number is 0 and every text is
 * null until the object is filled from outside. Being Serializable, a whole day can travel in an
 * Intent or Bundle extra.
 */
package com.weather.forecast.radar.today.models.weather;

import java.io.Serializable;

/**
 * One daily.data[] item of a forecast reply (units as in {@link Currently}); moonPhase is the
 * 0..1 phase as text.
 */
public class DataDay implements Serializable {
    private long time;
    private long sunriseTime;
    private long sunsetTime;
    private String summary;
    private String icon;
    /**
     * Kept as text, so a caller must parse it before doing arithmetic on the phase.
     */
    private String moonPhase;
    /**
     * GetDataNewsService reads today's max and min as Fahrenheit and converts them when Celsius is
     * chosen.
     */
    private double temperatureMax;
    private double temperatureMin;
    private double apparentTemperatureMax;
    private double dewPoint;
    private double humidity;
    private double cloudCover;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double uvIndex;
    private double ozone;
    private double precipIntensity;
    /**
     * Text, unlike the numeric precipIntensity, so it has to be parsed before any comparison.
     */
    private String precipProbability;
    private String precipType;

    /**
     * Leaves all fields at their defaults, so the getters below may return 0 or null.
     */
    public DataDay() {
    }

    public long getTime() {
        return time;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public String getMoonPhase() {
        return moonPhase;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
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

    public double getOzone() {
        return ozone;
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
