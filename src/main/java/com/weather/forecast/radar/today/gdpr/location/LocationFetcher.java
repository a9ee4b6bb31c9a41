/*
 * Finds the device's current address and delivers it to one LocationCallback. A run tries a
 * high-accuracy GPS update when permission and location services allow it. Otherwise it reuses the
 * last fix from an earlier run, or falls back to a network lookup for an approximate position. A
 * fix becomes an address through the stored GeoPlace cache, or on a miss through a reverse-geocode
 * request that calls back into this object. Finished runs report through updateAddress, which
 * clears the fetching flag and cancels the pending 15-second timeout.
 */
package com.weather.forecast.radar.today.gdpr.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.location.LocationRequest;
import com.patloew.rxlocation.RxLocation;
import com.utility.DataUtils;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.weather.forecast.radar.today.database.ApplicationModules;
import com.weather.forecast.radar.today.database.PreferenceHelper;
import com.weather.forecast.radar.today.helpers.GeoPlaceStore;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.models.GeoPlace;
import com.weather.forecast.radar.today.models.LocationNetwork;
import com.weather.forecast.radar.today.models.location.Address;
import com.weather.forecast.radar.today.models.location.Geometry;
import com.weather.forecast.radar.today.request.LocationAddressResolver;
import com.weather.forecast.radar.today.request.LocationDetector;
import com.weather.forecast.radar.today.request.RequestListener;
import com.weather.forecast.radar.today.request.RequestType;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class LocationFetcher implements GeocodeCallbacks.GeocodeCallback {

    private final Context appContext;
    private io.reactivex.disposables.Disposable disposable;
    private Location lastLocation;
    private LocationCallback callback;
    /**
     * Set only when a GPS subscription starts and cleared in updateAddress; while it is true,
     * fetch returns at once.
     */
    private volatile boolean fetching = false;
    private Handler handler;
    /**
     * One shared Runnable, so startTimeout and updateAddress can cancel a pending timeout by
     * reference through removeCallbacks.
     */
    private Runnable timeoutRunnable = this::onTimeout;

    public LocationFetcher(Context context, LocationCallback callback) {
        appContext = context;
        this.callback = callback;
        // The no-argument Handler binds to the constructing thread's Looper, so the timeout runs
        // on that thread and the constructor needs a thread that has one.
        handler = new Handler();
    }

    public boolean isFetching() {
        return fetching;
    }

    /**
     * Source order is GPS, then the cached fix from an earlier GPS result, then the network
     * lookup. The argument context serves the checks and requests, while cache and preference work
     * in the resolve step uses the constructor's context.
     */
    public void fetch(Context mContext) {
        if (fetching) {
            return;
        }

        DebugLog.logd("");

        if (RuntimePermissions.checkAccessLocationPermission(mContext) && WeatherUtils.isLocationEnabled(mContext)) {
            // The timeout is armed before the flag is set and the subscription starts, so a run
            // that never delivers an update still ends after 15 seconds.
            startTimeout();
            fetching = true;
            RxLocation rxLocation = new RxLocation(mContext);
            rxLocation.setDefaultTimeout(15, TimeUnit.SECONDS);
            LocationRequest locationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(5000L);
            // Disposing any earlier subscription keeps a single update stream feeding
            // onLocationReceived.
            if (disposable != null) {
                disposable.dispose();
                disposable = null;
            }
            // Updates are requested on the io scheduler and observed on the main thread, so both
            // handlers and the resolve step run there.
            disposable = rxLocation.location().updates(locationRequest)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                            location -> this.onLocationReceived(mContext,location),
                            throwable -> onFetchError(throwable)
                    );
        } else if (lastLocation != null) {
            resolveLastLocation();
        } else {
            fallbackToNetwork(mContext);
        }
    }

    /**
     * Only the first update is used, because the subscription is disposed after handling it; this
     * turns the 5-second interval stream into a single reading. The timeout is removed afterwards,
     * so a reverse-geocode or network step started here runs without it. A null location falls
     * back to the network.
     */
    private void onLocationReceived(Context context,Location location) throws Exception {
        if (location != null) {
            lastLocation = location;
            resolveLastLocation();
        } else {
            fallbackToNetwork(context);
        }
        disposable.dispose();
        handler.removeCallbacks(timeoutRunnable);
    }

    /**
     * Any stream error ends the run as not found.
     */
    private void onFetchError(Throwable throwable) throws Exception {
        disposable.dispose();
        updateAddress(null, false);
    }

    /**
     * The listener reports only when the response is non-empty and contains "country_code"; any
     * other successful response produces no callback. It reuses the stored current address or
     * creates a new one marked as current.
     */
    private void fallbackToNetwork(Context mContext) {
        RequestListener mListener = new RequestListener() {

            @Override
            public void onSuccess(RequestType requestType, String response, String requestTag) {
                if (!TextUtils.isEmpty(response) && response.contains("country_code")) {
                    LocationNetwork locationNet =
                            DataUtils.parserObject(response, LocationNetwork.class);
                    Address address = ApplicationModules.getCurrentAddress(mContext);
                    if (address == null) {
                        address = new Address();
                        address.isCurrentAddress = true;
                    }

                    // If locationNet is null or a getter throws, the catch keeps any existing
                    // formatted address or fills in the localized current-location label. The
                    // address is still saved and reported, possibly with its earlier geometry.
                    try {
                        // For example, city "Hanoi" and country "Vietnam" give "Hanoi,Vietnam",
                        // with no space.
                        address.setFormatted_address(locationNet.getCity() + "," + locationNet.getCountry());
                        Geometry geometry = new Geometry(
                                new com.weather.forecast.radar.today.models.location.Location(locationNet.getLatitude(), locationNet.getLongitude())
                        );
                        address.setGeometry(geometry);
                        // This flag is written only when parsing succeeded.
                        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, mContext);
                    } catch (Exception e) {
                        if (address.getFormatted_address() == null || address.getFormatted_address().isEmpty()) {
                            address.setFormatted_address(mContext.getString(R.string.txt_current_location));
                        }
                    }

                    PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", mContext);
                    updateAddress(address, true);
                }
            }

            @Override
            public void onError(RequestType requestType, int statusCode, String mError) {
                updateAddress(null, false);
            }
        };

        LocationDetector locationDetector = new LocationDetector(mListener);
        locationDetector.detect(mContext);
    }

    /**
     * On a cache hit the address gets the exact, unrounded coordinates together with the cached
     * names. On a miss a reverse-geocode request is started, and the result comes back later
     * through the callback methods.
     */
    private void resolveLastLocation() {
        if (lastLocation != null) {
            DecimalFormat df = new DecimalFormat("#.####");
            // The lookup keys are the same four-decimal text the writers store, e.g.
            // 21.028511 becomes "21.0285".
            GeoPlace place = GeoPlaceStore.findGeoPlace(appContext,
                    df.format(lastLocation.getLatitude()),
                    df.format(lastLocation.getLongitude())
            );

            if (place != null) {
                Geometry geometry = new Geometry(
                        new com.weather.forecast.radar.today.models.location.Location(lastLocation.getLatitude(), lastLocation.getLongitude()
                        ));
                Address address = ApplicationModules.getCurrentAddress(appContext);
                if (address == null) {
                    address = new Address();
                    address.isCurrentAddress = true;
                }
                address.setGeometry(geometry);

                // The short cached name is used when location services are off, and the full name
                // when they are on; either way the address is saved before it is reported.
                if (!WeatherUtils.isLocationEnabled(appContext)) {
                    address.setFormatted_address(place.short_address_name);
                    PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", appContext);
                    updateAddress(address, true);
                } else {
                    address.setFormatted_address(place.full_address_name);
                    PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", appContext);
                    updateAddress(address, true);
                }

            } else {
                reverseGeocode(lastLocation.getLatitude(), lastLocation.getLongitude());
            }
        }
    }


    @Override
    public void onPlaceResolved(GeoPlace mGeoPlace) {
        updateAddress(ApplicationModules.getCurrentAddress(appContext), true);
    }

    @Override
    public void onGeocodeFailed(String mMessage) {
        updateAddress(null, false);
    }

    /**
     * This object is passed as the callback, so the result returns through onPlaceResolved or
     * onGeocodeFailed.
     */
    private void reverseGeocode(double lat, double lng) {
        DebugLog.loge("getAddressFromLatLng");
        LocationAddressResolver mLocationAddressResolver = new LocationAddressResolver(appContext, this);
        mLocationAddressResolver.fetchAddress(lat, lng);
    }

    /**
     * Common end of a run. It clears the timeout and the fetching flag before notifying. When
     * found is true the address is passed on; otherwise a localized not-found message is
     * sent. Exceptions thrown by the callback are logged, not rethrown.
     */
    private void updateAddress(Address address, boolean found) {
        try {
            handler.removeCallbacks(timeoutRunnable);
            fetching = false;
            if (callback != null) {
                if (found) {
                    callback.onLocationResolved(address);
                } else {
                    callback.onLocationError(appContext.getString(R.string.lbl_location_not_found));
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * The handler is recreated if it is null. Removing the callback before posting keeps at most
     * one timeout pending, due 15000 ms later.
     */
    private void startTimeout() {
        if (handler == null) {
            handler = new Handler();
        }
        DebugLog.logd("Start timeout");
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 15000);
    }

    /**
     * Acts only while a GPS run is still in progress: it disposes the subscription and reports not
     * found.
     */
    private void onTimeout() {
        DebugLog.logd("End timeout");
        DebugLog.logd("Disposable: "+disposable.isDisposed());
        if (fetching && disposable != null) {
            disposable.dispose();
            updateAddress(null, false);
        }
    }

}
