/*
 * Builds and fills the two pages of a lock-screen ViewPager from one WeatherEntity. Position 0 is
 * a banner with a live clock, current conditions, an hourly strip, an unlock bar, and settings and
 * camera buttons. Position 1 is a detail page with the full current readings, shown in the units
 * chosen in preferences, plus hourly and daily lists. The constructor registers this adapter with
 * three AppState dispatchers and a minute-tick receiver. destroyItem removes only the dispatcher
 * registrations, so the owner must call unregisterTimeReceiver itself. Temperatures from the
 * entity are shown as-is in Fahrenheit mode and otherwise go through fahrenheitToCelsius; button
 * clicks are forwarded to the ToggleListener.
 */
package com.weather.forecast.radar.today.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.radar.today.database.PreferenceHelper;
import com.weather.forecast.radar.today.helpers.DateFormatter;
import com.weather.forecast.radar.today.helpers.NotificationChecker;
import com.weather.forecast.radar.today.helpers.NotificationHelper;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.models.Precipitation;
import com.weather.forecast.radar.today.models.Pressure;
import com.weather.forecast.radar.today.models.weather.Currently;
import com.weather.forecast.radar.today.models.weather.DataDay;
import com.weather.forecast.radar.today.models.weather.DataHour;
import com.weather.forecast.radar.today.models.weather.WeatherEntity;
import com.weather.forecast.radar.today.service.CheckScreenStateService;
import com.weather.forecast.radar.today.weather.AppState;
import com.weather.forecast.radar.today.weather.customview.UnlockBar;
import com.weather.forecast.radar.today.weather.event.lifecycle.LifecycleListener;
import com.weather.forecast.radar.today.weather.event.refresh.RefreshListener;
import com.weather.forecast.radar.today.weather.event.start.StartListener;
import com.weather.forecast.radar.today.weather.listener.Marker;
import com.weather.forecast.radar.today.weather.listener.ToggleListener;
import com.weather.forecast.radar.today.weather.listener.WeatherViewCallbacks;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Implements the three dispatcher listener interfaces so AppState can call back into it. Of those
 * callbacks, only onDestroyEvent does any work, and it refreshes the banner clock.
 */
public class LockScreenPagerAdapter extends PagerAdapter implements Marker,
        StartListener,
        RefreshListener,
        LifecycleListener {

    /**
     * Set each time instantiateItem inflates a page. setAddress uses these views to look up a text
     * view when the holder field for it is still null.
     */
    View bannerView;
    View homeView;
    /**
     * Both holders are null until their page is instantiated, which is why setAddress and
     * hideRateButton check for null first.
     */
    ViewHolder bannerHolder;
    ViewHolder homeHolder;
    private Context context;
    private WeatherEntity weather;
    private ToggleListener weatherListener;
    private Listener listener;
    private String address;
    private WeatherViewCallbacks weatherCallback;
    private NotificationChecker notificationAccess;
    private TextView timeView, amPmView;
    private ViewPager pager;
    /**
     * The city's UTC offset in milliseconds. It stays 0 when weather is null or the offset text
     * cannot be parsed, and it shifts the sunrise/sunset times and the hourly adapter's times.
     */
    private int timeOffset = 0;
    /**
     * ACTION_TIME_TICK arrives once a minute, and onDestroyEvent here only refreshes the clock texts.
     * The receiver stays registered from the constructor until unregisterTimeReceiver is called.
     */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDestroyEvent();
        }
    };

    /**
     * The Service is used as the Context for inflating views, reading preferences, registering the
     * receiver, showing dialogs and sending broadcasts. The address may change later through
     * setAddress.
     */
    public LockScreenPagerAdapter(Service context, WeatherEntity weather, String address, ToggleListener listener, Listener mListener, WeatherViewCallbacks weatherCallback, NotificationChecker notificationAccess, ViewPager pager) {
        this.context = context;
        this.weather = weather;
        this.weatherListener = listener;
        this.listener = mListener;
        this.weatherCallback = weatherCallback;
        this.address = address;
        // These registrations are undone in destroyItem, which runs once per destroyed page, so
        // the first page removed already detaches this adapter from all three dispatchers.
        AppState.refreshDispatcher.addListener(this);
        AppState.startDispatcher.addListener(this);
        AppState.lifecycleDispatcher.addListener(this);
        this.notificationAccess = notificationAccess;
        this.pager = pager;
        // register receiver
        context.registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        if (weather != null) {
            try {
                // The offset is a number of hours held as text. For example, "-5.5" gives -5.5 ×
                // 60 × 60 × 1000 = -19,800,000 ms.
                float offset = Float.parseFloat(weather.getOffset());
                timeOffset = (int) (offset * 60 * 60 * 1000);
            } catch (NumberFormatException ignored) {

            }
        }
    }

    /**
     * Unregisters the time tick receiver.
     */
    public void unregisterTimeReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so a
        // second call only prints a stack trace instead of crashing.
        try {
            context.unregisterReceiver(timeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page's key object is the inflated root view that instantiateItem returns.
        return view == o;
    }

    @SuppressLint("InflateParams")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Every call inflates a fresh view and creates a fresh ViewHolder, replacing the stored
        // fields, so they always refer to the most recently built page at each position.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (position) {
            case 0:
                assert inflater != null;
                bannerView = inflater.inflate(R.layout.fragment_lock_screen_banner, null);
                container.addView(bannerView, 0);
                bannerHolder = new ViewHolder();
                bindBannerViews(bannerView, bannerHolder);
                return bannerView;
            case 1:
                assert inflater != null;
                homeView = inflater.inflate(R.layout.fragment_lock_screen_home, null);
                container.addView(homeView, 1);
                homeHolder = new ViewHolder();
                bindDetailViews(homeView, homeHolder);
                return homeView;
            default:
                break;
        }
        // getCount limits positions to 0 and 1, so this null is reached only for an out-of-range
        // position.
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * Stores the address so later bindings use it, then writes it into whichever pages already
     * exist. It writes to the banner's address text and the detail page's name text.
     */
    public void setAddress(String address) {
        this.address = address;
        try {
            DebugLog.loge(address);
            if (bannerHolder != null) {
                // The holder field can be null if the page was bound without weather (the detail
                // page) or if binding stopped early (the banner), so the view is looked up
                // directly from the page root.
                if (bannerHolder.addressText == null) {
                    bannerHolder.addressText = bannerView.findViewById(R.id.tv_address_lock);
                }
                bannerHolder.addressText.setText(address);
            }
            if (homeHolder != null) {
                if (homeHolder.nameText == null) {
                    homeHolder.nameText = homeView.findViewById(R.id.tv_name_lock);
                }
                homeHolder.nameText.setText(address);
            }


        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * rateButton is only set when the detail page was bound with weather; otherwise the resulting
     * exception is caught and logged.
     */
    public void hideRateButton() {
        try {
            if (homeHolder != null)
                homeHolder.rateButton.setVisibility(View.GONE);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Does nothing when weather is null, which leaves every detail field of the holder null. With
     * weather present, the daily data must have at least one entry, because entry 0 supplies
     * today's min/max, sunrise, sunset and moon phase.
     */
    @SuppressLint({"DefaultLocale", "ClickableViewAccessibility"})
    private void bindDetailViews(final View view, final ViewHolder holder) {

        if (weather != null) {


            // The icon comes from the icon key, but a summary containing "Humid" (a case-sensitive
            // match) replaces it with the humidity drawable.
            int resourceId = WeatherUtils.getWeatherIcon(weather.getCurrently().getIcon());
            if ((weather.getCurrently().getSummary()).contains("Humid")) {
                resourceId = R.drawable.humidity;
            }
            // Both flags are stored as strings. parseBoolean gives false for null or anything
            // other than "true" (ignoring case), so the default is Celsius with a 24-hour clock.
            boolean isF = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean is12h = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));


            holder.bannerAdLayout = (LinearLayout) view.findViewById(R.id.ll_ads_banner_lock_screen);
            holder.topNativeAdLayout = (LinearLayout) view.findViewById(R.id.ll_native_adview_lock_top);
            holder.bottomNativeAdLayout = (LinearLayout) view.findViewById(R.id.ll_native_adview_lock_botton);
            holder.detailTemperatureText = (TextView) view.findViewById(R.id.tv_temperature_lock_details);
            holder.detailTypeTemperatureText = (TextView) view.findViewById(R.id.tv_type_temperature_details);
            holder.detailTemperatureMaxText = (TextView) view.findViewById(R.id.tv_temperature_max_lock_details);
            holder.detailTemperatureMinText = (TextView) view.findViewById(R.id.tv_temperature_min_lock_details);
            holder.detailWindText = (TextView) view.findViewById(R.id.tv_wind_details);
            holder.detailWindSpeedText = (TextView) view.findViewById(R.id.tv_wind_speed_details);
            holder.detailSummaryText = (TextView) view.findViewById(R.id.tv_summary_details);
            holder.precipTypeImage = (ImageView) view.findViewById(R.id.iv_precip_type_lock_details);
            holder.detailDailyList = (RecyclerView) view.findViewById(R.id.rv_day_lock_details);
            holder.detailHourlyList = (RecyclerView) view.findViewById(R.id.rv_hour_lock_details);
            holder.nameText = (TextView) view.findViewById(R.id.tv_name_lock);
            holder.humidityText = view.findViewById(R.id.tvHumidity);
            holder.precipitationText = view.findViewById(R.id.tvPrecipitation);
            holder.willHomeText = view.findViewById(R.id.tvWillHome);
            holder.sunriseText = view.findViewById(R.id.tvSunrise);
            holder.dewPointText = view.findViewById(R.id.tvDewPoint);
            holder.cloudCoverText = view.findViewById(R.id.tvCloudCover);
            holder.pressureText = view.findViewById(R.id.tvPressure);
            holder.sunsetText = view.findViewById(R.id.tvSunset);
            holder.chanceOfRainText = view.findViewById(R.id.tv_chance_of_rain);
            holder.uvIndexText = view.findViewById(R.id.tv_uv_index);
            holder.moonPhasesText = view.findViewById(R.id.tv_moon_phases);
            holder.moonPhasesImage = view.findViewById(R.id.iv_moon_phases);
            holder.weatherHomeImage = view.findViewById(R.id.ivWeatherHome);


            holder.shareButton = view.findViewById(R.id.iv_share_details_lock);
            holder.rateButton = view.findViewById(R.id.iv_rate_details_lock);
            // The network check runs only once, at bind time; nothing here shows the rate button
            // again later.
            if (!UtilsLib.isNetworkConnect(context)) {
                holder.rateButton.setVisibility(View.GONE);
            }

            Currently currently = weather.getCurrently();
            final ArrayList<DataDay> daily = (weather.getDaily()).getData();
            final ArrayList<DataHour> hourly = (weather.getHourly()).getData();
            // Throws if the daily list is empty, before any text is set.
            final DataDay today = ((DataDay) (weather.getDaily()).getData().get(0));
            final String cityTimeZone = weather.getTimezone();

            holder.nameText.setText(address);
            // Selecting the text view lets a marquee ellipsize, if the layout sets one, scroll the
            // long address.
            holder.nameText.setSelected(true);

            // Share and rate both pass the tapped view to the ToggleListener with true, so the
            // listener tells them apart by the view.
            holder.shareButton.setOnClickListener(v -> onShareClick(v));

            holder.rateButton.setOnClickListener(v -> onRateClick(v));

            // display outdoor stuff
            holder.cloudCoverText.setText(String.format("%s %%", String.valueOf(Math.round(currently.getCloudCover() * 100))));

            holder.precipTypeImage.setImageResource(resourceId);
            holder.weatherHomeImage.setImageResource(resourceId);
            holder.humidityText.setText(String.format("%s %%", String.valueOf(Math.round(currently.getHumidity() * 100))));
            holder.detailSummaryText.setText(WeatherUtils.translateSummary(currently.getSummary(), context));
            holder.detailWindText.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), context));
            holder.uvIndexText.setText(WeatherUtils.getUvIndexText(context, currently.getUvIndex()));
            // The moon phase is held as text and parsed here; a value that cannot be parsed throws
            // out of this method.
            holder.moonPhasesText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase()), context));
            holder.moonPhasesImage.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase())));
            // Builds text such as "(<type text>) 50%" from a probability of "0.5". A null
            // probability is treated as "0", and unparsable text shows 0. The int cast truncates
            // rather than rounds.
            StringBuilder chanceOfRainText = new StringBuilder();
            chanceOfRainText.append("(");
            chanceOfRainText.append(WeatherUtils.getPrecipTypeText(context, currently.getPrecipType()));
            chanceOfRainText.append(")");
            try {
                chanceOfRainText.append(" ");
                chanceOfRainText.append((int) (Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                chanceOfRainText.append(" ").append(0);
            }
            chanceOfRainText.append("%");
            // trim only removes spaces at the two ends, so the space between the type and the
            // number stays.
            holder.chanceOfRainText.setText(chanceOfRainText.toString().trim());
            if (!is12h) {
                // Sunrise and sunset are in seconds, so they are multiplied by 1000 to get
                // milliseconds, then shifted by timeOffset so they show the city's local time
                // rather than the device's.
                holder.sunriseText.setText(DateFormatter.formatDateWithOffset(weather.getDaily().getData().get(0).getSunriseTime() * 1000, timeOffset, "HH:mm"));
                holder.sunsetText.setText(DateFormatter.formatDateWithOffset(weather.getDaily().getData().get(0).getSunsetTime() * 1000, timeOffset, "HH:mm"));

            } else {
                holder.sunriseText.setText(DateFormatter.formatDateWithOffset(weather.getDaily().getData().get(0).getSunriseTime() * 1000, timeOffset, "hh:mm a"));
                holder.sunsetText.setText(DateFormatter.formatDateWithOffset(weather.getDaily().getData().get(0).getSunsetTime() * 1000, timeOffset, "hh:mm a"));

            }

            // The stored unit defaults to mbar and is read up to three times. hPa and mbar show
            // the same number, and any unknown value falls through to the mbar branch.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                holder.pressureText.setText(String.valueOf(Math.round(WeatherUtils.convertToMmHg(currently.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                holder.pressureText.setText(String.valueOf(Math.round(WeatherUtils.convertToInHg(currently.getPressure()))) + " " + context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                holder.pressureText.setText(String.valueOf(Math.round((currently.getPressure()))) + " " + context.getString(R.string.unit_hPa));
            } else {
                holder.pressureText.setText(String.valueOf(Math.round((currently.getPressure()))) + " " + context.getString(R.string.unit_mbar));
            }

            // Prints up to six decimals with no trailing zeros: 0.0394 prints as "0.0394" and 0.0
            // prints as "0".
            DecimalFormat decimalFormat = new DecimalFormat("#0.######");
            holder.detailWindSpeedText.setText(WeatherUtils.formatWindSpeed(context, currently.getWindSpeed()));

            // The intensity is treated as inches, converted only when the unit is mm, which is
            // also the default when nothing is stored.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                holder.precipitationText.setText(String.valueOf(decimalFormat.format(WeatherUtils.inchToMillimeter(currently.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));

            } else {
                holder.precipitationText.setText(String.format("%s %s", String.valueOf(decimalFormat.format(currently.getPrecipIntensity())), context.getString(R.string.unit_in)));
            }

            // Fahrenheit mode shows the raw values. Celsius mode converts each one and pads a
            // temperature from 1 to 9 with a leading zero, so 41°F becomes 5°C and shows as "05",
            // while 0 and negative values are not padded.
            if (isF) {
                holder.willHomeText.setText(String.format("%d", Math.round(currently.getApparentTemperature())));
                holder.detailTypeTemperatureText.setText("f");
                holder.detailTemperatureText.setText(String.format("%d", Math.round(currently.getTemperature())));
                holder.detailTemperatureMinText.setText(String.format("%d", Math.round(today.getTemperatureMin())));
                holder.detailTemperatureMaxText.setText(String.format("%d", Math.round(today.getTemperatureMax())));
                holder.dewPointText.setText(String.valueOf(Math.round((currently.getDewPoint()))));

            } else {
                holder.willHomeText.setText(String.format("%d", Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature()))));
                holder.detailTypeTemperatureText.setText("c");
                // The non-short-circuit & evaluates both comparisons, each of which converts and
                // rounds the temperature again.
                if ((Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10) & (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0)) {
                    holder.detailTemperatureText.setText(String.format("0%d", Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()))));
                } else {
                    holder.detailTemperatureText.setText(String.format("%d", Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()))));
                }
                holder.detailTemperatureMinText.setText(String.format("%d", Math.round((WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())))));
                holder.detailTemperatureMaxText.setText(String.format("%d", Math.round((WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())))));
                holder.dewPointText.setText(String.valueOf(Math.round((WeatherUtils.fahrenheitToCelsius(currently.getDewPoint())))));
            }

            // The hourly adapter gets the city offset, both display flags and this adapter as its
            // last argument.
            HourAdapter hourAdapter = new HourAdapter(context, hourly, timeOffset, isF, is12h, null, this);
            LinearLayoutManager hourLayoutManager = new LinearLayoutManager(context, LinearLayout.HORIZONTAL, false);
            holder.detailHourlyList.setLayoutManager(hourLayoutManager);
            holder.detailHourlyList.setItemAnimator(new DefaultItemAnimator());
            holder.detailHourlyList.setAdapter(hourAdapter);
            hourAdapter.notifyDataSetChanged();

            DayAdapter dayAdapter = new DayAdapter(context, daily, cityTimeZone, isF, null, null);
            LinearLayoutManager dailyLayoutManager = new LinearLayoutManager(context, LinearLayout.VERTICAL, false);
            holder.detailDailyList.setLayoutManager(dailyLayoutManager);
            holder.detailDailyList.setItemAnimator(new DefaultItemAnimator());
            // disable nested scroll
            holder.detailDailyList.setNestedScrollingEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The 600 minimum height is in pixels and is applied only on API 23 and above.
                holder.detailDailyList.setMinimumHeight(600);
            }
            holder.detailDailyList.setAdapter(dayAdapter);
            dayAdapter.notifyDataSetChanged();

            // Every touch on the hourly list first calls onWeatherLoaded, then hands the event to
            // the list itself and returns the list's result.
            holder.detailHourlyList.setOnTouchListener((v, event) -> onDetailTouch(holder, v, event));
        }
    }

    private void onShareClick(View view) {
        weatherListener.onToggle(view, true);
    }

    private void onRateClick(View v) {
        weatherListener.onToggle(v, true);
    }

    /**
     * Calling the list's own onTouchEvent keeps scrolling working, because this listener consumes
     * the event before the list sees it.
     */
    private boolean onDetailTouch(ViewHolder holder, View v, MotionEvent event) {
        if (weatherCallback != null) {
            weatherCallback.onWeatherLoaded();
        }
        return holder.detailHourlyList.onTouchEvent(event);
    }

    /**
     * The whole body sits in a try that swallows every exception, so a failure partway through
     * leaves the later holder fields null and their views unbound. That includes the clock views,
     * which the tick refresh then skips.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindBannerViews(final View view, final ViewHolder holder) {
        try {
            boolean isF = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean is12h = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));

            holder.leftLayout = view.findViewById(R.id.ll_native_lock_left);
            holder.summaryText = (TextView) view.findViewById(R.id.tv_summary_lock);
            holder.detailTypeTemperatureTextLock = (TextView) view.findViewById(R.id.tv_type_temperate_lock);
            holder.hourTimeText = view.findViewById(R.id.tv_time_hour_lock);
            holder.homeTypeTimeText = view.findViewById(R.id.tv_type_time_lock_home);
            holder.dayTimeText = (TextView) view.findViewById(R.id.tv_time_day_lock);
            holder.temperatureText = (TextView) view.findViewById(R.id.tv_temperature_lock);
            holder.temperatureMaxText = (TextView) view.findViewById(R.id.tv_temperature_max_lock);
            holder.temperatureMinText = (TextView) view.findViewById(R.id.tv_temperature_min_lock);
            holder.windSpeedText = (TextView) view.findViewById(R.id.tv_wind_speed);
            holder.thumbnailImage = (ImageView) view.findViewById(R.id.iv_thumbnail_weather);
            holder.hourlyList = (RecyclerView) view.findViewById(R.id.rv_hour_weather);
            holder.settingsButton = (ImageView) view.findViewById(R.id.iv_setting_lock);
            holder.cameraButton = (ImageView) view.findViewById(R.id.iv_camera_lock);
            holder.addressText = (TextView) view.findViewById(R.id.tv_address_lock);
            holder.unlockBar = (UnlockBar) view.findViewById(R.id.iv_unlock);

            // The clock refresh in onDestroyEvent writes into these two views. It does nothing until
            // the banner page exists.
            timeView = holder.hourTimeText;
            amPmView = holder.homeTypeTimeText;

            // listeners
            holder.unlockBar.reset();
            // Finishing the unlock gesture calls onWeatherRefresh on the callback, if one is set.
            holder.unlockBar.setOnUnlockListener(() -> onUnlock());

            // This listener returns false, so the UnlockBar still runs its own touch handling and
            // the unlock gesture keeps working.
            holder.unlockBar.setOnTouchListener((v, event) -> onUnlockTouch(v, event));

            // The settings button first notifies the ToggleListener and then opens the settings
            // dialog tied to this holder.
            holder.settingsButton.setOnClickListener(v -> onSettingsClick(holder, v));

            holder.cameraButton.setOnClickListener(v -> onCameraClick(v));

            holder.hourlyList.setOnTouchListener((v, event) -> onHourlyTouch(holder, v, event));


            // display
            if (weather != null) {
                Currently currently = weather.getCurrently();
                DataDay today = (weather.getDaily()).getData().get(0);
                int resourceId = WeatherUtils.getWeatherIcon(currently.getIcon());
                if ((currently.getSummary()).contains("Humid")) {
                    resourceId = R.drawable.humidity;
                }
                holder.unlockBar.setContentDescription("Gif");
                holder.addressText.setText(address);
                // The date and the clock use the device's current time, while sunrise and sunset
                // on the detail page use the city offset.
                holder.dayTimeText.setText(WeatherUtils.getDateText(context, System.currentTimeMillis()));
                holder.summaryText.setText(WeatherUtils.translateSummary(currently.getSummary(), context));
                holder.thumbnailImage.setImageResource(resourceId);
                // Fills the clock right away instead of waiting up to a minute for the first tick.
                onDestroyEvent();
                holder.windSpeedText.setText(WeatherUtils.formatWindSpeed(context, currently.getWindSpeed()));

                if (isF) {
                    holder.temperatureText.setText("" + Math.round(currently.getTemperature()));
                    holder.temperatureMinText.setText(String.valueOf(Math.round(today.getTemperatureMin())));
                    holder.temperatureMaxText.setText(String.valueOf(Math.round(today.getTemperatureMax())));
                    holder.detailTypeTemperatureTextLock.setText("f");

                } else {
                    holder.detailTypeTemperatureTextLock.setText("c");
                    // Uses the same Celsius padding rule as the detail page: a value of 1 to 9
                    // gets a leading "0".
                    if ((Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10) & (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0)) {
                        holder.temperatureText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                    } else {
                        holder.temperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                    }
                    holder.temperatureMinText.setText(String.valueOf(Math.round((WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())))));
                    holder.temperatureMaxText.setText(String.valueOf(Math.round((WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())))));
                }


                // hourly
                final ArrayList<DataHour> hourly = weather.getHourly().getData();
                HourAdapter hourAdapter = new HourAdapter(context, hourly, timeOffset, isF, is12h, null, this);
                LinearLayoutManager hourLayoutManager = new LinearLayoutManager(context, LinearLayout.HORIZONTAL, false);
                holder.hourlyList.setLayoutManager(hourLayoutManager);
                holder.hourlyList.setItemAnimator(new DefaultItemAnimator());
                holder.hourlyList.setAdapter(hourAdapter);
                hourAdapter.notifyDataSetChanged();

            }

        } catch (Exception ignored) {

        }
    }

    private void onUnlock() {
        if (weatherCallback != null) {
            weatherCallback.onWeatherRefresh();
        }
    }

    /**
     * Calls onWeatherError for every touch event on the unlock bar, including each move. Returning
     * false lets the bar handle the event.
     */
    private boolean onUnlockTouch(View v, MotionEvent event) {
        weatherCallback.onWeatherError();
        return false;
    }

    private void onSettingsClick(ViewHolder holder, View v) {
        weatherListener.onToggle(v, true);
        showSettingsDialog(holder, v);
    }


    private void onCameraClick(View v) {
        weatherListener.onToggle(v, true);
    }

    /**
     * Mirrors onDetailTouch for the banner's hourly strip.
     */
    private boolean onHourlyTouch(ViewHolder holder, View v, MotionEvent event) {
        if (weatherCallback != null) {
            weatherCallback.onWeatherLoaded();
        }
        return holder.hourlyList.onTouchEvent(event);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        AppState.refreshDispatcher.removeListener(this);
        AppState.startDispatcher.removeListener(this);
        AppState.lifecycleDispatcher.removeListener(this);
    }

    /**
     * Refreshes the clock texts; also called on every time tick.
     */
    @Override
    public void onDestroyEvent() {
        // Both views are set only after bindBannerViews reaches them, so before the banner exists
        // each tick is ignored.
        if (timeView != null && amPmView != null) {
            try {
                // The 12-hour preference is read on every tick, so a change to it shows up within
                // a minute. In 12-hour mode the hour/minute and the AM/PM marker go to separate
                // views; in 24-hour mode the marker view is cleared.
                if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this.context))) {
                    String time12H = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm");
                    String dayH = UtilsLib.getDateTime(System.currentTimeMillis(), "a");
                    timeView.setText(time12H);
                    amPmView.setText(dayH);
                } else {
                    timeView.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    amPmView.setText("");
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }

    }

    @Override
    public void onStartEvent() {

    }

    @Override
    public void onResumeEvent() {

    }

    @Override
    public void onPauseEvent() {

    }

    @Override
    public void onRefreshEvent() {

    }

    /**
     * The dialog is built once per holder and reused; a newly instantiated banner page gets a new
     * holder and therefore a new dialog. Both toggles are reloaded from preferences each time the
     * dialog opens.
     */
    private void showSettingsDialog(ViewHolder holder, View v) {
        if (holder.dialog == null) {
            holder.dialog = new Dialog(context);
            // ColorDrawable(0) is fully transparent, so only the inflated layout is visible.
            Objects.requireNonNull(holder.dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            assert inflater != null;
            final View view = inflater.inflate(R.layout.dialog_lock_screen_settings, null);
            // requestFeature must be called before setContentView, which follows a few lines
            // later; calling it after content is added throws.
            holder.dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // The context is a Service with no activity window, so the dialog needs an overlay
            // window type. TYPE_APPLICATION_OVERLAY is used from API 26, and TYPE_SYSTEM_ALERT
            // before that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                holder.dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                holder.dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            holder.dialog.setContentView(view);
            holder.dialog.setCancelable(true);
            WeatherUtils.setViewSize(context, view, 90, -1);

        }

        ToggleButton tgLockScreen = (ToggleButton) holder.dialog.findViewById(R.id.tg_lock_screen_menu);
        ToggleButton tgShowNotification = (ToggleButton) holder.dialog.findViewById(R.id.tg_notifi_screen_menu);
        TextView tvDone = (TextView) holder.dialog.findViewById(R.id.tvDoneLock);
        tgShowNotification.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context)));
        tgLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        // The notification toggle still shows the stored value, but it can be changed only while
        // notifications are enabled for the app.
        if (notificationAccess.areNotificationsEnabled()) {
            tgShowNotification.setClickable(true);
        } else {
            tgShowNotification.setClickable(false);
        }
        // Each opening sets a new Done listener, replacing the previous one.
        tvDone.setOnClickListener(view -> onSettingsDone(holder, tgShowNotification, tgLockScreen, view));
        holder.dialog.show();
    }

    /**
     * Notifies the ToggleListener with false, closes the dialog and sends the unlock broadcast
     * before saving anything. Notification settings are saved only when notifications are enabled;
     * otherwise a toast is shown and the stored value stays as it was. For the lock screen, only
     * switching it off has an effect.
     */
    private void onSettingsDone(ViewHolder holder, ToggleButton tgShowNotification, ToggleButton tgLockScreen, View view) {
        weatherListener.onToggle(view, false);
        holder.dialog.dismiss();
        sendUnlockBroadcast();
        if (notificationAccess.areNotificationsEnabled()) {
            if (tgShowNotification.isChecked()) {
                // Scheduling or cancelling happens together with writing the flag as the string
                // "true" or "false", which is the form that bindDetailViews and showSettingsDialog
                // read back with parseBoolean.
                NotificationHelper.scheduleDailyNotifications(context);
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", context);
            } else {
                NotificationHelper.cancelDailyNotifications(context);
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", context);
            }
        } else {
            Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }

        if (!tgLockScreen.isChecked()) {
            // Turning the lock screen off saves false, stops CheckScreenStateService and then
            // calls onWeatherRefresh. When the toggle stays on, nothing is written.
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
            stopCheckService();
            weatherCallback.onWeatherRefresh();

        }
    }

    private void stopCheckService() {
        context.stopService(new Intent(context, CheckScreenStateService.class));

    }

    private void sendUnlockBroadcast() {
        // Sent with a custom action string and no target component, so it reaches every receiver
        // registered for that action.
        context.sendBroadcast(new Intent("com.weather.forecast.radar.today.live.forecast.weather.unlock"));
    }

    /**
     * Has no members; the constructor stores the instance in the listener field.
     */
    public interface Listener {

    }

    /**
     * One holder is created per page. The banner binding fills the clock, summary, unlock and
     * banner fields, the detail binding fills the detail fields, and the fields of the other page
     * stay null.
     */
    private class ViewHolder {

        LinearLayout leftLayout;
        TextView summaryText, willHomeText,

                sunriseText, humidityText, precipitationText, dewPointText,
                pressureText, cloudCoverText, chanceOfRainText, sunsetText,
                moonPhasesText,
                uvIndexText, temperatureMaxText, temperatureMinText, temperatureText, windSpeedText, hourTimeText, dayTimeText,
                addressText;

        RecyclerView hourlyList, detailHourlyList, detailDailyList;
        ImageView moonPhasesImage, shareButton, rateButton, weatherHomeImage;
        ImageView thumbnailImage, settingsButton, cameraButton, precipTypeImage;
        LinearLayout bannerAdLayout, topNativeAdLayout, bottomNativeAdLayout;

        TextView detailTemperatureText, detailTypeTemperatureText, detailTypeTemperatureTextLock,
                detailTemperatureMaxText, detailTemperatureMinText, detailWindText, detailWindSpeedText,
                detailSummaryText, homeTypeTimeText, nameText;

        UnlockBar unlockBar;

        // lock screen settings dialog
        private Dialog dialog;

    }
}
