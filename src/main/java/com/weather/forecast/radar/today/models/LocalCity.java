package com.weather.forecast.radar.today.models;

/**
 * A local city; same shape as {@link FamousCity}.
 */
public class LocalCity {
    public String search_name;
    public String address_name;
    public double latitude;
    public double longitude;
}
