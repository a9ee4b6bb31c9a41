/*
 * Declares the nested callback through which a reverse-geocoding lookup reports either a resolved
 * place or a failure message.
 */
package com.weather.forecast.radar.today.gdpr.location;

import com.weather.forecast.radar.today.models.GeoPlace;

public interface GeocodeCallbacks {
    interface GeocodeCallback {
        void onPlaceResolved(GeoPlace place);
        void onGeocodeFailed(String msg);
    }

}
