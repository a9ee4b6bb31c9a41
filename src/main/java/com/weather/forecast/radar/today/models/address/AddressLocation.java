/*
 * The formatted address is read through a getter only, while address_components stays publicly
 * assignable.
 */
package com.weather.forecast.radar.today.models.address;

import java.util.ArrayList;

/**
 * One result of a reverse-geocoding reply.
 */
public class AddressLocation {
    private String formatted_address;
    public ArrayList<Components> address_components;

    public String getFormatted_address() {
        return formatted_address;
    }
}
