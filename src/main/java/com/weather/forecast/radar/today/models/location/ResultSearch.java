/*
 * Wraps the results list of an address search; getResults returns that same list.
 */
package com.weather.forecast.radar.today.models.location;

import java.util.List;

/**
 * Geocoding address-search reply (results[]).
 */
public class ResultSearch {
    private List<Address> results;

    public List<Address> getResults() {
        return results;
    }
}
