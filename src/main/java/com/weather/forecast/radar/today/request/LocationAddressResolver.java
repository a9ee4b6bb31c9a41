/*
 * Turns a coordinate pair into a place name. fetchAddress stores the coordinates and sends a
 * geocoding request with this object as listener. A successful response is parsed on an I/O thread
 * into a GeoPlace, saved, and handed to the GeocodeCallback on the main thread. Network failures
 * and parse failures both end in onGeocodeFailed.
 */
package com.weather.forecast.radar.today.request;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.annotation.SuppressLint;
import android.content.Context;

import com.utility.DataUtils;
import com.utility.DebugLog;
import com.weather.forecast.radar.today.database.PreferenceHelper;
import com.weather.forecast.radar.today.gdpr.location.GeocodeCallbacks;
import com.weather.forecast.radar.today.helpers.GeoPlaceStore;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.models.GeoPlace;
import com.weather.forecast.radar.today.models.address.AddressLocation;
import com.weather.forecast.radar.today.models.address.Components;
import com.weather.forecast.radar.today.models.address.CurrentLocation;
import com.weather.forecast.radar.today.models.location.Address;
import com.weather.forecast.radar.today.models.location.Geometry;
import com.weather.forecast.radar.today.models.location.Location;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class LocationAddressResolver implements RequestListener {
    private final Context context;
    private final GeocodeCallbacks.GeocodeCallback listener;

    /**
     * Set by fetchAddress and read later on the I/O thread during parsing, so the saved place
     * carries the latest fetched coordinates.
     */
    private double latitude;
    private double longitude;

    public LocationAddressResolver(Context context, GeocodeCallbacks.GeocodeCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    public void fetchAddress(double lat, double lng) {
        latitude = lat;
        longitude = lng;
        String url = UrlBuilder.geocodeLatLngUrl(lat, lng);
        // The request is tagged GET_ADDRESS_FROM_LAT_LNG and answers through onSuccess or onError
        // of this object.
        new RequestSender().sendTypedRequest(url, "GET_ADDRESS_FROM_LAT_LNG", true, this, RequestType.ADDRESS_DETAILS);
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String key) {
        resolveAddress(response);
    }

    @SuppressLint("CheckResult")
    private void resolveAddress(String jsonAddress) {
        // Parsing runs on the I/O scheduler and results arrive on the Android main thread. The
        // subscription is not stored, so nothing here can cancel it.
        Observable.create((ObservableOnSubscribe<GeoPlace>) emitter -> parseAddress(jsonAddress, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(place -> notifyPlace(place), throwable -> notifyError(throwable));
    }

    private void parseAddress(String jsonAddress, ObservableEmitter emitter) throws Exception {
        CurrentLocation location = DataUtils.parserObject(jsonAddress, CurrentLocation.class);
        // A failed parse or an empty result list is reported as an error with an empty
        // NullPointerException.
        if (location == null || location.getResults().isEmpty()) {
            emitter.onError(new NullPointerException(""));
        } else {
            try {
                // Only the first geocoding result is used for both names.
                String fullAddressName = location.getResults().get(0).getFormatted_address();
                String shortAddressName = formatAddress(location.getResults().get(0));
                // When the full-address setting is off, the short "region, country" name fills
                // both fields.
                if (!WeatherUtils.isFullAddressEnabled(context)) {
                    fullAddressName = shortAddressName;
                }
                Address address = new Address();
                Location point = new Location(latitude, longitude);
                Geometry geometry = new Geometry(point);
                address.setFormatted_address(fullAddressName);
                address.setGeometry(geometry);
                // Saved as JSON under KEY_OBJECT_ADDRESS in the default shared preferences, marked
                // as the current address.
                address.isCurrentAddress = true;
                PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);

                // Coordinates keep at most four decimals and drop trailing zeros; for example,
                // 43.651234 becomes "43.6512" and 10.5 stays "10.5". The decimal separator follows
                // the default locale.
                DecimalFormat df = new DecimalFormat("#.####");
                GeoPlace geoPlace = new GeoPlace();
                geoPlace.latitude = df.format(latitude);
                geoPlace.longitude = df.format(longitude);
                geoPlace.full_address_name = fullAddressName;
                geoPlace.short_address_name = shortAddressName;

                GeoPlaceStore.save(context, geoPlace);
                emitter.onNext(geoPlace);
            } catch (Exception ex) {
                DebugLog.loge(ex);
                emitter.onError(ex);
            }
        }
        // Runs after either branch, but an onComplete after onError is ignored by the emitter, so
        // subscribers then see only the error.
        emitter.onComplete();
    }

    private void notifyPlace(GeoPlace geoPlace) throws Exception {
        if (listener != null) {
            listener.onPlaceResolved(geoPlace);
        }
    }

    /**
     * The throwable is dropped, so listeners get an empty message for parse failures.
     */
    private void notifyError(Throwable throwable) throws Exception {
        if (listener != null) {
            listener.onGeocodeFailed("");
        }
    }

    /**
     * Builds "region, country" in component order, e.g. "Ontario, Canada". Without a level-1
     * component the result is the country alone. A null location gives "", and any exception falls
     * back to the full formatted address.
     */
    private String formatAddress(AddressLocation location) {
        if (location == null)
            return "";
        try {
            StringBuilder builder = new StringBuilder();

            ArrayList<Components> array = location.address_components;
            // The level-1 name is appended as found. The country gets a ", " prefix only when the
            // builder already holds text, so a country alone has no leading comma.
            for (int i = 0; i < array.size(); i++) {
                if (array.get(i).types.contains("administrative_area_level_1"))
                    builder.append(array.get(i).long_name);
                if (array.get(i).types.contains("country"))
                    builder.append(builder.length() > 0 ? ", " : "").append(array.get(i).long_name);
            }

            // An address with neither component gives "".
            return builder.toString().trim();
        } catch (Exception ex) {
            DebugLog.loge(ex);
            // A null component list, or a component whose types is null, lands here.
            return location.getFormatted_address();
        }
    }

    /**
     * Called when the geocoding request itself fails; a null message is passed on as "".
     */
    @Override
    public void onError(RequestType requestType, int statusCode, String message) {
        // Notify error
        if (listener != null) {
            listener.onGeocodeFailed(message == null ? "" : message);
        }
    }
}
