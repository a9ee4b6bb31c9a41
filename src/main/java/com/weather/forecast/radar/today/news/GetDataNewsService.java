/*
 * Posts a notification with today's weather for the first saved place. onHandleWork picks that
 * place and reads its cached weather. If the cache is fresh, onHandleWork shows it at once. If the
 * cache is stale and the device is online, it starts a request whose reply comes back to
 * onSuccess, which parses, stamps, saves and then shows it. If the device is offline, it shows the
 * stale cache. The address field is set in onHandleWork and later read by onSuccess and showNews,
 * so those two rely on onHandleWork having run first.
 */
package com.weather.forecast.radar.today.news;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;

import com.weather.forecast.radar.today.MainActivity;
import com.weather.forecast.radar.today.database.ApplicationModules;
import com.weather.forecast.radar.today.helpers.LocaleWrapper;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.models.location.Address;
import com.weather.forecast.radar.today.models.weather.Currently;
import com.weather.forecast.radar.today.models.weather.DataDay;
import com.weather.forecast.radar.today.models.weather.WeatherEntity;
import com.weather.forecast.radar.today.request.RequestListener;
import com.weather.forecast.radar.today.request.RequestType;
import com.weather.forecast.radar.today.request.WeatherRequester;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.util.List;

/**
 * The daily weather news: today's weather of the first saved place, shown once a day after the
 * screen is unlocked (ScreenStateReceiver decides when). Cached weather younger than 15 minutes is
 * shown as it is; otherwise it is fetched first.
 */
public class GetDataNewsService extends JobIntentService implements RequestListener {
    private Address address;
    private Handler handler = new Handler();

    public static void enqueueWork(Context context, Intent intent) {
        // JobIntentService needs one fixed job id per service class, so every enqueue for this
        // service must use 132.
        enqueueWork(context, GetDataNewsService.class, 132, intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resource strings used in the notification are looked up through the wrapped context.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        List<Address> addressList = ApplicationModules.getAddressList(this);
        // With no saved place nothing is posted and the day is not recorded.
        if (addressList == null || addressList.isEmpty()) {
            return;
        }
        address = addressList.get(0);
        if (address.getGeometry() == null || address.getGeometry().getLocation() == null) {
            return;
        }
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(this, ApplicationModules.getAddressId(address));
        // Example: data saved 10 minutes ago gives 600,000 ms, which is under 900,000, so it is
        // shown as it is. Data saved 20 minutes ago is fetched again. An updatedTime of 0 always
        // leads to a fetch.
        if (weather != null && System.currentTimeMillis() - weather.getUpdatedTime() < 900000L) {
            showNews(weather);
        } else if (WeatherUtils.isNetworkAvailable(this)) {
            double lat = address.getGeometry().getLocation().getLat();
            double lng = address.getGeometry().getLocation().getLng();
            // The request is posted to the Handler's thread and runs asynchronously, so
            // onHandleWork returns at once and the result arrives in onSuccess or onError.
            handler.post(() -> new WeatherRequester(RequestType.NOTIFI_WEATHER, this).requestWeather(lat, lng, 0L));
        } else if (weather != null) {
            showNews(weather);
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String code) {
        WeatherEntity weather = WeatherUtils.parseWeatherEntity(response);
        // A reply that does not parse posts nothing and saves nothing.
        if (weather == null) {
            return;
        }
        // The entity is stamped before saving, so the next run finds it fresh within 15 minutes.
        weather.setUpdatedTime(System.currentTimeMillis());
        weather.setAddressFormatted(address.getFormatted_address());
        ApplicationModules.getInstants().saveWeatherData(this, ApplicationModules.getAddressId(address), weather);
        showNews(weather);
    }

    @Override
    public void onError(RequestType requestType, int errCode, String errorMessage) {
    }

    private String formatTemperature(double fahrenheit, boolean isFahrenheit) {
        // Values are stored in Fahrenheit and rounded to whole degrees. For example, 68 with
        // Celsius becomes 20 and gives "20°".
        return Math.round(isFahrenheit ? fahrenheit : WeatherUtils.fahrenheitToCelsius(fahrenheit)) + "\u00b0";
    }

    /**
     * Posts today's weather (now, high and low, summary) and records the day, so the news shows
     * once a day.
     */
    private void showNews(WeatherEntity weather) {
        Currently currently = weather.getCurrently();
        boolean isFahrenheit = WeatherUtils.isFahrenheitEnabled(this);
        StringBuilder text = new StringBuilder();
        text.append(formatTemperature(currently.getTemperature(), isFahrenheit)).append(isFahrenheit ? "F" : "C");
        // High and low appear only when at least one day exists, giving for example "20°C (24° /
        // 15°) - Clear".
        if (weather.getDaily() != null && weather.getDaily().getData() != null && !weather.getDaily().getData().isEmpty()) {
            DataDay today = weather.getDaily().getData().get(0);
            text.append(" (").append(formatTemperature(today.getTemperatureMax(), isFahrenheit))
                    .append(" / ").append(formatTemperature(today.getTemperatureMin(), isFahrenheit)).append(")");
        }
        text.append(" - ").append(WeatherUtils.translateSummary(currently.getSummary(), this));

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26. Creating the same id again on each call is allowed.
            notificationManager.createNotificationChannel(new NotificationChannel("weather_news", getString(R.string.lbl_daily_weather_news), NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "weather_news")
                .setContentTitle(getString(R.string.lbl_today_weather_news) + " - " + address.getFormatted_address())
                .setContentText(text.toString())
                .setSmallIcon(WeatherUtils.getWeatherIcon(currently.getSummary(), currently.getIcon(), true))
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true);
        // The fixed id makes each news notification replace the previous one.
        notificationManager.notify(1101, builder.build());
        // The day is recorded only after the notification has been posted.
        WeatherNewsHelper.markShownToday(this);
    }
}
