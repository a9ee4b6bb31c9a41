/*
 * Wraps the results list of a reverse-geocoding reply; getResults hands back that same list, not a
 * copy.
 */
package com.weather.forecast.radar.today.models.address;

import java.util.ArrayList;

/**
 * Reverse-geocoding reply (results[]).
 */
public class CurrentLocation {
    private ArrayList<AddressLocation> results;

    public ArrayList<AddressLocation> getResults() {
        return results;
    }
}
