/*
 * Wraps a single Location; it is serializable so it can be held inside a serialized Address.
 */
package com.weather.forecast.radar.today.models.location;

import java.io.Serializable;

/**
 * geometry of a geocoding result.
 */
public class Geometry implements Serializable {
    private Location location;

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
