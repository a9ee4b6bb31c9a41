/*
 * Keeps an ongoing weather notification (id 1122) in step with the first saved address.
 * onHandleWork calls loadWeather, which draws cached weather at once. If that cache is under 15
 * minutes old, the refresh ends after a short delay; otherwise a network request is posted through
 * the handler. The request callbacks onSuccess, onErrorResponse and onError each clear the shared
 * volatile refreshing flag, directly or after a delay, and redraw through updateNotification.
 * onHandleWork spins on that flag, so the work stays open until one of these paths clears it.
 */
package com.weather.forecast.radar.today.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.radar.today.activities.SettingActivity;
import com.weather.forecast.radar.today.database.ApplicationModules;
import com.weather.forecast.radar.today.database.PreferenceHelper;
import com.weather.forecast.radar.today.helpers.LocaleWrapper;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.models.location.Address;
import com.weather.forecast.radar.today.models.weather.Currently;
import com.weather.forecast.radar.today.models.weather.WeatherEntity;
import com.weather.forecast.radar.today.receiver.ClockReceiver;
import com.weather.forecast.radar.today.request.RequestListener;
import com.weather.forecast.radar.today.request.RequestType;
import com.weather.forecast.radar.today.request.WeatherRequester;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.util.List;

public class OngoingNotificationService extends JobIntentService implements Response.ErrorListener, RequestListener {

    /**
     * Set while a refresh is in flight. It is written from main-thread handler callbacks and read
     * by onHandleWork's loop on the worker thread, hence volatile. updateNotification swaps the
     * refresh button for its animation while it is true.
     */
    private volatile boolean refreshing = false;
    private Address address = new Address();
    private String formattedAddress;
    private WeatherEntity weather;

    /**
     * Created when the service is constructed, so runnables posted here run on the service's
     * main-thread looper, not on the background thread running onHandleWork.
     */
    private Handler handler = new Handler();

    /**
     * Enqueues work under job id 121; any exception from enqueueWork is printed and dropped, so
     * the caller gets no signal that nothing was queued.
     */
    public static void startOngoingNotification(Context context, Intent intent) {
        try {
            enqueueWork(context, OngoingNotificationService.class, 121, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.loge("");
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // loadWeather only posts its fetch or finish step and returns. If it returns without
        // setting refreshing (no address, or an address without a location), the loop below exits
        // at once.
        loadWeather();
        // Keep the work alive until the refresh has finished
        while (refreshing) {
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource and string lookup made by this service goes through the
        // LocaleWrapper-wrapped context.
        newBase = LocaleWrapper.wrap(newBase);
        super.attachBaseContext(newBase);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.loge("OngoingNotificationService onDestroy");
    }

    public void loadWeather() {
        try {
            // Reset first so an address from an earlier work item is not reused when the saved
            // list is now empty.
            address = null;
            List<Address> addressList = ApplicationModules.getAddressList(OngoingNotificationService.this);
            if (addressList != null && !addressList.isEmpty()) {
                address = addressList.get(0);
            }
            if (null == address) {
                // With no saved address there is nothing to show, so any existing notification is
                // removed and refreshing stays false.
                NotificationManagerCompat.from(this).cancel(1122);
                return;
            }
            // An address without geometry or location falls through without setting refreshing, so
            // no request is made and the notification is left as it is.
            if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
                formattedAddress = address.getFormatted_address();
                final double lat = address.getGeometry().getLocation().getLat();
                final double lng = address.getGeometry().getLocation().getLng();
                weather = ApplicationModules.getInstants().getWeatherData(OngoingNotificationService.this, ApplicationModules.getAddressId(address));
                // Set before the first redraw so updateNotification shows the refresh animation
                // while data is loading.
                refreshing = true;
                if (weather != null) {
                    updateNotification();
                    // Cache age check against 900,000 ms: data saved 10 minutes ago (600,000 ms)
                    // is shown and the refresh ends 1.5 s later, while data 20 minutes old falls
                    // through to a network fetch.
                    if ((System.currentTimeMillis() - weather.getUpdatedTime()) < 15 * 60 * 1000L) {
                        DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                        handler.postDelayed(this::finishRefresh, 1500L);
                        return;
                    }
                } else {
                    updateNotification();
                }
                // Runs on the handler so the request starts from the main thread; onSuccess or one
                // of the error callbacks must later clear refreshing.
                handler.post(() -> fetchWeather(lat, lng));
            }
        } catch (Exception e) {
            // On any failure the flag is cleared so onHandleWork can return, and the notification
            // is redrawn with the refresh button restored.
            e.printStackTrace();
            refreshing = false;
            updateNotification();
            stopSelf();
        }
    }

    /**
     * Ends a cache-only refresh: clearing the flag releases onHandleWork, and the redraw hides the
     * animation.
     */
    private void finishRefresh() {
        refreshing = false;
        updateNotification();
        stopSelf();
    }

    private void fetchWeather(double lat, double lng) {
        // NOTIFI_TEMP_WEATHER is the type onSuccess checks before parsing the response.
        WeatherRequester fetcher = new WeatherRequester(RequestType.NOTIFI_TEMP_WEATHER, this);
        fetcher.requestWeather(lat, lng, -1L);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void updateNotification() {
        try {
            // When WeatherUtils.canShowNotification says no, the existing notification is
            // cancelled instead of drawn.
            if (!WeatherUtils.canShowNotification(this)) {
                NotificationManagerCompat.from(this).cancel(1122);
                return;
            }
            Context context = LocaleWrapper.wrap(this);
            Notification.Builder nmBuilder = new Notification.Builder(this);
            final RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.layout_custom_notification);
            String time = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
            // Uses hh:mm a when twelve-hour mode is on and HH:mm otherwise, for example 02:05 PM
            // versus 14:05.
            notificationView.setTextViewText(R.id.tv_time_system, WeatherUtils.isTwelveHourEnabled(context) ? UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a") : time);
            notificationView.setTextViewText(R.id.tv_address_name, formattedAddress);
            String temp = "";
            int resIdSmall = 0;
            int resId = 0;
            if (weather != null) {
                Currently current = weather.getCurrently();
                int n;
                // The preference is a string, so only a case-insensitive "true" selects
                // Fahrenheit; any other value, including a missing one, gives Celsius. The stored
                // temperature is treated as Fahrenheit and converted for Celsius.
                if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this))) {
                    n = (int) Math.round(current.getTemperature());
                    temp = n + "°F (" + WeatherUtils.translateSummary(current.getSummary(), context) + ")";
                } else {
                    n = (int) Math.round(WeatherUtils.fahrenheitToCelsius(current.getTemperature()));
                    temp = n + "°C (" + WeatherUtils.translateSummary(current.getSummary(), context) + ")";
                }
                // Small icon drawable is named after the clamped temperature: "ft<n>" below zero, "f<n>" otherwise
                String tempName = "";
                // Clamps to the icon range: 23 gives f23, 105 gives f99, -5 gives ft5 and -140
                // gives ft130.
                if (n <= -1) {
                    n = n > -130 ? n : -130;
                    n = Math.abs(n);
                    tempName = new StringBuilder("ft").append(n).toString();
                } else {
                    n = n <= 99 ? n : 99;
                    n = Math.abs(n);
                    tempName = new StringBuilder("f").append(n).toString();
                }
                // Looks up the icon by name in the hard-coded package. A zero id means no such
                // drawable, and the method returns without posting, which leaves the current
                // notification unchanged.
                resIdSmall = getResources().getIdentifier(tempName, "drawable", "com.weather.forecast.radar.today.live.forecast");
                if (resIdSmall == 0) {
                    return;
                }
                resId = WeatherUtils.getWeatherIcon(current.getSummary(), current.getIcon(), false);
                nmBuilder.setSmallIcon(resIdSmall);
                notificationView.setTextViewText(R.id.tv_temperature, temp);
                notificationView.setImageViewResource(R.id.iv_large_weather, resId);
            } else {
                notificationView.setTextViewText(R.id.tv_temperature, "--");
                notificationView.setImageViewResource(R.id.iv_large_weather, R.drawable.ic_cloudy_min);
                nmBuilder.setSmallIcon(R.drawable.ic_cloudy_min);
            }
            Intent settingsIntent = new Intent(this, SettingActivity.class);
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Tapping the notification opens SettingActivity; the FLAG_UPDATE_CURRENT constant is
            // also passed as the request code.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, PendingIntent.FLAG_UPDATE_CURRENT,
                    settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            nmBuilder.setContentIntent(pendingIntent);
            //Refresh notification
            Intent refreshIntent = new Intent(this, ClockReceiver.class);
            // The refresh button broadcasts this action to ClockReceiver.
            refreshIntent.setAction("REFRESH_ONGOING_NOTIFICATION");
            PendingIntent pendingRefresh = PendingIntent.getBroadcast(this, PendingIntent.FLAG_UPDATE_CURRENT, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationView.setOnClickPendingIntent(R.id.iv_refresh_notification, pendingRefresh);
            nmBuilder.setAutoCancel(true);
            nmBuilder.setPriority(Notification.PRIORITY_HIGH);
            nmBuilder.setContent(notificationView);
            nmBuilder.setOngoing(true);
            // The animation replaces the refresh button only while refreshing is true, so a redraw
            // after the flag is cleared brings the button back.
            if (refreshing) {
                notificationView.setViewVisibility(R.id.iv_refresh_notification, View.INVISIBLE);
                notificationView.setViewVisibility(R.id.iv_refresh_notification_animation, View.VISIBLE);
            } else {
                notificationView.setViewVisibility(R.id.iv_refresh_notification, View.VISIBLE);
                notificationView.setViewVisibility(R.id.iv_refresh_notification_animation, View.INVISIBLE);
            }
            Notification nm = nmBuilder.build();
            // The assignment replaces every flag the builder set, including those from setOngoing
            // and setAutoCancel, leaving only FLAG_NO_CLEAR.
            nm.flags = Notification.FLAG_NO_CLEAR;
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            assert notificationManager != null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String NOTIFICATION_CHANNEL_ID = "weather_forecast_ongoing_notification";
                CharSequence name = "Ongoing Notification";
                // Builds a silent channel with no vibration, lights or sound. Creating a channel
                // that already exists does not reset settings the user changed.
                NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
                // Configure the notification channel.
                mChannel.enableVibration(false);
                mChannel.enableLights(false);
                mChannel.setSound(null, null);
                nmBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                notificationManager.createNotificationChannel(mChannel);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String GROUP_KEY_NOTIFICATION = "com.weather.forecast.radar.today.live.forecast.OngoingNotification";
                nmBuilder.setGroup(GROUP_KEY_NOTIFICATION);
            }
            // The fixed id 1122 matches the cancel calls above, so each call replaces the same
            // notification.
            notificationManager.notify(1122, nm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(RequestType type, String jsonString, String requestTag) {
        // Cleared before the redraw so the refresh button comes back, which also releases
        // onHandleWork. Unlike finishRefresh, this path does not call stopSelf.
        refreshing = false;
        if (type.equals(RequestType.NOTIFI_TEMP_WEATHER)) {
            // If parsing gives null, the redraw shows -- and the cloudy icon, and nothing is
            // saved.
            weather = WeatherUtils.parseWeatherEntity(jsonString);
            updateNotification();
            if (weather != null) {
                // This timestamp feeds the 15-minute cache check in loadWeather on the next run.
                weather.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weather.setAddressFormatted(address.getFormatted_address());
                    ApplicationModules.getInstants().saveWeatherData(this, ApplicationModules.getAddressId(address), weather);
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Waits 1 s on the handler, then clears the flag and redraws with the last known weather.
        handler.postDelayed(this::refreshAfterError, 1000L);
    }

    private void refreshAfterError() {
        refreshing = false;
        updateNotification();
    }

    @Override
    public void onError(RequestType type, int statusCode, String requestTag) {
        // Same delayed release as onErrorResponse, for failures reported through RequestListener.
        handler.postDelayed(this::refreshAfterFailure, 1000L);
    }

    private void refreshAfterFailure() {
        refreshing = false;
        updateNotification();
    }
}
