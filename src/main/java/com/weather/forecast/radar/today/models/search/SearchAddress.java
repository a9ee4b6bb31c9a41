package com.weather.forecast.radar.today.models.search;

import java.util.List;

/**
 * Search results cached under the normalized query key.
 */
public class SearchAddress {
    public String key;
    public List<SearchAddressEntity> results;

    public SearchAddress() {
    }
}
