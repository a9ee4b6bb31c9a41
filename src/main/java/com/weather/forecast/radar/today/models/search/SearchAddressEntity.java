/*
 * One cached search hit kept as public mutable fields; the coordinates start at 0.0.
 */
package com.weather.forecast.radar.today.models.search;

/**
 * One cached search hit.
 */
public class SearchAddressEntity {
    public String address_name;
    public String country_name;
    public double latitude;
    public double longitude;

    public SearchAddressEntity() {
    }
}
