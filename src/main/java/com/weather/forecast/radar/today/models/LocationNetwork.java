/*
 * Holds an IP location lookup result. Only country_code is public; no setter here writes city,
 * country or the coordinates, so they stay null or 0.0 unless filled reflectively.
 */
package com.weather.forecast.radar.today.models;

/**
 * IP location reply (country_code, city, country, latitude, longitude).
 */
public class LocationNetwork {
    public String country_code;
    private String city;
    private String country;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
