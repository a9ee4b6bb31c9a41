package com.weather.forecast.radar.today.models;

/**
 * Cached reverse-geocoding result; latitude and longitude hold the formatted coordinate text used
 * as the cache key.
 */
public class GeoPlace {
    public String latitude;
    public String longitude;
    public String full_address_name;
    public String short_address_name;

    public GeoPlace() {
    }
}
