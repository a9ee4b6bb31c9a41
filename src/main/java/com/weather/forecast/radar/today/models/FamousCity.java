package com.weather.forecast.radar.today.models;

/**
 * A built-in city; search_name is the normalized name searched by word prefix.
 */
public class FamousCity {
    public String search_name;
    public String address_name;
    public double latitude;
    public double longitude;
}
