/*
 * A lat/lng pair set once by the constructor; no setter exists, so the values only change through
 * reflection.
 */
package com.weather.forecast.radar.today.models.location;

import java.io.Serializable;

/**
 * geometry.location of a geocoding result.
 */
public class Location implements Serializable {
    private double lat;
    private double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
