/*
 * Implements Serializable, so every non-transient field type must be serializable too, which is
 * why Geometry and Location implement it as well.
 */
package com.weather.forecast.radar.today.models.location;

import java.io.Serializable;

/**
 * A place: a geocoding result (formatted_address, geometry) plus the app's current-location and
 * ad-placeholder flags.
 */
public class Address implements Serializable {
    private String formatted_address;
    private Geometry geometry;
    /**
     * Public and mutable; it is false unless set directly.
     */
    public boolean isCurrentAddress;
    private boolean isAdView;

    /**
     * Leaves every field null or false.
     */
    public Address() {
    }

    /**
     * Builds a place with no geometry: getGeometry returns null until setGeometry is called.
     */
    public Address(String formatted_address, boolean isAdView) {
        this.formatted_address = formatted_address;
        this.isAdView = isAdView;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public boolean isAdView() {
        return isAdView;
    }
}
