/*
 * Refreshes the weather data behind one home-screen widget address on request. onHandleWork reads
 * the address id from the intent, and refresh checks network, data setting and location.
 * loadWeatherForAddress then either skips a recent cache or asks WeatherRequester for new data. A
 * successful response is parsed and saved on an io thread, after which the address is marked
 * refreshed and stopRefresh is scheduled. stopRefresh clears the volatile refreshing flag, drops
 * the address from WidgetStore and redraws the widgets; onHandleWork spins on that flag and forces
 * stopRefresh after two minutes.
 */
package com.weather.forecast.radar.today.service;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.JobIntentService;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.radar.today.database.ApplicationModules;
import com.weather.forecast.radar.today.helpers.PermissionHelper;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.gdpr.location.LocationCallback;
import com.weather.forecast.radar.today.gdpr.location.LocationFetcher;
import com.weather.forecast.radar.today.models.location.Address;
import com.weather.forecast.radar.today.models.weather.WeatherEntity;
import com.weather.forecast.radar.today.request.RequestListener;
import com.weather.forecast.radar.today.request.RequestType;
import com.weather.forecast.radar.today.request.WeatherRequester;
import com.weather.forecast.radar.today.widgets.WidgetStore;

public class WidgetService extends JobIntentService implements RequestListener {

    private WeatherRequester fetcher;
    private Handler handler = new Handler();
    /**
     * Set from each intent and used by the WidgetStore.markRefreshed calls; address is looked up
     * from it.
     */
    private String addressId = "";
    private Address address;
    private Context context;
    private volatile boolean refreshing = false;
    /**
     * Start time of the current work item, used by the two-minute timeout in onHandleWork.
     */
    private long refreshStartTime = 0L;

    public static void startWidgetService(Context context, Intent intent) {
        enqueueWork(context, WidgetService.class, 114, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;
        // One requester per service instance, with this service receiving its onSuccess and
        // onError calls.
        fetcher = new WeatherRequester(this);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent.getExtras() != null) {
            try {
                refreshStartTime = System.currentTimeMillis();
                Bundle bundle = intent.getExtras();
                // Only intents carrying this key start a refresh; others leave refreshing false,
                // so the loop below exits at once.
                if (bundle.containsKey("com.weather.forecast.radar.today.live.forecastWIDGET_REFRESH")) {
                    addressId = bundle.getString("ADDRESS_ID");
                    address = ApplicationModules.getAddressByName(context, addressId);
                    // Only the id is checked here; a null address from the lookup is handled
                    // inside refresh.
                    if (addressId != null) {
                        refresh(address);
                    }
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // Keep the work alive until the refresh finishes or times out
            while (refreshing) {
                // Limit of 120,000 ms: a refresh started at time t is forced to stop at t +
                // 120,000 ms even if no callback has arrived.
                if (System.currentTimeMillis() - refreshStartTime >= 1000L * 60L * 2L) {
                    DebugLog.loge("TIME_OUT");
                    stopRefresh();
                }
            }
        }
    }

    private void stopRefresh() {
        try {
            DebugLog.loge("Address: " + ApplicationModules.getAddressId(address));
            refreshing = false;
            // Every exit path, on success or failure, goes through here, so the widget address is
            // removed from WidgetStore before the widgets are redrawn.
            WidgetStore.removeWidgetAddress(ApplicationModules.getAddressId(address));
            WeatherUtils.refreshWidgets(context);
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refresh(Address address) {
        // Set first so the onHandleWork loop also waits for the delayed stops below.
        refreshing = true;
        // With no network or no address, the refresh stops after 1.5 s rather than at once.
        if (!UtilsLib.isNetworkConnect(context) || address == null) {
            handler.postDelayed(this::stopRefresh, 1500L);
            return;
        }
        DebugLog.loge("WIDGET_REFRESH MANUAL: " + address.getFormatted_address());
        if (!WeatherUtils.isDataEnabled(context)) {
            stopRefresh();
            return;
        }
        // For the current location, requestAddress stops the refresh when permission or the
        // location setting is missing.
        if (address.isCurrentAddress) {
            handler.post(this::requestAddress);
        } else {
            loadWeatherForAddress(address);
        }
    }

    private void loadWeatherForAddress(Address item) {
        final double lat = item.getGeometry().getLocation().getLat();
        final double lng = item.getGeometry().getLocation().getLng();
        WeatherEntity data = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(item));
        // A coordinate of exactly zero is treated as unknown and ends the refresh.
        if (lat == 0 || lng == 0) {
            stopRefresh();
        } else if (data == null || (System.currentTimeMillis() - data.getUpdatedTime()) >= 30 * 60 * 1000L) {
            fetcher.setLocationKey(item.getFormatted_address());
            handler.post(() -> fetchWeather(lat, lng));
        } else {
            handler.postDelayed(this::stopRefresh, 3000L);
        }
    }

    private void fetchWeather(double lat, double lng) {
        fetcher.requestWeatherIfStale(lat, lng, 0L);
    }

    private void requestAddress() {
        // Without location permission, or when WeatherUtils.shouldFetchLocation is false, the
        // current-location widget is not refreshed.
        if (!PermissionHelper.getInstance().hasLocationPermission(context) || !WeatherUtils.shouldFetchLocation(context)) {
            stopRefresh();
            return;
        }
        new LocationFetcher(getApplicationContext(), new LocationCallback() {
            @Override
            public void onLocationResolved(Address address) {
                loadWeatherForAddress(address);
            }

            @Override
            public void onLocationError(String errorMessage) {
                // On a location error, it falls back to the address looked up in onHandleWork.
                loadWeatherForAddress(WidgetService.this.address);
            }
        }).fetch(getApplicationContext());
    }

    @SuppressLint("CheckResult")
    private void parseWeatherAsync(final String jsonString) {
        // Parsing and saving run on an io thread; onSaveResult and onSaveError run on the main
        // thread.
        Observable.create(emitter -> saveWeatherEntity(jsonString, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> onSaveResult(result), error -> onSaveError(error));
    }

    /**
     * Saves under the id of the address field, not of any newly resolved location. It emits true
     * when an entity was saved and false when parsing gave null.
     */
    private void saveWeatherEntity(String jsonString, ObservableEmitter emitter) throws Exception {
        try {
            WeatherEntity entity = WeatherUtils.parseWeatherEntity(jsonString);
            if (entity != null) {
                entity.setUpdatedTime(System.currentTimeMillis());
                ApplicationModules.getInstants().saveWeatherData(context, ApplicationModules.getAddressId(address), entity);
                emitter.onNext(true);
            } else {
                emitter.onNext(false);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    /**
     * Both outcomes mark the address refreshed the same way and stop after 1 s.
     */
    private void onSaveResult(Object result) throws Exception {
        if ((Boolean) result) {
            WidgetStore.markRefreshed(addressId);
        } else {
            WidgetStore.markRefreshed(addressId);
        }
        handler.postDelayed(this::stopRefresh, 1000L);
    }

    private void onSaveError(Throwable error) throws Exception {
        WidgetStore.markRefreshed(addressId);
        handler.postDelayed(this::stopRefresh, 1000L);
    }

    private void onWeatherFailed() {
        WidgetStore.markRefreshed(addressId);
        handler.postDelayed(this::stopRefresh, 1000L);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onSuccess(RequestType type, final String jsonString, String requestTag) {
        DebugLog.loge("\nGet weather data success\n" + requestTag);
        // Responses that arrive after the flag is cleared, such as after the timeout, are ignored.
        if (!refreshing) {
            return;
        }
        // Only WEATHER_REQUEST responses are saved; any other type leaves refreshing set until the
        // timeout.
        if (type.equals(RequestType.WEATHER_REQUEST)) {
            parseWeatherAsync(jsonString);
        }
    }

    @Override
    public void onError(RequestType type, int statusCode, String requestTag) {
        DebugLog.loge("\nTAG: " + type + "\naddress_id: " + addressId);
        // A failed request also marks the address refreshed and stops after 1 s, as the success
        // path does.
        onWeatherFailed();
    }

    @Override
    public void onDestroy() {
        DebugLog.loge("");
        super.onDestroy();
    }
}
