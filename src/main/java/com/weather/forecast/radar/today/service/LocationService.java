/*
 * Keeps the device's current address up to date from a long-running service. onStartCommand, run
 * in the foreground on Android O and later, connects a Google Play services location client. On
 * connection the service requests one high-accuracy fix and arms a three-minute timer that
 * reconnects while the screen is on. Each fix is stored in lastLocation and passed to
 * FetchAddressIntentService, whose reply reaches LocationResultReceiver. An empty or failed reply
 * falls back to a web geocoding request, which is parsed off the main thread. Either path saves
 * the address under KEY_OBJECT_ADDRESS, sends the location broadcast and calls
 * notifyLocationChanged.
 */
package com.weather.forecast.radar.today.service;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.weather.forecast.radar.today.database.PreferenceHelper;
import com.weather.forecast.radar.today.helpers.GeoPlaceStore;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.models.Event;
import com.weather.forecast.radar.today.models.GeoPlace;
import com.weather.forecast.radar.today.models.address.AddressLocation;
import com.weather.forecast.radar.today.models.address.Components;
import com.weather.forecast.radar.today.models.address.CurrentLocation;
import com.weather.forecast.radar.today.models.location.Address;
import com.weather.forecast.radar.today.models.location.Geometry;
import com.weather.forecast.radar.today.request.RequestListener;
import com.weather.forecast.radar.today.request.RequestSender;
import com.weather.forecast.radar.today.request.RequestType;
import com.weather.forecast.radar.today.request.UrlBuilder;
import com.weather.forecast.radar.today.widgets.WidgetPreferences;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class LocationService extends Service implements Response.ErrorListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, RequestListener {
    /**
     * Latest fix. The geocoding paths read its coordinates, so it must be set before an address is
     * requested. onLocationChanged sets it before calling requestAddress.
     */
    protected Location lastLocation;
    BroadcastReceiver providerReceiver;
    private Context context;
    private GoogleApiClient googleApiClient;
    private LocationResultReceiver resultReceiver;
    private Handler handler = new Handler();
    /**
     * One Runnable instance is kept so that removeCallbacks can cancel the pending timer.
     */
    private Runnable intervalRunnable = this::onIntervalElapsed;
    /**
     * Set by requestAddress and cleared when the geocoder reply arrives. If it is still set when
     * the client connects again, onConnected asks for the address once more.
     */
    protected boolean fetchingAddress = false;

    public LocationService() {
        providerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs on each location provider change. With GPS on, the client reconnects.
                // Otherwise an address lookup for the last known fix is retried, if there is one.
                if (isGpsEnabled()) startLocationUpdates();
                else resumeAddressFetch();
            }
        };
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;
        // onCreate runs on the main thread, so the receiver's Handler posts geocoder replies
        // there.
        resultReceiver = new LocationResultReceiver(new Handler());
        buildGoogleApiClient();
        this.registerReceiver(providerReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
    }

    protected synchronized void buildGoogleApiClient() {
        try {
            // The client is built only when this check returns SUCCESS. Otherwise googleApiClient
            // stays null and startLocationUpdates does nothing.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.context) == ConnectionResult.SUCCESS) {
                googleApiClient = new GoogleApiClient.Builder(this.context)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }
        } catch (Exception ex) {
            // If building the client throws, listeners still get the location broadcast, without a
            // DETECT_LOCATION extra.
            sendBroadcast(new Intent("com.weather.forecast.radar.today.live.forecastBROADCAST_LOCATION_SERVICE_ACTION"));
        }
    }

    /**
     * Disconnecting first means each call leads to a fresh onConnected, which requests a new fix
     * and re-arms the timer. Without Play services the client stays null and nothing happens.
     */
    private void startLocationUpdates() {
        disconnectApiClient();
        if (googleApiClient == null) buildGoogleApiClient();
        if (googleApiClient != null) googleApiClient.connect();
    }

    private void disconnectApiClient() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }
        startLocationUpdates();
        // START_STICKY asks the system to recreate the service after it is killed, and a restart
        // reconnects through startLocationUpdates.
        return START_STICKY;
    }

    private void startForegroundNotification() {
        NotificationCompat.Builder nb = new NotificationCompat.Builder(this, "weather_detect_current_location")
                .setOngoing(true)
                .setContentTitle(getString(com.utility.R.string.app_name))
                .setContentText(getString(R.string.txt_current_location))
                .setSmallIcon(R.drawable.ic_loacation)
                .setSound(null)
                .setCategory("service");

        // The channel has no sound, lights, vibration or badge, so the persistent foreground
        // notification stays quiet.
        NotificationChannel channel = new NotificationChannel("weather_detect_current_location", "Weather Detect Current Location Service", NotificationManager.IMPORTANCE_DEFAULT);
        channel.setSound(null, null);
        channel.enableLights(false);
        channel.enableVibration(false);
        channel.setShowBadge(false);
        Objects.requireNonNull(((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))).createNotificationChannel(channel);
        // Android O and later requires a service started this way to call startForeground, here
        // with notification id 11.
        startForeground(11, nb.build());
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver from onCreate, drops the client connection and cancels the
        // pending timer, so no callback runs after destruction.
        unregisterReceiver(this.providerReceiver);
        disconnectApiClient();
        if (handler != null) handler.removeCallbacks(intervalRunnable);
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (this.context == null) return;
        try {
            if (this.hasLocationPermission(this.context)) {
                // The timer is armed only when the permissions are granted. Without them no fix is
                // requested and no later reconnect happens.
                this.scheduleInterval();
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                locationRequest.setInterval(180000L);
                locationRequest.setFastestInterval(30000L);
                // With one update per request, further fixes come only from the timer reconnecting
                // every 180000 ms. The interval settings apply only to that single request.
                locationRequest.setNumUpdates(1);
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            } else {
                DebugLog.loge("Location permission not granted");
            }
            // Repeats an address lookup that was still pending when the client reconnected.
            if (fetchingAddress) {
                requestAddress();
            }
        } catch (Exception ignored) {
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context context) {
        int fineLocationPermission = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationPermission = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both fine and coarse location must be granted. Either one alone returns false.
        return fineLocationPermission == PackageManager.PERMISSION_GRANTED && coarseLocationPermission == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onConnectionSuspended(int i) {
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        disconnectApiClient();
        // A failed connection still sends the location broadcast, without a DETECT_LOCATION extra.
        this.sendBroadcast(new Intent("com.weather.forecast.radar.today.live.forecastBROADCAST_LOCATION_SERVICE_ACTION"));
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            DebugLog.logd("\n----\nlatitude: " + location.getLatitude() + "\nlongitude: " + location.getLongitude() + "\n----");
            this.lastLocation = location;
            requestAddress();
        }
    }

    /**
     * Removing before posting keeps at most one timer pending. 180000 ms is three minutes.
     */
    private void scheduleInterval() {
        if (handler == null) handler = new Handler();
        handler.removeCallbacks(intervalRunnable);
        handler.postDelayed(intervalRunnable, 180000L);
    }

    private void onIntervalElapsed() {
        // While the screen is off, only the timer is re-armed, so the location is checked again
        // three minutes later without connecting.
        if (WeatherUtils.isScreenOn(this)) {
            DebugLog.logd("Screen is ON -> update location");
            startLocationUpdates();
        } else {
            DebugLog.logd("Screen is OFF -> do nothing -> start interval delay");
            scheduleInterval();
        }
    }

    private void resumeAddressFetch() {
        if (this.lastLocation != null) {
            requestAddress();
        }
    }

    public boolean isGpsEnabled() {
        try {
            LocationManager locationManager = (LocationManager) this.context.getSystemService(LOCATION_SERVICE);
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Uses the web geocoding URL as a fallback. When offline, nothing is sent and no broadcast
     * follows.
     */
    private void fetchAddressFromApi(double lat, double lng) {
        try {
            if (WeatherUtils.isNetworkAvailable(this)) {
                new RequestSender()
                        .sendTypedRequest(
                                UrlBuilder.geocodeLatLngUrl(lat, lng),
                                "GET_ADDRESS_FROM_LAT_LNG",
                                true,
                                this,
                                RequestType.ADDRESS_DETAILS);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        broadcastDetectionFinished();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onSuccess(RequestType type, String response, String url) {
        if (type == RequestType.ADDRESS_DETAILS && response != null && !response.isEmpty()) {
            // resolveAddress runs on the io scheduler. Its value is discarded by noOp, and errors
            // reach onAddressError on the main thread, which broadcasts DETECT_LOCATION false.
            Observable.create(emitter -> resolveAddress(response, emitter))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(LocationService::noOp, this::onAddressError);
        }
    }

    /**
     * Uses the first result. Its formatted_address is the full name and formatAddress gives the
     * short name; the settings choose one for the saved address, which takes lastLocation's
     * coordinates. A missing or empty parse result signals an error on the emitter.
     */
    private void resolveAddress(String response, ObservableEmitter emitter) throws Exception {
        CurrentLocation currentLocation = parseCurrentLocation(response);
        if (currentLocation != null && !currentLocation.getResults().isEmpty()) {
            try {
                AddressLocation addressLocation = currentLocation.getResults().get(0);
                String fullAddressName = addressLocation.getFormatted_address();
                String shortAddressName = formatAddress(currentLocation.getResults().get(0));

                // With full addresses disabled, the short "region, country" name is saved and
                // broadcast.
                String address = fullAddressName;
                if (!WeatherUtils.isFullAddressEnabled(context)) {
                    address = shortAddressName;
                }

                Address addressDetail = new Address();
                Geometry geometry = new Geometry(new com.weather.forecast.radar.today.models.location.Location(
                        lastLocation.getLatitude(), lastLocation.getLongitude()));
                addressDetail.setFormatted_address(address);
                addressDetail.setGeometry(geometry);
                addressDetail.isCurrentAddress = true;

                // save current address to SPR
                PreferenceHelper.saveObjectSPR(addressDetail, "KEY_OBJECT_ADDRESS", context);
                // notifyDataChange
                notifyLocationChanged();

                // This success broadcast carries no DETECT_LOCATION extra.
                // broadcastDetectionFinished sends the same action with false.
                this.sendBroadcast(new Intent("com.weather.forecast.radar.today.live.forecastBROADCAST_LOCATION_SERVICE_ACTION"));

                DecimalFormat df = new DecimalFormat("#.####");
                GeoPlace geoPlace = new GeoPlace();
                geoPlace.latitude = df.format(lastLocation.getLatitude());
                geoPlace.longitude = df.format(lastLocation.getLongitude());
                // full_address_name gets the chosen address, which is the short one when full
                // addresses are disabled.
                geoPlace.full_address_name = address;
                geoPlace.short_address_name = shortAddressName;

                GeoPlaceStore.save(this, geoPlace);

                emitter.onNext(true);
            } catch (Exception ex) {
                DebugLog.loge(ex);
                emitter.onError(ex);
            }
        } else {
            emitter.onError(new NullPointerException(""));
        }
        emitter.onComplete();
    }

    private void onAddressError(Throwable throwable) throws Exception {
        broadcastDetectionFinished();
    }

    // Builds a short "region, country" name from the address components
    private String formatAddress(AddressLocation addressLocation) {
        // Components with administrative_area_level_1 "Ontario" and country "Canada" give
        // "Ontario, Canada". Only a country gives just the country, and neither gives an empty
        // string.
        if (addressLocation == null) {
            return "";
        }
        String address = "";
        try {
            StringBuilder sb = new StringBuilder();
            ArrayList<Components> components = addressLocation.address_components;
            for (int i = 0; i < components.size(); i++) {
                if (components.get(i).types.contains("administrative_area_level_1")) {
                    sb.append(components.get(i).long_name);
                }
                if (components.get(i).types.contains("country")) {
                    if (sb.length() > 0) sb.append(", ");
                    sb.append(components.get(i).long_name);
                }
            }
            address = sb.toString().trim();
        } catch (Exception ex) {
            DebugLog.loge(ex);
            // If the components fail to read, for example because the list is null, the full
            // formatted address is returned instead.
            address = addressLocation.getFormatted_address();
        }
        return address;
    }

    /**
     * Only the emission is ignored. Errors are handled by onAddressError.
     */
    private static void noOp(Object o) throws Exception {
    }

    @Override
    public void onError(RequestType requestType, int errCode, String errMsg) {
        if (requestType == RequestType.ADDRESS_DETAILS)
            broadcastDetectionFinished();
    }

    private void broadcastDetectionFinished() {
        Intent locationIntent = new Intent("com.weather.forecast.radar.today.live.forecastBROADCAST_LOCATION_SERVICE_ACTION");
        // DETECT_LOCATION false tells listeners that address detection ended without a result.
        locationIntent.putExtra("DETECT_LOCATION", false);
        sendBroadcast(locationIntent);
    }

    /**
     * Malformed JSON makes this return null, and resolveAddress then signals an error.
     */
    private CurrentLocation parseCurrentLocation(String response) {
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
            Type listType = new TypeToken<CurrentLocation>() {
            }.getType();
            return gson.fromJson(jsonObject, listType);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * An inner class, so it can read lastLocation and context and call the fallback methods of the
     * service.
     */
    class LocationResultReceiver extends ResultReceiver {
        LocationResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            fetchingAddress = false;
            String mAddressOutput = resultData.getString("com.weather.forecast.radar.today.live.forecast.RESULT_DATA_KEY");
            // Without a stored fix the reply is dropped, because there are no coordinates to
            // attach.
            if (lastLocation != null) {
                if (resultCode == 0) {
                    // A non-empty geocoder address is saved directly. An empty one, or result code
                    // 1, goes to the web geocoding fallback.
                    if (mAddressOutput != null && !mAddressOutput.isEmpty()) {
                        Address curAddress = new Address();
                        curAddress.setFormatted_address(mAddressOutput);
                        curAddress.isCurrentAddress = true;
                        curAddress.setGeometry(new Geometry(new com.weather.forecast.radar.today.models.location.Location(
                                lastLocation.getLatitude(), lastLocation.getLongitude())));

                        //save current address to SPR
                        PreferenceHelper.saveObjectSPR(curAddress, "KEY_OBJECT_ADDRESS", context);

                        Intent broadcastIntent = new Intent("com.weather.forecast.radar.today.live.forecastBROADCAST_LOCATION_SERVICE_ACTION");
                        sendBroadcast(broadcastIntent);

                        //notify datachange
                        notifyLocationChanged();
                    } else {
                        fetchAddressFromApi(lastLocation.getLatitude(), lastLocation.getLongitude());
                    }
                } else {
                    DebugLog.loge("ERROR: " + mAddressOutput);
                    //If an error occurred while obtaining the address of the Location
                    fetchAddressFromApi(lastLocation.getLatitude(), lastLocation.getLongitude());
                }
            }
        }
    }

    /**
     * Marks the lookup as pending before enqueueing, so a reconnect can repeat it if no reply
     * arrives.
     */
    public void requestAddress() {
        this.fetchingAddress = true;
        startAddressService();
    }

    protected void startAddressService() {
        try {
            Intent intent = new Intent(this, FetchAddressIntentService.class);
            intent.putExtra("com.weather.forecast.radar.today.live.forecast.RECEIVER", this.resultReceiver);
            intent.putExtra("com.weather.forecast.radar.today.live.forecast.LOCATION_DATA_EXTRA", this.lastLocation);
            FetchAddressIntentService.enqueueWork(context, intent);
        } catch (Exception ex) {
            // If enqueueing throws, the web lookup is tried directly, and this needs lastLocation
            // to be set.
            fetchAddressFromApi(this.lastLocation.getLatitude(), this.lastLocation.getLongitude());
        }
    }

    public void notifyLocationChanged() {
        // Refreshes the widgets' location name only when the widget setting is on.
        if (WidgetPreferences.isShowCurrentLocationName(context)) {
            WeatherUtils.updateCurrentLocationName(context);
        }

        // The ongoing notification service is restarted only below Android O.
        if (WeatherUtils.isOngoingNotificationEnabled(this) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            OngoingNotificationService.startOngoingNotification(context, new Intent());
        }

        // Posted on every address change so that subscribers can reload their data.
        EventBus.getDefault().post(Event.CURRENT_ADDRESS_CHANGED);
    }
}
