/*
 * Receives the outcome of a location fetch: either a resolved address or an error message.
 */
package com.weather.forecast.radar.today.gdpr.location;

import com.weather.forecast.radar.today.models.location.Address;

public interface LocationCallback {
    void onLocationResolved(Address address);
    void onLocationError(String msg);
}
