/*
 * Sends a weather notification once for a scheduled hour, for either the detected location or the
 * first saved address. onHandleWork runs the refresh only in the first five minutes of the hour
 * named in the HOUR_OF_DAY extra, and only once per date and hour, using a flag kept in shared
 * preferences. refreshNotification picks the address, loads its stored weather and shows a
 * notification from it at once. If that data is missing or older than fifteen minutes, it also
 * starts a network request. onSuccess then replaces currentWeather, shows the notification again
 * and saves the data. The fields address, addressName and currentWeather carry state from the
 * refresh to the callback.
 */
package com.weather.forecast.radar.today.service;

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
import android.support.v4.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.radar.today.MainActivity;
import com.weather.forecast.radar.today.database.ApplicationModules;
import com.weather.forecast.radar.today.database.Preference;
import com.weather.forecast.radar.today.database.PreferenceHelper;
import com.weather.forecast.radar.today.helpers.LocaleWrapper;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.models.location.Address;
import com.weather.forecast.radar.today.models.weather.Currently;
import com.weather.forecast.radar.today.models.weather.WeatherEntity;
import com.weather.forecast.radar.today.request.RequestListener;
import com.weather.forecast.radar.today.request.RequestType;
import com.weather.forecast.radar.today.request.WeatherRequester;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.lang.reflect.Type;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DailyNotificationService extends JobIntentService implements Response.ErrorListener, RequestListener {
    /**
     * Holds the current date as dd/MM/yyyy, a space and the requested hour, so a run for hour 8
     * ends in " 8". It is compared with the stored flag so the same date and hour are handled only
     * once.
     */
    private String notificationFlag;
    private Address address = new Address();
    private String addressName;
    private WeatherEntity currentWeather;
    private Handler handler = new Handler();

    /**
     * Enqueues work under job id 131. Any exception is printed and swallowed, so the caller gets
     * no sign that enqueueing failed.
     */
    public static void enqueueWork(Context context, Intent intent) {
        try {
            enqueueWork(context, DailyNotificationService.class, 131, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    protected void onHandleWork(Intent intent) {
        DebugLog.loge("");
        if (intent.getExtras() != null && intent.getExtras().containsKey("HOUR_OF_DAY")) {
            int hour = intent.getExtras().getInt("HOUR_OF_DAY");
            // The hour and minute are each found by formatting the clock as text and parsing it
            // back, so "08" becomes 8.
            int currentHourOfDay = Integer.parseInt(formatDate(System.currentTimeMillis(), "HH"));
            int minute = Integer.parseInt(formatDate(System.currentTimeMillis(), "mm"));
            DebugLog.loge("hour: " + hour);
            DebugLog.loge("currentHour: " + currentHourOfDay);
            DebugLog.loge("currentMinutes: " + minute);

            notificationFlag = formatDate(System.currentTimeMillis(), "dd/MM/yyyy") + " " + hour;

            // For a requested hour of 8, a run at 08:03 with a stored flag from an earlier day
            // passes, while a run at 08:07 or at 09:02 does not. The flag is saved before the
            // refresh, so a second run at 08:04 skips even if the first refresh showed nothing.
            if (hour == currentHourOfDay && minute <= 5 && !SharedPreference.getString(this, "com.weather.forecast.radar.today.live.forecast.DAILY_NOTIFICATION_FLAG", "").equals(notificationFlag)) {
                SharedPreference.setString(this, "com.weather.forecast.radar.today.live.forecast.DAILY_NOTIFICATION_FLAG", notificationFlag);
                refreshNotification();
            }
        }
    }

    /**
     * Formats epoch milliseconds with the given Joda pattern. onHandleWork relies on "HH" giving
     * 00 to 23 and "mm" giving 00 to 59.
     */
    private String formatDate(long time, String pattern) {
        DateTimeFormatter fmt = DateTimeFormat.forPattern(pattern);
        Locale locale = Locale.ENGLISH;
        fmt.withLocale(locale);
        return fmt.print(time);
    }

    /**
     * Does nothing when currentWeather is null, so a refresh with no stored data shows nothing
     * until onSuccess supplies data. By default the raw temperature goes through
     * fahrenheitToCelsius and is rounded. When the KEY_FAHRENHEIT_TEMPERATURE preference string
     * parses as true, the raw value is rounded instead, so 68.4 shows as 68°F.
     */
    private void showNotification() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String titleNotification;
        if (this.currentWeather != null) {
            Currently currently = this.currentWeather.getCurrently();
            titleNotification = Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "\u00b0C (" + WeatherUtils.translateSummary(currently.getSummary(), this) + ")";
            if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this))) {
                titleNotification = Math.round(currently.getTemperature()) + "\u00b0F (" + WeatherUtils.translateSummary(currently.getSummary(), this) + ")";
            }
            int iconId = WeatherUtils.getWeatherIcon(currently.getSummary(), currently.getIcon(), true);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder nb = new NotificationCompat.Builder(this).setContentIntent(
                    PendingIntent.getActivity(
                            this,
                            0,
                            notificationIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT))
                    .setContentTitle(this.addressName)
                    .setContentText(titleNotification)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(iconId);

            // On Android O and later the notification is tied to the weather_daily_notification
            // channel, and that channel is created on every call before notify.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("weather_daily_notification", getString(R.string.txt_notification), NotificationManager.IMPORTANCE_HIGH);
                nb.setChannelId("weather_daily_notification");
                assert notificationManager != null;
                notificationManager.createNotificationChannel(channel);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                nb.setGroup("com.weather.forecast.radar.today.live.forecast.DailyNotification");
            }
            Notification notification = nb.build();
            // This assignment replaces every flag that build set and leaves only auto-cancel, so
            // the notification is dismissed when tapped.
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            assert notificationManager != null;
            // Id 1100 is fixed, so each call replaces the previous notification from this service.
            // refreshNotification cancels the same id when it finds no address.
            notificationManager.notify(1100, notification);
        }
    }

    /**
     * When KEY_CURRENT_LOCATION is true, the address is the detected-location object stored under
     * KEY_OBJECT_ADDRESS. Otherwise it is the first entry of the saved address list. address is
     * reset to null first, so an empty list leaves it null.
     */
    private void refreshNotification() {
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        Type listType = new TypeToken<Address>() {
        }.getType();
        this.address = null;
        if (isCurrentLocation) {
            this.address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", listType, this);
        } else {
            if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
                this.address = Preference.getAddressList(this).get(0);
            }
        }

        // With no address, the old notification is removed and nothing else happens.
        if (this.address == null) NotificationManagerCompat.from(this).cancel(1100);

        if (this.address != null && this.address.getGeometry() != null && this.address.getGeometry().getLocation() != null) {
            this.addressName = this.address.getFormatted_address();
            double lat = this.address.getGeometry().getLocation().getLat();
            double lng = this.address.getGeometry().getLocation().getLng();
            this.currentWeather = ApplicationModules.getInstants().getWeatherData(this, ApplicationModules.getAddressId(this.address));
            // Stored data, if present, is shown before any network refresh, so the user sees
            // something even when offline.
            showNotification();
            // Data updated less than 900000 ms (15 minutes) ago is used as it is. Data from 20
            // minutes ago, or no data at all, leads to a fetch, but only when the network is
            // available.
            if (this.currentWeather != null && (System.currentTimeMillis() - this.currentWeather.getUpdatedTime()) < 900000L) {
                DebugLog.loge("\nUse data in DB" + " - Data updated: " + UtilsLib.getDateTime(this.currentWeather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
            } else {
                // The request is posted to the Handler created with the service object, so it
                // starts on that Handler's thread and not on the work thread.
                if (WeatherUtils.isNetworkAvailable(this)) this.handler.post(() -> fetchWeatherAt(lat, lng));
            }
        }
    }

    private void fetchWeatherAt(double lat, double lng) {
        // The NOTIFI_WEATHER type is what onSuccess checks, so responses of any other type are
        // ignored there.
        new WeatherRequester(RequestType.NOTIFI_WEATHER, this).requestWeather(lat, lng, 0L);
    }

    @Override
    public void onSuccess(RequestType type, String response, String url) {
        if (type.equals(RequestType.NOTIFI_WEATHER)) {
            // The parsed weather is shown first. It is then stamped with the current time and
            // saved under the address id, so a refresh within the next 15 minutes reuses it. The
            // save is skipped when address is null.
            this.currentWeather = WeatherUtils.parseWeatherEntity(response);
            showNotification();
            if (this.currentWeather != null) {
                this.currentWeather.setUpdatedTime(System.currentTimeMillis());
                if (this.address != null) {
                    this.currentWeather.setAddressFormatted(this.address.getFormatted_address());
                    ApplicationModules.getInstants().saveWeatherData(this, ApplicationModules.getAddressId(this.address), this.currentWeather);
                }
            }
        }
    }

    @Override
    public void onError(RequestType type, int errCode, String errMsg) {

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.loge("");
    }
}
