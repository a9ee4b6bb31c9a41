/*
 * Shows the weather for one saved address: current conditions, hourly and daily lists with their
 * charts, and a radar map in a WebView, or ad banners when the address is an ad page. loadAddress
 * picks between the cached record and a network request made through fetchWeather.
 * WeatherRequester answers through onSuccess or onError, and showWeather fills every view from a
 * WeatherEntity, then rebuilds the lists and charts and asks for the radar. Temperatures are held
 * in Fahrenheit and converted to Celsius when that unit is chosen, and times are shifted by
 * timeZoneOffsetMs. The radar runs through updateRadarBackground, a loadRadarUrl call delayed by 2
 * seconds, and WebView callbacks that set radarLoading and radarLoaded; onDestroyView sets
 * radarPaused and destroys the WebView.
 */
package com.weather.forecast.radar.today.fragments;

import io.reactivex.Observable;
import io.reactivex.Observer;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.radar.today.BuildFlags;
import com.weather.forecast.radar.today.MainActivity;
import com.weather.forecast.radar.today.adapter.DailyChartAdapter;
import com.weather.forecast.radar.today.adapter.DailyForecastAdapter;
import com.weather.forecast.radar.today.adapter.HourlyAdapter;
import com.weather.forecast.radar.today.custom.ChartMarkerView;
import com.weather.forecast.radar.today.database.ApplicationModules;
import com.weather.forecast.radar.today.database.Preference;
import com.weather.forecast.radar.today.database.PreferenceHelper;
import com.weather.forecast.radar.today.helpers.AdHelper;
import com.weather.forecast.radar.today.helpers.AppLinks;
import com.weather.forecast.radar.today.helpers.DateFormatter;
import com.weather.forecast.radar.today.helpers.DeviceUtils;
import com.weather.forecast.radar.today.helpers.NotificationHelper;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.helpers.radar.RadarMapHelper;
import com.weather.forecast.radar.today.models.BarChartItem;
import com.weather.forecast.radar.today.models.Precipitation;
import com.weather.forecast.radar.today.models.location.Address;
import com.weather.forecast.radar.today.models.weather.Currently;
import com.weather.forecast.radar.today.models.weather.DataDay;
import com.weather.forecast.radar.today.models.weather.DataHour;
import com.weather.forecast.radar.today.models.weather.WeatherEntity;
import com.weather.forecast.radar.today.request.RequestType;
import com.weather.forecast.radar.today.request.WeatherRequester;
import com.weather.forecast.radar.today.weather.AppState;
import com.weather.forecast.radar.today.weather.listener.ItemActionListener;
import com.weather.forecast.radar.today.weather.listener.Marker;
import com.weather.forecast.radar.today.weather.listener.ToggleListener;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

/**
 * The fragment registers itself as the refresh listener, the click listener for its own views, and
 * the item, toggle and marker listener passed to HourlyAdapter and DailyForecastAdapter, so every
 * callback lands in this class.
 */
public class WeatherHomeFragment extends WeatherBaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ItemActionListener, ToggleListener, Marker {

    /**
     * True from onDestroyView until onResume. A delayed loadRadarUrl checks it and returns without
     * touching the WebView while it is set.
     */
    private volatile boolean radarPaused;
    /**
     * Set by onPageFinished and cleared by onRadarLoadFailed and destroyRadar. While it is true,
     * updateRadarBackground only shows and resumes the existing WebView instead of loading a new
     * page.
     */
    private volatile boolean radarLoaded;
    private WebView radarWebView;
    private View radarContainer;
    private ImageView fakeRadarImage;
    private ProgressBar radarProgress;
    private ImageView radarAddressButton;
    private TextView radarOverlayText;
    private Handler handler;
    /**
     * Milliseconds added to UTC when hours are formatted. For example, an offset string of "5.5"
     * becomes 5.5 * 3,600,000 = 19,800,000, and DST rules in showWeather may replace it.
     */
    private int timeZoneOffsetMs;
    private SwipeRefreshLayout swipeRefresh;
    private LineChart hourlyChart;
    private RecyclerView dailyChartRecycler;
    private TextView hourTypeText;
    private TextView dateText;
    private TextView hourText;
    private TextView temperatureText, temperatureUnitText;
    private TextView humidityText;
    private TextView precipitationText;
    private TextView rainProbabilityText;
    private TextView apparentTempText;
    private TextView windText;
    private TextView dewPointText;
    private TextView uvIndexText;
    private TextView maxTempText;
    private TextView cloudCoverText;
    private TextView minTempText;
    private TextView sunriseText;
    private TextView sunsetText;
    private TextView pressureText;
    private TextView summaryText;
    private ImageView precipTypeImage;
    private ImageView shareImage;
    private ImageView rateImage;
    private ImageView weatherIconImage;
    private TextView moonPhaseText;
    private ImageView moonPhaseImage;
    private RecyclerView dailyRecycler;
    private RecyclerView hourlyRecycler;
    private ScrollView weatherScrollView;
    private ScrollView adsScrollView;
    private HourlyAdapter hourlyAdapter;
    private DailyForecastAdapter dailyAdapter;
    private View rootView;
    private WeatherDetailDialogs detailDialog;
    private LinearLayout clickLocationLayout;
    private LinearLayout nativeHomeLayout;
    private LinearLayout adsTwoLayout;
    private LinearLayout nativeAdLayout;
    private LinearLayout adViewBottomLayout;
    private LinearLayout nativeAdBottomLayout;
    private LinearLayout weatherLayout;
    private RelativeLayout adsLayout;
    private LinearLayout detailCurrentlyLayout;
    private LinearLayout detailWeatherLayout;
    private TextView detailCurrentlyText;
    private TextView detailWeatherText, chanceOfRainText;
    /**
     * Replaced in onCreateView by the Bundle value. The constructor's empty Address keeps calls
     * made before that point from dereferencing null.
     */
    private Address address;
    private String timeZoneId;
    /**
     * currently, today, hourlyData and dailyData start as empty objects, so click handlers and
     * event hooks that read them before any data arrives see empty values rather than null.
     */
    private Currently currently;
    private DataDay today;
    private ArrayList<DataHour> hourlyData;
    private ArrayList<DataDay> dailyData;
    private WeatherRequester presenter;
    /**
     * When true, showWeather also stores each shown entity in preferences under
     * "KEY_ADD_DATABASE_WEATHER".
     */
    private boolean addToDatabase;
    /**
     * True from onPageStarted until the page finishes or fails. Together with radarLoaded it
     * blocks a second load from being scheduled.
     */
    private volatile boolean radarLoading;
    /**
     * Despite the name used by setRateVisible, true here means the rate icon is hidden.
     */
    private boolean hideRateIcon;
    /**
     * cancelRadarReload removes this task from handler. When it runs it restores the placeholder
     * image and discards a WebView that is still loading.
     */
    private Runnable radarLoadTask;
    /**
     * The record last passed to showWeather, and null until then. fetchWeather uses null to decide
     * whether a fresh cached record must still be shown, and the radar and chart code require it
     * to be set.
     */
    private WeatherEntity weatherEntity;

    /**
     * Static, so one value is shared by every instance. onCreate overwrites it each time a
     * fragment is created.
     */
    public static int hourItemWidthDp = 70;

    /**
     * Every field that the views and handlers read is given a non-null or neutral starting value
     * here, because onCreateView and the event hooks can run before any weather data exists.
     */
    public WeatherHomeFragment() {
        address = new Address();
        timeZoneId = TimeZone.getDefault().getID();
        currently = new Currently();
        today = new DataDay();
        hourlyData = new ArrayList<>();
        dailyData = new ArrayList<>();
        radarPaused = false;
        radarLoading = false;
        hideRateIcon = false;
        timeZoneOffsetMs = 0;
        // Built here rather than inline so the same Runnable instance can be removed later by
        // cancelRadarReload.
        radarLoadTask = new Runnable() {
            @Override
            public void run() {
                try {
                    fakeRadarImage.setVisibility(View.VISIBLE);
                    radarProgress.setVisibility(View.GONE);
                    // A WebView is discarded only if it is still mid-load. A finished radar is
                    // left alone, and radarLoading is reset so a later updateRadarBackground can
                    // start a new load.
                    if (!radarLoaded && radarLoading && radarWebView != null) {
                        radarLoading = false;
                        clearWebView(radarWebView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * The address is stored as a Serializable under "Address" and read back in onCreateView. The
     * "Load" flag is stored alongside it.
     */
    public static WeatherHomeFragment newInstance(Address address, boolean load) {
        WeatherHomeFragment fragment = new WeatherHomeFragment();
        Bundle args = new Bundle();
        args.putBoolean("Load", load);
        args.putSerializable("Address", address);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The width check is against 1080 as returned by DeviceUtils. A reported width of 1440
        // gives 50 dp per hour item, while 1080 or less gives 65 dp, which setupHourlyRecycler and
        // trimHourlyData then use in 12-hour mode.
        if (getActivity() != null && DeviceUtils.getScreenWidth(getActivity()) > 1080) {
            WeatherHomeFragment.hourItemWidthDp = 50;
        } else {
            WeatherHomeFragment.hourItemWidthDp = 65;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        try {
            // Falls back to false when the host is not a MainActivity or the context is null,
            // because the exception is swallowed.
            hideRateIcon = ((MainActivity) Objects.requireNonNull(getContext())).locationFailed;
        } catch (Exception e) {
        }

        // bindViews runs before the address is read from the arguments, so anything it triggers
        // still sees the constructor's empty Address and a null weatherEntity.
        bindViews();
        // The lock text is hidden only when more than three addresses are saved. With zero to
        // three, or a null list, it is shown. loadAddress repeats the same rule.
        if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3) {
            mainActivity.getLockText().setVisibility(View.GONE);
        } else {
            mainActivity.getLockText().setVisibility(View.VISIBLE);
        }

        // A Java assert is checked only when assertions are enabled. Otherwise a missing Bundle
        // fails on the next line with a NullPointerException.
        assert getArguments() != null;
        address = (Address) getArguments().getSerializable("Address");
        // The requester keeps this fragment as its callback target. onSuccess, onError and
        // onErrorResponse receive its results.
        presenter = new WeatherRequester(this);

        // Starts each new view with no radar load in flight, so updateRadarBackground may schedule
        // one.
        radarLoading = false;
        return rootView;
    }

    /**
     * Makes the given address current, updates the title and lock text, and shows either the
     * weather layout with cached or fetched data, or the ad layout. addToDatabase is kept for
     * showWeather.
     */
    public void loadAddress(Address address, boolean addToDatabase) {
        this.address = address;
        this.addToDatabase = addToDatabase;
        boolean adView = this.address.isAdView();
        assert mainActivity != null;
        if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3) {
            mainActivity.getLockText().setVisibility(View.GONE);
        } else {
            mainActivity.getLockText().setVisibility(View.VISIBLE);
        }
        // A current-location entry with no formatted name gets the localized "current location"
        // text, so the title and later logs have a value.
        if (TextUtils.isEmpty(this.address.getFormatted_address()) && this.address.isCurrentAddress) {
            this.address.setFormatted_address(getString(R.string.txt_current_location));
        }
        mainActivity.setTitleText(this.address.getFormatted_address());
        if (!adView) {

            weatherLayout.setVisibility(View.VISIBLE);
            adsLayout.setVisibility(View.GONE);
            if (this.address != null && this.address.getGeometry() != null) {
                // Weather is read from the cache only when the address has geometry. Without it
                // neither the cache nor the network is consulted.
                WeatherEntity weatherEntity = ApplicationModules.getInstants().getWeatherData(getContext(), ApplicationModules
                        .getAddressId(this.address));
                if (weatherEntity != null) {
                    mainActivity.setBackgroundKey(weatherEntity.getCurrently().getIcon());
                    // 1000 * 60 * 30 = 1,800,000 ms. A record 40 minutes old triggers a network
                    // request, and the cached values are still shown right away below while the
                    // request runs.
                    if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() > 1000 * 60 * 30) {
                        fetchWeather();
                    }

                    // Runs after fetchWeather on purpose. fetchWeather only starts an asynchronous
                    // request here, because a record older than 30 minutes fails its 15-minute
                    // freshness test, so the cached data appears first and onSuccess replaces it
                    // later.
                    showWeather(weatherEntity);
                } else {
                    fetchWeather();
                }
            }

        } else {

            // Ad-page entries hide the weather views, scroll the ad page to its top and switch to
            // a fixed background key. No weather is loaded for them.
            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            adsScrollView.fullScroll(View.FOCUS_UP);
            mainActivity.setBackgroundKey("ADD_LOCATION_BACKGROUND");
        }
    }

    /**
     * On an ad page both banners are placed in the ad layout. On a weather page only the top
     * banner goes into the bottom slot.
     */
    public void showAdBanners() {
        if (address.isAdView()) {

            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            AdHelper.showAdView(nativeHomeLayout, AppState.bannerAdBottom);
            AdHelper.showAdView(adsTwoLayout, AppState.bannerAdTop);
            adsScrollView.fullScroll(View.FOCUS_UP);
        } else {

            AdHelper.showAdView(adViewBottomLayout, AppState.bannerAdTop);
        }
    }

    /**
     * Passing true hides the icon and false shows it. Nothing is stored while rateImage is null,
     * so calls made before bindViews are lost, and bindViews reapplies the stored hideRateIcon.
     */
    public void setRateVisible(boolean visible) {
        if (rateImage != null) {
            this.hideRateIcon = visible;
            if (hideRateIcon)
                rateImage.setVisibility(View.GONE);
            else
                rateImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null host returns without clearing the refresh spinner; a missing geometry or location
     * clears it and returns.
     */
    private void fetchWeather() {
        if (getContext() == null) {
            return;
        }
        // The spinner is stopped here because no request will follow to stop it later.
        if (address == null
                || address.getGeometry() == null
                || address.getGeometry().getLocation() == null) {
            swipeRefresh.setRefreshing(false);
            return;
        }
        // Coordinates come from the address, not from the cached entity, so a saved address always
        // asks for its own location.
        double longitude = address.getGeometry().getLocation()
                .getLng();
        double latitude = address.getGeometry().getLocation()
                .getLat();
        DebugLog.logd("\nlatitude, longitude: " + latitude + "," + longitude);

        try {
            // The cache is consulted again even when loadAddress has just read it, because
            // onRefresh also calls this method directly.
            WeatherEntity weatherEntity = ApplicationModules.getInstants().getWeatherData(getContext(),
                    ApplicationModules
                            .getAddressId(address));

            // 1000 * 60 * 15 = 900,000 ms. A pull-to-refresh on a record that is 10 minutes old
            // reuses it and makes no request. A record that is 20 minutes old goes to the network.
            if (weatherEntity != null
                    && (System.currentTimeMillis() - weatherEntity
                    .getUpdatedTime() < 1000 * 60 * 15 )) {
                DebugLog.logd("\nUse data in DB - Data updated: "
                        + UtilsLib.getDateTime(weatherEntity
                        .getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                // The cached record is shown only when nothing has been shown yet, so a refresh
                // does not redraw identical data.
                if (this.weatherEntity == null)
                    showWeather(weatherEntity);
                swipeRefresh.setRefreshing(false);
                mainActivity
                        .setLocationNavEnabled(true);
                return;
            }

            // The progress dialog opened here is closed by onSuccess, onError or the catch below.
            if (WeatherUtils.isNetworkAvailable(getContext())) {
                WeatherUtils.showProgressDialog(getContext(), getContext().getString(R.string.alert_loading_data));
                presenter.requestWeather(latitude, longitude, 0L);
            } else {
                // With no network the background falls back to the default key and a toast
                // explains why. Any data already on screen stays.
                mainActivity.setBackgroundKey("DEFAULT_BACKGROUND");
                swipeRefresh.setRefreshing(false);
                UtilsLib.showToast(getContext(),
                        getContext().getString(R.string.network_not_found));
            }
        } catch (Exception e) {
            // Any exception during the cache read or request start is logged, and both the dialog
            // and the spinner are cleared so the screen does not stay busy.
            DebugLog.loge(e);
            WeatherUtils.hideProgressDialog();
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);
        fetchWeather();
        mainActivity
                .setLocationNavEnabled(true);
    }

    /**
     * Looks up every view, wires the listeners and sets the starting visibility. It must run after
     * rootView is inflated and before any method that touches these fields.
     */
    public void bindViews() {
        radarContainer = rootView.findViewById(R.id.fl_container_radar);
        clickLocationLayout = (LinearLayout) rootView.findViewById(R.id.ll_click_location);
        // Method references keep the location, share and rate taps out of onClick's switch on view
        // ids.
        clickLocationLayout.setOnClickListener(this::onLocationClick);
        nativeHomeLayout = (LinearLayout) rootView.findViewById(R.id.ll_native_home_page);
        adsTwoLayout = (LinearLayout) rootView.findViewById(R.id.ll_ads_two);
        nativeAdLayout = (LinearLayout) rootView.findViewById(R.id.ll_native_adview);
        adViewBottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_AdView_Botton);
        nativeAdBottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_native_adview_bottom);
        weatherLayout = (LinearLayout) rootView.findViewById(R.id.ll_home_weather);
        adsLayout = (RelativeLayout) rootView.findViewById(R.id.ll_adsview);
        weatherLayout.setVisibility(View.VISIBLE);
        radarWebView = rootView.findViewById(R.id.web_radar_address);
        fakeRadarImage = rootView.findViewById(R.id.iv_fake_radar_map);
        radarProgress = rootView.findViewById(R.id.progress_bar_radar);
        radarAddressButton = rootView.findViewById(R.id.btn_radar_address);
        hourlyChart = rootView.findViewById(R.id.line_chart_hourly);
        dailyChartRecycler = rootView.findViewById(R.id.rvChartDaily);
        radarOverlayText = rootView.findViewById(R.id.tv_overlay_web_radar);
        detailCurrentlyLayout = (LinearLayout) rootView.findViewById(R.id.ll_detail_currently);
        detailWeatherLayout = (LinearLayout) rootView.findViewById(R.id.ll_detail_weather_detail);

        // The current-conditions detail link starts hidden and the weather detail link starts
        // shown. showWeather recomputes both once text has been laid out.
        weatherLayout.setVisibility(View.VISIBLE);
        detailCurrentlyLayout.setVisibility(View.GONE);
        detailWeatherLayout.setVisibility(View.VISIBLE);
        detailCurrentlyText = rootView.findViewById(R.id.tv_detail_currently);
        detailWeatherText = rootView.findViewById(R.id.tv_detail_weather_detail);
        chanceOfRainText = rootView.findViewById(R.id.tv_chance_of_rain);
        swipeRefresh = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.red_strip);
        weatherScrollView = rootView.findViewById(R.id.scrollWeather);
        adsScrollView = rootView.findViewById(R.id.scroll_page_ads);
        hourTypeText = rootView.findViewById(R.id.tvHourType);
        dateText = rootView.findViewById(R.id.tvDate);
        hourText = rootView.findViewById(R.id.tvHour);
        temperatureText = rootView.findViewById(R.id.tvTemperature);
        temperatureUnitText = rootView.findViewById(R.id.tvTypeTemperature);
        maxTempText = rootView.findViewById(R.id.tvMaxTemperature);
        minTempText = rootView.findViewById(R.id.tvMinTemperature);
        windText = rootView.findViewById(R.id.tvWind);
        rainProbabilityText = rootView.findViewById(R.id.tv_rain_probability);
        summaryText = rootView.findViewById(R.id.tvSummary);
        precipTypeImage = rootView.findViewById(R.id.ivPrecipType);
        rateImage = rootView.findViewById(R.id.iv_rate_home);
        shareImage = rootView.findViewById(R.id.iv_share_home);
        humidityText = rootView.findViewById(R.id.tvHumidity);
        precipitationText = rootView.findViewById(R.id.tvPrecipitation);
        apparentTempText = rootView.findViewById(R.id.tvWillHome);
        sunriseText = rootView.findViewById(R.id.tvSunrise);
        dewPointText = rootView.findViewById(R.id.tvDewPoint);
        cloudCoverText = rootView.findViewById(R.id.tvCloudCover);
        uvIndexText = rootView.findViewById(R.id.tv_uv_index);
        pressureText = rootView.findViewById(R.id.tvPressure);
        sunsetText = rootView.findViewById(R.id.tvSunset);
        weatherIconImage = rootView.findViewById(R.id.ivWeatherHome);
        moonPhaseText = rootView.findViewById(R.id.tv_moon_phases);
        moonPhaseImage = rootView.findViewById(R.id.iv_moon_phases);
        dailyRecycler = rootView.findViewById(R.id.rvDay);
        hourlyRecycler = rootView.findViewById(R.id.rvHour);
        TextView more_hour_text = rootView.findViewById(R.id.llMoreHour);
        TextView more_day_text = rootView.findViewById(R.id.llMoreDay);

        // All native ad slots start hidden. showAdBanners fills the ones that are used.
        nativeAdLayout.setVisibility(View.GONE);
        nativeAdBottomLayout.setVisibility(View.GONE);
        adViewBottomLayout.setVisibility(View.GONE);

        // The WebView stays hidden and transparent until onPageFinished shows it, so the
        // placeholder image shows through until then.
        radarWebView.setVisibility(View.GONE);
        radarWebView.setBackgroundColor(Color.TRANSPARENT);

        // The whole radar block is removed when logging is enabled, on versions before Lollipop,
        // or when radar is turned off. updateRadarBackground returns early under the same
        // conditions.
        if (BuildFlags.isLogEnabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || WeatherUtils.isRadarDisabled()) {
            radarContainer.setVisibility(View.GONE);
        }

        more_hour_text.setOnClickListener(this);
        more_day_text.setOnClickListener(this);
        hourlyRecycler.setOnClickListener(this);
        dailyRecycler.setOnClickListener(this);
        radarAddressButton.setOnClickListener(this);
        radarOverlayText.setOnClickListener(this);
        detailCurrentlyText.setOnClickListener(this);
        detailWeatherText.setOnClickListener(this);

        // Scrolls both pages to the top after layout. The updateRadarBackground call inside
        // happens while weatherEntity is null, so it can at most show the placeholder.
        resetScrollPositions();

        // Pull-to-refresh is allowed only while the weather page is scrolled to the very top, so a
        // downward drag inside the page scrolls it instead of refreshing.
        weatherScrollView.getViewTreeObserver().addOnScrollChangedListener(this::onWeatherScrollChanged);
        shareImage.setOnClickListener(this::onShareClick);
        rateImage.setOnClickListener(this::onRateClick);

        // Reapplies the flag read from MainActivity in onCreateView, because rateImage did not
        // exist when that flag was read.
        setRateVisible(hideRateIcon);
    }

    private void onLocationClick(View v) {
        mainActivity.openMyLocation();
    }

    /**
     * scrollY of 0 is the top of the page and enables refresh. Any other position disables it.
     */
    private void onWeatherScrollChanged() {
        if (weatherScrollView.getScrollY() == 0) {
            swipeRefresh.setEnabled(true);
        } else {
            swipeRefresh.setEnabled(false);
        }
    }

    private void onShareClick(View v) {
        AppLinks.shareApp(getActivity());
    }

    private void onRateClick(View v) {
        WeatherUtils.rateApp(getContext());
    }

    /**
     * The 12-hour layout gets 16 dp side margins and the 24-hour layout gets 7 dp. The values are
     * converted to pixels for the current screen before being applied.
     */
    public void updateChartMargins() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) hourlyChart.getLayoutParams();

        if (isTwelveHourFormat()) {
            lp.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
            lp.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 16);

        } else {
            lp.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
            lp.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
        }

        hourlyChart.setLayoutParams(lp);
    }

    @Override
    public void onSuccess(RequestType type, String result, String mess) {
        Log.e(getClass().getSimpleName(), "onSuccess: " + address.getFormatted_address());
        WeatherUtils.hideProgressDialog();
        swipeRefresh.setRefreshing(false);
        if (type.equals(RequestType.WEATHER_REQUEST)) {
            // A null result from parsing skips display and saving, but the spinner, nav and radar
            // steps below still run.
            WeatherEntity obj = WeatherUtils.parseWeatherEntity(result);
            if (obj != null) {
                // The record is stamped with the address name and the receive time. fetchWeather
                // and loadAddress later measure freshness from this time.
                obj.setAddressFormatted(address.getFormatted_address());
                obj.setUpdatedTime(System.currentTimeMillis());
                showWeather(obj);
                if (address != null) {
                    // Whether the address had a cached record must be checked before
                    // saveWeatherData, which would otherwise make every address look already
                    // known.
                    boolean isNew = ApplicationModules.getInstants().getWeatherData(getContext(),
                            ApplicationModules.getAddressId(address)) == null;

                    ApplicationModules.getInstants().saveWeatherData(context, ApplicationModules
                            .getAddressId(address), obj);
                    // The ongoing notification restarts only when it is enabled and either this is
                    // the current-location address or its name equals the first saved address
                    // while that option is on.
                    if (WeatherUtils.isOngoingNotificationEnabled(context)) {
                        if (address.isCurrentAddress) {
                            NotificationHelper.startOngoingNotification(context);
                        } else {
                            List<Address> addresses = ApplicationModules.getAddressList(context);
                            if (WeatherUtils.isFirstAddressNotificationEnabled(context) && !WeatherUtils.isNullOrEmpty(addresses)) {
                                if (address.getFormatted_address().equals(addresses.get(0).getFormatted_address())) {
                                    NotificationHelper.startOngoingNotification(context);
                                }
                            }
                        }
                    }
                    // Runs only for an address that had no cached record before this response.
                    if (isNew) {
                        WeatherUtils.handleFirstWeatherLoad(getContext());
                    }
                }
            }
            swipeRefresh.setRefreshing(false);
            mainActivity
                    .setLocationNavEnabled(true);

            // Schedules the radar after fresh data only when neither a load is running nor a page
            // is already shown.
            if (!radarLoaded && !radarLoading)
                updateRadarBackground();
        }
        super.onSuccess(type, result, mess);
    }

    /**
     * Each scroll is posted so it runs after layout, when fullScroll can measure the content. The
     * null check skips everything before bindViews.
     */
    public void resetScrollPositions() {
        if (weatherScrollView != null) {
            weatherScrollView.post(this::scrollWeatherToTop);
            adsScrollView.post(this::scrollAdsToTop);
            updateRadarBackground();
        }
    }

    private void scrollWeatherToTop() {
        weatherScrollView.fullScroll(View.FOCUS_UP);
    }

    private void scrollAdsToTop() {
        adsScrollView.fullScroll(View.FOCUS_UP);
    }

    @SuppressLint("DefaultLocale")
    private void showWeather(WeatherEntity weatherEntity) {
        if (weatherEntity == null) {
            return;
        }
        DebugLog.logd("updateUI");

        // The entity is stored before any view work so the chart, radar and click handlers read
        // the same record even if a later step throws.
        this.weatherEntity = weatherEntity;
        try {
            // For example "-4" gives -14,400,000 ms. A string that is not a number leaves the
            // previous offset in place.
            timeZoneOffsetMs = (int) (Float.parseFloat(weatherEntity.getOffset())
                    * 60 * 60 * 1000);
        } catch (NumberFormatException e) {
        }
        // The whole entity is written to preferences on every display while addToDatabase is true.
        if (addToDatabase) {
            PreferenceHelper.saveObjectSPR(weatherEntity, "KEY_ADD_DATABASE_WEATHER",
                    getContext());
        }
        // A current-location entry uses the device zone, and any other entry uses the entity's
        // zone id. In both cases the parsed offset is replaced only while that zone is in DST,
        // with raw offset plus DST savings. A zone at UTC-5 with a 1-hour saving gives
        // -14,400,000.
        if (address.isCurrentAddress) {
            TimeZone tz = TimeZone.getDefault();
            int newTimeZoneOffset = tz.getRawOffset();
            // Get dayLightSaving
            if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                newTimeZoneOffset += tz.getDSTSavings();
                if (timeZoneOffsetMs != newTimeZoneOffset) {
                    timeZoneOffsetMs = newTimeZoneOffset;
                }
            }
        } else {
            // TimeZone.getTimeZone returns GMT for an unknown id. GMT is never in DST, so the
            // parsed offset from the entity stays in that case.
            TimeZone tz = TimeZone.getTimeZone(weatherEntity.getTimezone());
            int newTimeZoneOffset = tz.getRawOffset();
            // Get dayLightSaving
            if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                newTimeZoneOffset += tz.getDSTSavings();
                if (timeZoneOffsetMs != newTimeZoneOffset) {
                    timeZoneOffsetMs = newTimeZoneOffset;
                }
            }
        }
        currently = weatherEntity.getCurrently();
        timeZoneId = weatherEntity.getTimezone();

        int icon = WeatherUtils.getWeatherIcon(currently.getIcon());
        // A summary containing "Humid" overrides the mapped icon with the humidity drawable. The
        // same icon is used for precipTypeImage further down.
        if (currently.getSummary().contains("Humid")) {
            icon = R.drawable.humidity;
        }

        dateText.setText(DateFormatter.formatDateWithDay(getContext(),
                timeZoneId));
        hourText.setText(DateFormatter.formatLocalizedDate(getContext(),
                currently.getTime() * 1000, timeZoneOffsetMs,
                "HH:mm"));
        summaryText.setText(WeatherUtils.translateSummary(currently.getSummary(),
                getContext()));

        // The hourly and daily lists are replaced wholesale. setupHourlyRecycler may trim
        // hourlyData again afterwards.
        hourlyData = (ArrayList<DataHour>) weatherEntity.getHourly()
                .getData();
        dailyData = (ArrayList<DataDay>) weatherEntity.getDaily().getData();
        // The daily list must hold at least one day, because today and the sunrise, sunset and
        // moon values are all taken from index 0.
        today = (DataDay) dailyData.get(0);
        if (!isTwelveHourFormat()) {
            sunriseText
                    .setText(DateFormatter.formatLocalizedDate(
                            getContext(),
                            ((DataDay) weatherEntity.getDaily()
                                    .getData().get(0))
                                    .getSunriseTime() * 1000,
                            timeZoneOffsetMs, "HH:mm"));
            sunsetText.setText(DateFormatter.formatLocalizedDate(getContext(),
                    ((DataDay) weatherEntity.getDaily().getData()
                            .get(0)).getSunsetTime() * 1000,
                    timeZoneOffsetMs, "HH:mm"));
        } else {
            // In 12-hour mode every period is removed from the formatted text, so a day marker
            // written with periods is shown without them.
            sunriseText
                    .setText(DateFormatter.formatLocalizedDate(
                            getContext(),
                            ((DataDay) weatherEntity.getDaily()
                                    .getData().get(0))
                                    .getSunriseTime() * 1000,
                            timeZoneOffsetMs, "hh:mm a")
                            .replaceAll("\\.", ""));
            sunsetText.setText(DateFormatter.formatLocalizedDate(getContext(),
                    ((DataDay) weatherEntity.getDaily().getData()
                            .get(0)).getSunsetTime() * 1000,
                    timeZoneOffsetMs, "hh:mm a").replaceAll(
                    "\\.", ""));
        }
        // In this class onDestroyEvent only writes the current time at the location's offset into the
        // hour fields. It is called here to refresh the clock.
        onDestroyEvent();
        // The Fahrenheit branch rounds the stored values directly. The Celsius branch converts
        // each value first and then rounds.
        DecimalFormat decimalFormat;
        if (isFahrenheit()) {
            temperatureText.setText(String.format("%d",
                    Math.round(currently.getTemperature())));
            minTempText.setText(String.format("%d",
                    Math.round(today.getTemperatureMin())));
            maxTempText.setText(String.format("%d",
                    Math.round(today.getTemperatureMax())));
            temperatureUnitText.setText("F");
        } else {
            // Celsius values from 1 to 9 get a leading zero, e.g. 5 is shown as "05". Zero and
            // negative values are not padded. The same rule is repeated in onRefreshEvent.
            if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10
                    & Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) {
                temperatureText
                        .setText(String
                                .format("0%d", Math
                                        .round(WeatherUtils
                                                .fahrenheitToCelsius(currently.getTemperature()))));
            } else {
                temperatureText
                        .setText(String
                                .format("%d", Math
                                        .round(WeatherUtils
                                                .fahrenheitToCelsius(currently.getTemperature()))));
            }
            minTempText
                    .setText(String.format(
                            "%d",
                            Math.round(WeatherUtils.fahrenheitToCelsius(today
                                    .getTemperatureMin()))));
            maxTempText
                    .setText(String.format(
                            "%d",
                            Math.round(WeatherUtils.fahrenheitToCelsius(today
                                    .getTemperatureMax()))));
            temperatureUnitText.setText("C");
        }
        weatherIconImage.setImageResource(icon);
        // Cloud cover and humidity are fractions. For example 0.42 * 100 rounds to 42 and is shown
        // as "42%".
        cloudCoverText.setText(String.format(
                "%d%%",
                Math.round(currently
                        .getCloudCover() * 100)));
        humidityText.setText(String.format(
                "%d%%",
                Math.round(currently.getHumidity() * 100)));
        // The moon phase is stored as a string and parsed to a double. A value that does not parse
        // throws NumberFormatException out of showWeather.
        moonPhaseText.setText(WeatherUtils.getMoonPhaseName(Double
                .parseDouble(((DataDay) weatherEntity.getDaily().getData().get(0))
                        .getMoonPhase()), getContext()));
        moonPhaseImage
                .setImageResource(WeatherUtils.getMoonPhaseIcon(Double
                        .parseDouble(((DataDay) weatherEntity.getDaily().getData()
                                .get(0)).getMoonPhase())));
        // The cast truncates, so a UV index of 6.8 is shown as "6" followed by its level text in
        // parentheses.
        int uvIndex = (int) currently.getUvIndex();
        String status = WeatherUtils.getUvIndexLevel(getContext(), currently.getUvIndex());
        uvIndexText
                .setText(String.valueOf((int) uvIndex)
                        + " ("
                        + status + ")");
        // The text becomes "(type) NN%". A probability of "0.35" gives 35, null is treated as "0",
        // and a string that does not parse falls back to " 0%".
        StringBuilder precipStr = new StringBuilder();
        precipStr.append("("
                + WeatherUtils.getPrecipTypeText(getContext(), currently.getPrecipType()) + ")");
        try {
            precipStr.append(" ");
            precipStr
                    .append((int) (Float.parseFloat(currently
                            .getPrecipProbability() == null ? "0" : currently
                            .getPrecipProbability()) * 100)).append("%");
        } catch (NumberFormatException nfe) {
            precipStr.append(" 0%");
        }
        // The same trimmed string goes to both the chance-of-rain and the rain-probability views.
        chanceOfRainText.setText(precipStr.toString()
                .trim());
        rainProbabilityText.setText(precipStr
                .toString().trim());
        // The pattern keeps at least one integer digit and up to six decimals with trailing zeros
        // dropped, so 0.125 prints as "0.125" and 2.0 as "2".
        decimalFormat = new DecimalFormat("#0.######");
        if (isFahrenheit()) {
            dewPointText.setText(String.format("%d",
                    Math.round(currently.getDewPoint())));
            apparentTempText.setText(String.format(
                    "%d",
                    Math.round(currently
                            .getApparentTemperature())));
        } else {
            dewPointText
                    .setText(String.format("%d",
                            Math.round(WeatherUtils
                                    .fahrenheitToCelsius(currently
                                            .getDewPoint()))));
            apparentTempText
                    .setText(String.format(
                            "%d",
                            Math.round(WeatherUtils.fahrenheitToCelsius(currently
                                    .getApparentTemperature()))));
        }
        // updateWindText writes the wind speed into rainProbabilityText, replacing the string set
        // just above, while windText receives the bearing as a direction. chanceOfRainText keeps
        // the precipitation string.
        updateWindText();
        windText.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), getContext()));

        // The unit setting defaults to millimetres. In that case the stored intensity goes through
        // inchToMillimeter, and in the other case it is printed as stored with the inch label.
        String unit = SharedPreference.getString(getContext(), "PRECIPITATION_UNIT",
                Precipitation.mm.toString());

        if (unit.equals(Precipitation.mm.toString())) {
            precipitationText.setText(String.valueOf(decimalFormat
                    .format(WeatherUtils.inchToMillimeter(currently
                            .getPrecipIntensity()))
                    + " "
                    + getContext().getString(
                    R.string.unit_mm)));
        } else {
            precipitationText
                    .setText(String
                            .format("%s %s",
                                    String.valueOf(decimalFormat
                                            .format(currently
                                                    .getPrecipIntensity())),
                                    getContext().getString(
                                            R.string.unit_in)));
        }
        pressureText.setText(WeatherUtils.formatPressure(getContext(),
                currently.getPressure()));
        // Both lists are rebuilt from the freshly replaced data, and each rebuild also refreshes
        // its chart.
        setupHourlyRecycler();
        setupDailyRecycler();
        precipTypeImage.setImageResource(icon);
        mainActivity.setBackgroundKey(currently.getIcon());
        // The listener is removed before it is added so that repeated showWeather calls leave a
        // single registration of this field's listener.
        weatherScrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedAfterShow);
        weatherScrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedAfterShow);
        // Called after weatherEntity is set, because updateRadarBackground needs it to schedule a
        // radar load.
        updateRadarBackground();

        // Posted so the check runs after the new text is laid out, when ellipsis state is known.
        summaryText.post(this::updateDetailVisibility);
        // The weather detail link is hidden right away and shown again only if the posted check
        // finds ellipsized text.
        scheduleDetailVisibility();
    }

    /**
     * A single field instance is needed so the same object can be removed and re-added in
     * showWeather.
     */
    private final android.view.ViewTreeObserver.OnScrollChangedListener scrollChangedAfterShow = this::onWeatherScrollChangedAfterShow;

    private void onWeatherScrollChangedAfterShow() {
        if (weatherScrollView.getScrollY() == 0) {
            swipeRefresh.setEnabled(true);
        } else {
            swipeRefresh.setEnabled(false);
        }
    }

    /**
     * The current-conditions detail link is shown when any one of the summary, wind or rain texts
     * is cut off by ellipsis, and hidden otherwise.
     */
    private void updateDetailVisibility() {
        if (WeatherUtils.isTextEllipsized(summaryText) ||
                WeatherUtils.isTextEllipsized(windText) || WeatherUtils.isTextEllipsized(rainProbabilityText)) {
            detailCurrentlyLayout.setVisibility(View.VISIBLE);
        } else {
            detailCurrentlyLayout.setVisibility(View.GONE);
        }
    }

    private void scheduleDetailVisibility() {
        detailWeatherLayout.setVisibility(View.GONE);
        new Handler().post(this::showDetailIfNeeded);
    }

    /**
     * The check only ever shows the link. Hiding it is left to scheduleDetailVisibility, which
     * runs just before.
     */
    private void showDetailIfNeeded() {
        if (WeatherUtils.isTextEllipsized(humidityText) ||
                WeatherUtils.isTextEllipsized(chanceOfRainText) || WeatherUtils.isTextEllipsized(moonPhaseText) ||
                WeatherUtils.isTextEllipsized(precipitationText) || WeatherUtils.isTextEllipsized(apparentTempText) ||
                WeatherUtils.isTextEllipsized(sunriseText) || WeatherUtils.isTextEllipsized(dewPointText) ||
                WeatherUtils.isTextEllipsized(cloudCoverText) || WeatherUtils.isTextEllipsized(uvIndexText) ||
                WeatherUtils.isTextEllipsized(pressureText) || WeatherUtils.isTextEllipsized(sunsetText)) {
            detailWeatherLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns without changing anything while currently is null. Otherwise the speed is formatted
     * through WeatherUtils with the current context.
     */
    private void updateWindText() {
        if (currently == null) {
            return;
        }
        rainProbabilityText.setText(WeatherUtils.formatWindSpeed(getContext(), currently.getWindSpeed()));
    }


    /**
     * Shows the placeholder image and either resumes an existing radar page or schedules a new
     * load 2 seconds later. Ad pages, disabled radar, logging builds and versions before Lollipop
     * do nothing.
     */
    public void updateRadarBackground() {
        if (WeatherUtils.isRadarDisabled()) {
            return;
        }
        if (BuildFlags.isLogEnabled
                || address.isAdView()
                || WeatherUtils.isRadarDisabled()
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // The placeholder image is reset on every call, even when a finished WebView is about to
        // be shown over it.
        if (fakeRadarImage != null) {
            fakeRadarImage.setVisibility(View.VISIBLE);
            radarProgress.setVisibility(View.GONE);
            WeatherUtils.loadImage(getContext(), R.drawable.bg_radar_default, fakeRadarImage);
        }

        // An existing or in-flight page is reused. A finished page is made visible and resumed,
        // and a page that is still loading stays hidden until onPageFinished.
        if (radarLoaded || radarLoading) {
            if (radarLoaded) {
                radarWebView.setVisibility(View.VISIBLE);
                radarWebView.onResume();
            } else
                radarWebView.setVisibility(View.GONE);
            return;
        }
        // With no connection or no weather data to take coordinates from, no load is scheduled and
        // the spinner is hidden.
        if (!UtilsLib.isNetworkConnect(getContext()) || weatherEntity == null) {
            radarProgress.setVisibility(View.GONE);
            return;
        }
        // A new Handler is created for each call, so this delayed load is not tied to the handler
        // field. radarPaused is what stops it after the view is destroyed.
        new Handler().postDelayed(this::loadRadarUrl, 2000);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadRadarUrl() {
        try {
            // Loading starts 2 s after it is requested. radarPaused is set by the onDestroyView() override
            // before destroyRadar runs, and returning here keeps a load out of a WebView torn down
            // in that interval.
            if (radarPaused)
                return;
            // Latitude and longitude are held as strings. A value that does not parse ends in the
            // catch below, and the WebView is not resumed.
            double latitude = Double.parseDouble(weatherEntity.getLatitude()),
                    longitude = Double.parseDouble(weatherEntity.getLongitude());

            // JavaScript is enabled before the page loads because RadarMapHelper drives the map
            // through scripts.
            radarWebView.getSettings().setJavaScriptEnabled(true);
            radarWebView.loadUrl("https://radar.forecast-maps.example/en/radar-mobile?lat="
                    + latitude + "&lng=" + longitude + RadarMapHelper.getUrlParams(getContext(), RadarMapHelper.DEFAULT_LAYER));

            // The clients are set right after loadUrl on the same thread. Their callbacks are
            // delivered later, so the first page events are still seen.
            radarWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsTimeout() {
                    onRadarLoadFailed();
                    return super.onJsTimeout();
                }
            });
            radarWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    if (radarProgress != null)
                        radarProgress.setVisibility(View.VISIBLE);

                    // Set here rather than in updateRadarBackground, so a load that never starts
                    // leaves the flags clear and a later call may try again.
                    radarLoading = true;
                }

                @Override
                public void onPageFinished(WebView view, final String url) {
                    super.onPageFinished(view, url);
                    // A finished page counts as loaded even if network was lost. The check below
                    // then hides the WebView but keeps radarLoaded set.
                    radarLoaded = true;
                    radarLoading = false;
                    if (radarProgress != null)
                        radarProgress.setVisibility(View.GONE);
                    if (radarWebView != null)
                        radarWebView.setVisibility(View.VISIBLE);
                    if (!UtilsLib.isNetworkConnect(getContext()) && radarWebView != null) {
                        radarWebView.setVisibility(View.GONE);
                    }
                    // The map script is injected 2.5 seconds after the page finishes, and again 1
                    // second after that.
                    new Handler().postDelayed(this::injectRadarScript, 2500);
                }

                // The first injection of the map setup with the default layer. It uses the WebView
                // field, so it acts on whatever view the field holds when the delay ends.
                private void injectRadarScript() {
                    RadarMapHelper.initRadarMap(context, radarWebView, RadarMapHelper.DEFAULT_LAYER);
                    new Handler().postDelayed(this::injectRadarScriptAgain, 1000);
                }

                // A second, identical injection. Calling initRadarMap twice is how this class
                // applies the setup after the page has had more time.
                private void injectRadarScriptAgain() {
                    RadarMapHelper.initRadarMap(context, radarWebView, RadarMapHelper.DEFAULT_LAYER);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // Main-frame and subresource errors alike go through onRadarLoadFailed, so any
                    // single failed request hides the whole radar.
                    onRadarLoadFailed();
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    // HTTP error responses are handled the same way as network errors.
                    onRadarLoadFailed();
                }
            });
        } catch (Exception e) {
            // Returns without resuming, so a failed setup leaves the WebView paused and
            // radarLoading unchanged.
            e.printStackTrace();
            return;
        }
        try {
            // Resumes the WebView in case it was paused when the view was left earlier. A failure
            // here is ignored.
            radarWebView.onResume();
        } catch (Exception e) {
        }
    }

    /**
     * Hides the WebView and spinner and clears both flags, so the placeholder stays visible and a
     * later updateRadarBackground may retry.
     */
    private void onRadarLoadFailed() {
        try {
            DebugLog.loge("");
            radarWebView.setVisibility(View.GONE);
            radarProgress.setVisibility(View.GONE);
            radarLoading = false;
            radarLoaded = false;
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Clears both flags and then stops and destroys the WebView. The exception handler keeps
     * teardown from failing when views are already gone.
     */
    private void destroyRadar() {
        try {
            DebugLog.loge("\naddress: " + address.getFormatted_address());
            radarLoaded = false;
            radarLoading = false;
            if (radarWebView != null) {
                radarWebView.stopLoading();
                radarWebView.destroy();
            }
            if (radarProgress != null) {
                radarProgress.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Handler is created on first use so removeCallbacks always has a receiver. Only
     * radarLoadTask is removed.
     */
    private void cancelRadarReload() {
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(radarLoadTask);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The WebView is cleared only when radar is enabled, matching the onDestroyView() override.
        if (!WeatherUtils.isRadarDisabled()) {
            clearWebView(radarWebView);
        }
    }

    /**
     * Clears the page, history, child views and cache, then destroys the view. After destroy the
     * WebView must not be used again, and the field still refers to it.
     */
    private void clearWebView(WebView webView) {
        if (webView == null)
            return;

        // An empty address is loaded first so the current page is replaced before loading stops
        // and the cache is cleared.
        webView.loadUrl("");
        webView.stopLoading();
        webView.setTag(null);
        webView.clearHistory();
        webView.removeAllViews();
        webView.clearCache(true);
        webView.destroy();
    }

    /**
     * Builds one bar item per day from rounded highs and lows, in the chosen unit, and gives every
     * item a shared scale. It returns early when there is no daily data.
     */
    public void updateDailyChartData() {
        if (weatherEntity == null || weatherEntity.getDaily() == null || weatherEntity.getDaily().getData().isEmpty()) {
            return;
        }
        ArrayList<BarChartItem> barData = new ArrayList<>();
        int maxVal = 0, minVal = 0, maxValMax = 0;
        int index = 0;
        // Every day in the entity is used, not the dailyData field, so the chart matches the
        // stored record.
        for (DataDay day : weatherEntity.getDaily().getData()) {
            double max = day.getTemperatureMax();
            double min = day.getTemperatureMin();
            // Conversion happens before rounding, so 50.9 °F becomes about 10.5 °C and rounds to
            // 11.
            if (!isFahrenheit()) {
                max = WeatherUtils.fahrenheitToCelsius(max);
                min = WeatherUtils.fahrenheitToCelsius(min);
            }
            max = Math.round(max);
            min = Math.round(min);
            // The first day seeds both maxVal and minVal with its high.
            if (index == 0) {
                maxVal = (int) max;
                minVal = maxVal;
            }

            // Get diff between min and max
            int v = (int) Math.abs(max - min);
            if (maxValMax < v) {
                maxValMax = v;
            }
            // Both extremes track daily highs only, so minVal is the lowest high and not the
            // lowest low.
            if (maxVal < max)
                maxVal = (int) max;
            if (minVal > max)
                minVal = (int) max;
            // Items are created before the shared scale is known and are updated in the loop after
            // it.
            barData.add(new BarChartItem(v, (int) min, (int) max));

            index++;
        }
        // The range
        int val = Math.abs(maxVal - minVal) + 2;
        for (int i = 0; i < barData.size(); ++i) {
            BarChartItem item = barData.get(i);
            item.progressMax = val;
            item.min = minVal;
            item.max = maxVal;
        }

        setupDailyChart(barData);
    }

    /**
     * A new adapter and a horizontal layout manager are set on every call. On Android N and later
     * the list gets a minimum width of 56 dp per entry in dailyData.
     */
    public void setupDailyChart(ArrayList<BarChartItem> barData) {
        DailyChartAdapter dailyForecastAdapter = new DailyChartAdapter(getContext(), barData);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        dailyChartRecycler.setLayoutManager(linearLayoutManager);
        dailyChartRecycler.setItemAnimator(new DefaultItemAnimator());
        dailyChartRecycler.setAdapter(dailyForecastAdapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            dailyChartRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
    }

    /**
     * The temperatures come from createHourlyTemperatureObservable. The observer's onNext passes them
     * to setupHourlyChart.
     */
    public void loadHourlyChart() {
        // The list is built on the io scheduler and delivered on the main thread, where the chart
        // views may be changed.
        Observable<ArrayList<Integer>> observable = createHourlyTemperatureObservable();
        observable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(createHourlyChartObserver());
    }

    /**
     * Works on a sorted copy so the caller's order, which is the chart order, is kept. An empty
     * list leaves the axis unchanged.
     */
    private void setupAxisRange(ArrayList<Integer> temperature, com.github.mikephil.charting.components.YAxis yAxis) {
        ArrayList<Integer> temperatureList = new ArrayList<>(temperature);
        Collections.sort(temperatureList);

        if (temperatureList.isEmpty())
            return;
        // The axis spans from 5 below the lowest value to 2 above the highest. Values from 12 to
        // 20 give a range of 7 to 22.
        float maxY = temperatureList.get(temperatureList.size() - 1) + 2;
        float minY = temperatureList.get(0) - 5;
        yAxis.setAxisMaximum(maxY);
        yAxis.setAxisMinimum(minY);
    }

    /**
     * Does nothing when the chart view is missing or the list is empty. Otherwise it sets margins,
     * turns off every touch feature and decoration, and fills the data.
     */
    public void setupHourlyChart(ArrayList<Integer> temperature) {
        if (hourlyChart == null || temperature.isEmpty())
            return;

        updateChartMargins();

        // disable description text
        hourlyChart.getDescription().setEnabled(false);
        hourlyChart.setDragEnabled(false);
        hourlyChart.setScaleEnabled(false);
        hourlyChart.setPinchZoom(false);
        hourlyChart.setTouchEnabled(false);
        hourlyChart.setDrawGridBackground(false);
        hourlyChart.setDragDecelerationEnabled(false);

        // add data
        setHourlyChartData(temperature);

        hourlyChart.getLegend().setEnabled(false);


        XAxis xAxis = hourlyChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        // A color of 0 is fully transparent, and the X axis is then disabled entirely.
        xAxis.setTextColor(0);
        hourlyChart.getXAxis().setEnabled(false);
    }

    /**
     * The left axis range is fitted to the values and then hidden. Entries are placed at x = 0, 1,
     * 2 and so on, in list order.
     */
    public void setHourlyChartData(ArrayList<Integer> temperature) {
        com.github.mikephil.charting.components.YAxis leftAxis = hourlyChart.getAxisLeft();
        setupAxisRange(temperature, leftAxis);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setEnabled(false);


        com.github.mikephil.charting.components.YAxis rightAxis = hourlyChart.getAxisRight();
        rightAxis.setEnabled(false);

        ArrayList<com.github.mikephil.charting.data.Entry> values = new ArrayList<>();
        for (int i = 0; i < temperature.size(); i++) {
            values.add(new com.github.mikephil.charting.data.Entry(i, temperature.get(i), null));
        }

        LineDataSet dataSet;

        // setupHourlyRecycler runs from showWeather, onRefreshEvent and onPauseEvent. An existing dataset
        // is refilled rather than a second one added.
        if (hourlyChart.getData() != null &&
                ((LineData) hourlyChart.getData()).getDataSetCount() > 0) {
            dataSet = (LineDataSet) ((LineData) hourlyChart.getData()).getDataSetByIndex(0);
            dataSet.setValues(values);
            ((LineData) hourlyChart.getData()).notifyDataChanged();
            hourlyChart.notifyDataSetChanged();
        } else // create a dataset and give it a type
        {
            // The first call creates the styled dataset. Later calls reuse it through the branch
            // above, so the style is set only once per chart.
            dataSet = new LineDataSet(values, "");
            dataSet.setDrawCircles(false);
            dataSet.setDrawFilled(true);
            dataSet.setColor(Color.parseColor("#e6424d"));
            dataSet.setLineWidth(2f);
            dataSet.setValueTextSize(12f);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueFormatter(new ChartMarkerView(getContext()));
            dataSet.setFillDrawable(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.fade_white));


            ArrayList<com.github.mikephil.charting.interfaces.datasets.ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet); // add the datasets

            // create a data object with the datasets
            LineData lineData = new LineData(dataSets);
            // Highlighting is turned off to match the chart's disabled touch input.
            lineData.setHighlightEnabled(false);
            hourlyChart.setData(lineData);
        }
        hourlyChart.invalidate();
    }

    /**
     * Emits a single list of rounded hourly temperatures in the chosen unit, then completes. With
     * no entity or no hourly data it emits an empty list, which setupHourlyChart ignores.
     */
    public Observable<ArrayList<Integer>> createHourlyTemperatureObservable() {
        return Observable.create((io.reactivex.ObservableOnSubscribe<ArrayList<Integer>>) e -> {
            ArrayList<Integer> mArrayList = new ArrayList<>();
            // The fields are read on the io thread when the subscription runs, so a later
            // showWeather may replace hourlyData before or during the read.
            if (weatherEntity != null && !hourlyData.isEmpty()) {
                for (DataHour dataHour : hourlyData) {
                    int value;
                    if (!isFahrenheit())
                        value = (int) Math.round(WeatherUtils.fahrenheitToCelsius(dataHour.getTemperature()));
                    else
                        value = (int) Math.round(dataHour.getTemperature());
                    mArrayList.add(value);
                }
            }
            // Emission is skipped if the subscriber has already disposed.
            if (!e.isDisposed()) {
                e.onNext(mArrayList);
                e.onComplete();
            }
        });
    }

    /**
     * The raw Observer receives Object, and onNext casts it back to the list that the observable
     * emits. onError and onComplete do nothing.
     */
    public Observer<ArrayList<Integer>> createHourlyChartObserver() {
        return new Observer() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                updateHourlyChart((ArrayList<Integer>) o);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }


            public void updateHourlyChart(ArrayList<Integer> temperature) {
                setupHourlyChart(temperature);
            }
        };
    }

    /**
     * Shortens hourlyData while the strip it would need is 10000 px or wider, and repeats until
     * the width falls under that limit.
     */
    private void trimHourlyData() {
        // The width uses hourItemWidthDp in 12-hour mode and a fixed 50 dp in 24-hour mode, the
        // same widths setupHourlyRecycler uses. For 48 entries, if 65 dp converts to 228 px, the
        // total is 10944.
        int count = isTwelveHourFormat() ? hourlyData.size() * UtilsLib.convertDPtoPixel(getContext(), hourItemWidthDp) : hourlyData.size() * UtilsLib.convertDPtoPixel(getContext(), 50);
        if (count >= 10000) {
            List<DataHour> trimmedHourly = new ArrayList<>();
            // Lists longer than 38 keep entries 1 to 36, which drops the first hour. Shorter lists
            // keep the first 24 and need at least 24 entries, otherwise subList throws and
            // setupHourlyRecycler's catch logs it. With 48 entries at 228 px, the 36 remaining
            // entries give 8208 px and trimming stops.
            if (hourlyData.size() > 38) {
                trimmedHourly.addAll(hourlyData.subList(1, 37));
            } else {
                trimmedHourly.addAll(hourlyData.subList(0, 24));
            }
            hourlyData = new ArrayList<>(trimmedHourly);
            // The recursive call checks the width again with the shortened list.
            trimHourlyData();
        }
    }

    /**
     * Trims the data, builds the adapter with the current offset and unit and clock flags, sets
     * the minimum width on Android N and later, and reloads the chart. Any exception is logged and
     * stops the rest of the rebuild.
     */
    public void setupHourlyRecycler() {
        try {
            trimHourlyData();
            // The fragment is passed twice, as the two listener arguments, so taps on hour items
            // reach onItemAction or onToggle here.
            hourlyAdapter = new HourlyAdapter(getContext(), hourlyData,
                    timeZoneOffsetMs, isFahrenheit(), isTwelveHourFormat(),
                    this, this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            hourlyRecycler.setLayoutManager(linearLayoutManager);
            hourlyRecycler.setItemAnimator(new DefaultItemAnimator());
            hourlyRecycler.setAdapter(hourlyAdapter);
            // The minimum width uses the same per-item widths as trimHourlyData, so a trimmed list
            // also gives a narrower strip.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int minWidth;
                if (isTwelveHourFormat()) {
                    minWidth = hourlyData.size() * UtilsLib.convertDPtoPixel(getContext(), hourItemWidthDp);
                } else {
                    minWidth = hourlyData.size() * UtilsLib.convertDPtoPixel(getContext(), 50);
                }
                hourlyRecycler.setMinimumWidth(minWidth);
            }
            // The chart is reloaded after trimming, but it reads hourlyData when the io work runs,
            // so it charts the trimmed list.
            loadHourlyChart();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * A new adapter is built on every call, and updateDailyChartData rebuilds the daily bar chart
     * alongside it. Any exception is logged.
     */
    public void setupDailyRecycler() {
        try {
            dailyAdapter = new DailyForecastAdapter(getContext(), dailyData,
                    timeZoneId, this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            dailyRecycler.setLayoutManager(linearLayoutManager);
            dailyRecycler.setItemAnimator(new DefaultItemAnimator());
            dailyRecycler.setAdapter(dailyAdapter);
            // The bar chart reads the entity's daily data, while the list above uses dailyData.
            // Both are set from the same entity in showWeather.
            updateDailyChartData();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int minWidth = dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56);
                dailyRecycler.setMinimumWidth(minWidth);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onRefreshEvent() {
        super.onRefreshEvent();
        if (isFahrenheit()) {
            apparentTempText.setText(""
                    + Math.round(currently
                    .getApparentTemperature()));
            temperatureText.setText(""
                    + Math.round(currently
                    .getTemperature()));
            minTempText.setText("" + Math.round(today
                    .getTemperatureMin()));
            maxTempText.setText("" + Math.round(today
                    .getTemperatureMax()));
            temperatureUnitText.setText("F");
            dewPointText.setText(""
                    + Math.round(currently
                    .getDewPoint()));
        } else {
            dewPointText
                    .setText(""
                            + Math.round(WeatherUtils
                            .fahrenheitToCelsius(currently
                                    .getDewPoint())));
            apparentTempText
                    .setText(""
                            + Math.round(WeatherUtils
                            .fahrenheitToCelsius(currently
                                    .getApparentTemperature())));
            minTempText
                    .setText(""
                            + Math.round(WeatherUtils
                            .fahrenheitToCelsius(today
                                    .getTemperatureMin())));
            maxTempText
                    .setText(""
                            + Math.round(WeatherUtils
                            .fahrenheitToCelsius(today
                                    .getTemperatureMax())));
            temperatureUnitText.setText("C");
            if (Math.round(WeatherUtils.fahrenheitToCelsius(currently
                    .getTemperature())) < 10
                    & Math.round(WeatherUtils
                    .fahrenheitToCelsius(currently.getTemperature())) > 0) {
                temperatureText
                        .setText("0"
                                + Math.round(WeatherUtils
                                .fahrenheitToCelsius(currently
                                        .getTemperature())));
            } else {
                temperatureText
                        .setText(""
                                + Math.round(WeatherUtils
                                .fahrenheitToCelsius(currently
                                        .getTemperature())));
            }

        }

        // The list rebuilds also redraw the hourly line chart and the daily bar chart in the new
        // unit.
        setupHourlyRecycler();
        setupDailyRecycler();

        // A finished radar page is switched to the temperature layer. An unfinished or missing
        // page is left alone.
        if (radarWebView != null && radarLoaded)
            RadarMapHelper.changeLayer(context, radarWebView, RadarMapHelper.RadarLayer.TEMPERATURE.toString());
    }

    @Override
    public void onStartEvent() {
        super.onStartEvent();
        updateWindText();

        if (radarWebView != null && radarLoaded)
            RadarMapHelper.changeLayer(context, radarWebView, RadarMapHelper.RadarLayer.WIND.toString());
    }

    @Override
    public void onPauseEvent() {
        super.onPauseEvent();
        // In this branch the 12-hour times keep any periods, unlike showWeather, which removes
        // them.
        if (null != this.timeZoneId && weatherEntity != null) {
            if (!isTwelveHourFormat()) {
                sunriseText
                        .setText(DateFormatter.formatLocalizedDate(
                                getContext(),
                                ((DataDay) weatherEntity.getDaily()
                                        .getData().get(0))
                                        .getSunriseTime() * 1000,
                                timeZoneOffsetMs, "HH:mm"));
                sunsetText.setText(DateFormatter.formatLocalizedDate(getContext(),
                        ((DataDay) weatherEntity.getDaily()
                                .getData().get(0)).getSunsetTime() * 1000,
                        timeZoneOffsetMs, "HH:mm"));
            } else {
                sunriseText
                        .setText(DateFormatter.formatLocalizedDate(
                                getContext(),
                                ((DataDay) weatherEntity.getDaily()
                                        .getData().get(0))
                                        .getSunriseTime() * 1000,
                                timeZoneOffsetMs, "hh:mm a"));
                sunsetText.setText(DateFormatter.formatLocalizedDate(getContext(),
                        ((DataDay) weatherEntity.getDaily()
                                .getData().get(0)).getSunsetTime() * 1000,
                        timeZoneOffsetMs, "hh:mm a"));
            }
            // Refreshes the clock text, then rebuilds the hourly list so its items use the current
            // clock format.
            onDestroyEvent();
            setupHourlyRecycler();
        }
    }

    @Override
    public void onResumeEvent() {
        super.onResumeEvent();
        dateText.setText(DateFormatter.formatDateWithDay(getContext(),
                timeZoneId));
    }

    @Override
    public void onStopEvent() {
        super.onStopEvent();
        DecimalFormat decimalFormat = new DecimalFormat("#0.######");
        String unit = SharedPreference.getString(getContext(), "PRECIPITATION_UNIT",
                Precipitation.mm.toString());
        if (unit.equals(Precipitation.mm.toString())) {
            precipitationText.setText(String.valueOf(decimalFormat
                    .format(WeatherUtils.inchToMillimeter(currently
                            .getPrecipIntensity()))
                    + " "
                    + getContext().getString(
                    R.string.unit_mm)));
        } else {
            precipitationText
                    .setText(String
                            .format("%s %s",
                                    String.valueOf(decimalFormat
                                            .format(currently
                                                    .getPrecipIntensity())),
                                    getContext().getString(
                                            R.string.unit_in)));
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        pressureText.setText(WeatherUtils.formatPressure(getContext(),
                currently.getPressure()));
    }

    @Override
    public void onError(RequestType type, int code, String mess) {

        WeatherUtils.hideProgressDialog();
        swipeRefresh.setRefreshing(false);
        Log.e(getClass().getSimpleName(), "onError: " + address.getFormatted_address());
        if (type.equals(RequestType.WEATHER_REQUEST)) {
            mainActivity.setLocationNavEnabled(true);
            // A code of -101 keeps the current background. Every other code switches to the
            // default background.
            if (code != -101) {
                mainActivity.setBackgroundKey("DEFAULT_BACKGROUND");
            }
            swipeRefresh.setRefreshing(false);
            if (!mess.isEmpty())
                showToast(mess);
        }
        super.onError(type, code, mess);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        mainActivity.setBackgroundKey("DEFAULT_BACKGROUND");
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llMoreHour:
                // Both the hourly and the daily link require hourly data. Before any data arrives
                // a tap does nothing.
                if (hourlyData.size() != 0) {
                    mainActivity.detailFragment = new HourlyListFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("KEY_HOURLY", hourlyData);
                    args.putSerializable("KEY_DAY", dailyData);
                    args.putString("KEY_TIMEZONE", timeZoneId);
                    args.putInt("KEY_OFFSET", timeZoneOffsetMs);
                    args.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.detailFragment.setArguments(args);
                    // The drawer is locked closed while a detail fragment is shown.
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.detailFragment, true);
                }
                break;
            case R.id.llMoreDay:
                if (hourlyData.size() != 0) {
                    mainActivity.weatherFragment = new DailyWeatherFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("KEY_DAY", dailyData);
                    args.putString("KEY_TIMEZONE", timeZoneId);
                    args.putInt("KEY_OFFSET", timeZoneOffsetMs);
                    args.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.weatherFragment.setArguments(args);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.weatherFragment, true);
                }
                break;
            case R.id.btn_radar_address:
                // The radar opens only when the host context is a MainActivity. Otherwise the tap
                // is ignored.
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                break;
            case R.id.tv_overlay_web_radar:
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                break;
            case R.id.tv_detail_currently:
                // The dialog helper is created once and reused for later taps.
                if (detailDialog == null)
                    detailDialog = new WeatherDetailDialogs();
                detailDialog.showCurrentlyDialog(getContext(), currently, timeZoneOffsetMs, timeZoneId, today);
                break;
            case R.id.tv_detail_weather_detail:
                if (detailDialog == null)
                    detailDialog = new WeatherDetailDialogs();
                detailDialog.showWeatherDetailDialogs(getContext(), weatherEntity, currently, timeZoneOffsetMs);
                break;
            default:
                break;
        }
    }

    @Override
    public void onToggle(View v, boolean on) {
        switch (v.getId()) {
            case R.id.ll_hour:
                mainActivity.detailFragment = new HourlyListFragment();
                Bundle args = new Bundle();
                args.putSerializable("KEY_HOURLY", hourlyData);
                args.putSerializable("KEY_DAY", dailyData);
                args.putString("KEY_TIMEZONE", timeZoneId);
                args.putInt("KEY_OFFSET", timeZoneOffsetMs);
                args.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.detailFragment.setArguments(args);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.detailFragment, true);
                break;
            case R.id.ll_day:
                mainActivity.weatherFragment = new DailyWeatherFragment();
                args = new Bundle();
                args.putSerializable("KEY_DAY", dailyData);
                args.putString("KEY_TIMEZONE", timeZoneId);
                args.putInt("KEY_OFFSET", timeZoneOffsetMs);
                args.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.weatherFragment.setArguments(args);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.weatherFragment, true);
                break;

        }
    }

    @Override
    public void onItemAction(View v, int position, boolean on) {
        switch (v.getId()) {
            case R.id.tv_day_of_week:
                try {
                    if (weatherEntity != null) {
                        String title = address.getFormatted_address();
                        double lat = address.getGeometry().getLocation()
                                .getLat();
                        double lon = address.getGeometry().getLocation()
                                .getLng();
                        // position indexes the entity's daily list, which holds the same days the
                        // daily adapter shows.
                        long time = ((DataDay) weatherEntity.getDaily().getData().get(position)).getTime();
                        mainActivity.secondaryFragment = HourlyWeatherFragment.newInstance(title, timeZoneId, lat, lon, time);
                        mainActivity.secondaryFragment.setDay((DataDay) weatherEntity.getDaily().getData().get(position));
                        mainActivity.secondaryFragment.setCurrentLocation(address.isCurrentAddress);
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        mainActivity.showFragment(mainActivity.secondaryFragment, true);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * In this class onDestroyEvent only writes the current time at the location's offset. The 12-hour
     * format splits "hh:mm" and the marker across two views, and exceptions are logged.
     */
    @Override
    public void onDestroyEvent() {
        try {
            if (!isTwelveHourFormat()) {
                hourText.setText(DateFormatter.formatNow(timeZoneOffsetMs,
                        "HH:mm"));
                hourTypeText.setText("");
            } else {
                hourText.setText(DateFormatter.formatNow(timeZoneOffsetMs,
                        "hh:mm"));
                hourTypeText.setText(DateFormatter.formatNow(timeZoneOffsetMs,
                        "a"));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        radarPaused = false;
        if (radarWebView != null)
            updateRadarBackground();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set before teardown so a loadRadarUrl already posted with a delay returns instead of
        // using the destroyed WebView.
        radarPaused = true;
        if (!WeatherUtils.isRadarDisabled()) {
            cancelRadarReload();
            destroyRadar();
        }
    }
}
