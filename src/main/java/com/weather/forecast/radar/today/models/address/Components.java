package com.weather.forecast.radar.today.models.address;

import java.util.List;

/**
 * One address_components[] entry of a geocoding result.
 */
public class Components {
    public String long_name;
    public List<String> types;
}
