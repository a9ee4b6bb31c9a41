/*
 * Runs the app's home screen. It shows a splash with a loading overlay and waits for an opening
 * interstitial, then runs the location flow that fills a paging list of stored addresses, with one
 * advertisement placeholder at the end. Location comes first from a device fetcher; when that
 * fails or is refused, it comes from a network lookup through requestLocationByIp, whose result
 * arrives in onSuccess or onError. Both paths rebuild addressList and then refresh or rebuild the
 * pager adapter. Receivers and the event bus registration made in onCreate are released in
 * onDestroy, and they push network, locale, lock-screen and location changes into the same views.
 * Request codes 110, 115, 116, 888 and 1102 tie launched screens back to onActivityResult, and
 * back presses unwind fragments, then the drawer, then the exit prompt.
 */
package com.weather.forecast.radar.today;

import io.reactivex.Observable;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.radar.today.adapter.AddressPagerAdapter;
import com.weather.forecast.radar.today.activities.BaseActivity;
import com.weather.forecast.radar.today.activities.MyLocationActivity;
import com.weather.forecast.radar.today.activities.radar.RadarActivity;
import com.weather.forecast.radar.today.custom.CustomViewPager;
import com.weather.forecast.radar.today.database.ApplicationModules;
import com.weather.forecast.radar.today.database.Preference;
import com.weather.forecast.radar.today.database.PreferenceHelper;
import com.weather.forecast.radar.today.gdpr.CuebiqInitializer;
import com.weather.forecast.radar.today.gdpr.location.LocationCallback;
import com.weather.forecast.radar.today.gdpr.location.LocationFetcher;
import com.weather.forecast.radar.today.helpers.AdHelper;
import com.weather.forecast.radar.today.helpers.AppLinks;
import com.weather.forecast.radar.today.helpers.AutoStartUtils;
import com.weather.forecast.radar.today.helpers.GeoPlaceStore;
import com.weather.forecast.radar.today.helpers.LocaleWrapper;
import com.weather.forecast.radar.today.helpers.NotificationHelper;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.request.LocationDetector;
import com.weather.forecast.radar.today.request.RequestType;
import com.weather.forecast.radar.today.fragments.DailyWeatherFragment;
import com.weather.forecast.radar.today.fragments.HourlyListFragment;
import com.weather.forecast.radar.today.fragments.HourlyWeatherFragment;
import com.weather.forecast.radar.today.fragments.NavigationDrawerFragment;
import com.weather.forecast.radar.today.models.Event;
import com.weather.forecast.radar.today.models.FamousCity;
import com.weather.forecast.radar.today.models.LiveBackgroundRes;
import com.weather.forecast.radar.today.models.LocationNetwork;
import com.weather.forecast.radar.today.models.location.Address;
import com.weather.forecast.radar.today.models.location.Geometry;
import com.weather.forecast.radar.today.models.location.Location;
import com.weather.forecast.radar.today.news.WeatherNewsHelper;
import com.weather.forecast.radar.today.service.CheckScreenStateService;
import com.weather.forecast.radar.today.service.LocationService;
import com.weather.forecast.radar.today.service.OngoingNotificationService;
import com.weather.forecast.radar.today.video.VideoPlayer;
import com.weather.forecast.radar.today.weather.AppState;
import com.weather.forecast.radar.today.weather.customview.LoopingPageChangeListener;
import com.weather.forecast.radar.today.weather.indicator.CirclePageIndicator;
import com.weather.forecast.radar.today.weather.listener.DebouncedClickListener;
import com.weather.forecast.radar.today.weather.listener.ResultListener;
import com.weather.forecast.radar.today.widget_guide.AppWidgetSettingActivity;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback, NavigationDrawerFragment.NavigationDrawerCallbacks, ResultListener {
    /**
     * Set to the running activity in onCreate and handed out by getMainInstance.
     */
    public static MainActivity mainInstance;
    /**
     * Static drawer fragment looked up in initViews; callers check it for null before each use.
     */
    public static NavigationDrawerFragment navigationDrawer;
    /**
     * Pager data: stored addresses followed by one ad placeholder from addAdItemToList. The
     * adapter and the looping page listener hold this same list object, so most refreshes clear
     * and refill it in place. reloadAddressList replaces it instead and must rebuild the pager.
     */
    private ArrayList<Address> addressList = new ArrayList<>();
    private boolean lockScreenEnabled = false;
    /**
     * In-memory copy of the persisted first-settings flag. While it is true, the first permitted
     * location start with GPS off shows the GPS settings dialog, and both copies are then cleared
     * so that happens once.
     */
    private boolean firstSettings = false;
    /**
     * True while a lookup was started by the user's tap on the location icon. It makes a fresh
     * result jump the pager to item 1, and it makes cancelling the GPS dialog fall back to the
     * network lookup.
     */
    private boolean locationRequested = false;
    /**
     * Minimum splash time in milliseconds. The countdown adds 5000 ms outside test mode, so the
     * splash waits at most 7000 ms for the interstitial.
     */
    private static int splashDelay = 2 * 1000;
    private Toolbar toolbar;
    private View splashView;

    private RelativeLayout videoLayout;
    private RelativeLayout optionLayout;
    private CustomViewPager viewPager;
    private CirclePageIndicator pageIndicator;

    private ImageView homeImage, locationImage, giftImage, lockImage;
    private LinearLayout locationLayout, titleLayout;
    private LinearLayout lockLayout;
    private TextView titleText, lockText;
    private ProgressDialog progressDialog;
    private AlertDialog exitDialog;
    /**
     * Set by markLocationFailed after a lookup error or an offline start, and never cleared here.
     * It sends back presses straight to the exit prompt, and it is passed to the radar screen as
     * HIDE_RATE.
     */
    public boolean locationFailed = false;
    /**
     * Set when the launch intent carries OPEN_APP_SETTINGS. It makes the drawer open 200 ms after
     * the location flow starts, and it suppresses the pro-version prompt.
     */
    public boolean openAppSettings = false;
    private LoopingPageChangeListener weatherPageListener;

    private boolean hasCurrentLocation;
    private AddressPagerAdapter addressPagerAdapter;
    /**
     * True between onStop and the next onResume. While it is set, finishSplash skips the
     * interstitial and refreshViews leaves the current page alone.
     */
    public volatile boolean stopped = false;
    /**
     * Set by the locale receiver and checked in onRestoreInstanceState, which then restarts the
     * activity in a new task.
     */
    public volatile boolean localeChanged = false;
    /**
     * True when the launch came from a widget. It is cleared when the user taps the location icon,
     * so later lookups stop jumping back to the widget's address.
     */
    private boolean hasWidget;
    public HourlyListFragment detailFragment;
    public DailyWeatherFragment weatherFragment;
    public HourlyWeatherFragment secondaryFragment;
    /**
     * Cleared in onDestroy so that network lookup callbacks arriving in onError and onSuccess
     * after that are ignored.
     */
    public volatile boolean active = true;

    /**
     * Set when showInterstitialEveryNth shows the ad. Once it is set, handleExitRequest goes
     * straight to the exit dialog instead of showing the ad again.
     */
    public volatile boolean interstitialShown = false;
    /**
     * Marks that the splash showed the interstitial, so onAdClosed must hide the loading overlay
     * and start the location flow.
     */
    private volatile boolean interstitialLoading = false;
    /**
     * Marks that the interstitial was shown on exit. onAdOpened clears it and opens the exit
     * dialog.
     */
    private volatile boolean exitAdPending = false;

    private MaterialDialog proVersionDialog;

    private MaterialDialog newsPermissionDialog;

    private LocationDetector locationRequester;

    private LocationFetcher addressPicker;

    private VideoPlayer videoPlayer;

    /**
     * Receives lock-screen on/off results. onLockClick, the unlock dialog and the 1102 result call
     * it without a null check, so setLockStateListener must run before any of these can happen.
     */
    private ResultListener lockStateListener;

    /**
     * Created lazily by startMarquee and reused, so a pending marquee switch can be cancelled
     * before a new one is posted.
     */
    Handler handler;
    private CountDownTimer splashTimer;
    private InterstitialAd interstitialAd;

    /**
     * Runs the exitRunnable polling. exitRunnable sets it to null once it has finished the
     * activity.
     */
    private Handler exitHandler = new Handler();
    /**
     * Address text from the launch intent. When hasWidget is true, the pager selects the matching
     * address after the delayed setup, after reloadAddressList and after a successful network
     * lookup.
     */
    private String widgetLocation;

    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;
    @BindView(R.id.iv_warning_auto_start_manager)
    AppCompatImageView ivWarningAutoStartManager;
    @BindView(R.id.progress_loading)
    FrameLayout mProgressLoading;

    /**
     * Runs when the auto-start dialog's button is pressed: it hides both the toolbar warning icon
     * and the drawer's auto-start entry.
     */
    public MaterialDialog.SingleButtonCallback autoStartDialogCallback = new MaterialDialog.SingleButtonCallback() {
        @Override
        public void onClick(MaterialDialog dialog, DialogAction which) {
            ivWarningAutoStartManager.setVisibility(View.GONE);
            if (navigationDrawer != null) {
                navigationDrawer.hideAutoStartManager();
            }
        }
    };

    /**
     * Returns the instance that onCreate stored.
     */
    public static MainActivity getMainInstance() {
        if (mainInstance == null) {
            mainInstance = new MainActivity();
        }
        return mainInstance;

    }

    public void setLockStateListener(ResultListener listener) {
        lockStateListener = listener;
    }

    /**
     * The order here matters. ButterKnife.bind must run before initViews and the splash countdown
     * touch bound views, and initViews must run before the countdown because it finds splashView.
     * Each registerReceiver call is matched by an unregisterReceiver in onDestroy, and so is the
     * event bus registration. Work that needs the splash to be showing is delayed: the library and
     * banner loads run after 2000 ms and the hourly-data cleanup after 3000 ms. Starting without a
     * network marks location as failed at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        com.newstuff.lib.a.a = LocaleWrapper.getLocale(getResources()).getLanguage();
        BaseApplication.debugMode = true;
        UtilsLib.preventCrashError(this);
        locationRequester = new LocationDetector(this);
        firstSettings = PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", this);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        registerReceiver(locationReceiver,
                new IntentFilter("com.weather.forecast.radar.today.live.forecastBROADCAST_LOCATION_SERVICE_ACTION"));
        registerReceiver(lockReceiver, new IntentFilter("com.weather.forecast.radar.today.live.forecast.weather.unlock"));
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        mainInstance = this;
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        initViews();
        updateAutoStartWarning();
        new Thread(this::loadInterstitialAdAsync).run();
        startSplashCountdown();
        handleWidgetSettingsIntent();
        loadFamousCitiesAsync();
        // Runs 2000 ms after creation, the same length as splashDelay.
        new Handler().postDelayed(this::initAfterSplash, 2000);
        scheduleHourlyCleanup();
        EventBus.getDefault().register(this);
        if (!UtilsLib.isNetworkConnect(this)) {
            markLocationFailed();
        }
    }

    /**
     * Loads the opening interstitial with the first of three ad unit ids; loadInterstitialAd moves
     * to the retry ids on failure.
     */
    private void loadInterstitialAdAsync() {
        loadInterstitialAd(getString(R.string.interstitial_open_app));
    }

    /**
     * Initialises the library, then starts the three banner loads.
     */
    private void initAfterSplash() {
        initNewstuffLib();
        loadAllAds();
    }

    /**
     * Event bus handler that runs on the main thread; Event values not listed here are ignored.
     * OPEN_NAV_MENU goes through navigateBack, which pops a fragment, closes an open drawer or
     * opens a closed one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event == Event.DARK_BACKGROUND_ENABLE) {
            updateDarkBackground();
        } else if (event == Event.RECREATE_APP) {
            recreate();
        } else if (event == Event.OPEN_NAV_MENU) {
            navigateBack();
        } else if (event == Event.CHECK_AUTO_START_MANAGER) {
            updateAutoStartWarning();
        }
    }

    /**
     * Picks one of three states for the auto-start hint: nothing shown, the toolbar warning icon,
     * or the drawer entry. With none of the four background features enabled, both are hidden. An
     * icon that is already visible is left alone, so it stays until the dialog callback or the
     * no-feature branch hides it. Otherwise AutoStartUtils decides: if the prompt is due and
     * auto-start is blocked the icon shows, if it is due but not blocked the drawer entry shows,
     * and if it is not due both are hidden.
     */
    public void updateAutoStartWarning() {
        if (!WeatherUtils.isOngoingNotificationEnabled(getActivityContext())
                && !WeatherUtils.isLockScreenEnabled(getActivityContext())
                && !WeatherUtils.isDailyNotificationEnabled(getActivityContext())
                && !WeatherUtils.isWeatherNewsEnabled(getActivityContext())) {
            DebugLog.loge("RETURN when do not any background running function have enabled");
            if (ivWarningAutoStartManager != null) {
                ivWarningAutoStartManager.setVisibility(View.GONE);
            }
            if (navigationDrawer != null) {
                navigationDrawer.hideAutoStartManager();
            }
            return;
        }
        if (ivWarningAutoStartManager != null && ivWarningAutoStartManager.getVisibility() == View.VISIBLE) {
            return;
        }

        if (AutoStartUtils.shouldShowEnableAutoStart(getActivityContext())) {
            DebugLog.loge("shouldShowEnableAutoStart");
            if (AutoStartUtils.isAutoStartBlocked(getActivityContext())) {
                ivWarningAutoStartManager.setVisibility(View.VISIBLE);
            } else {
                if (navigationDrawer != null) {
                    navigationDrawer.showAutoStartManager();
                }
            }
        } else {
            ivWarningAutoStartManager.setVisibility(View.GONE);
            if (navigationDrawer != null) {
                navigationDrawer.hideAutoStartManager();
            }
        }
    }

    /**
     * Bound by ButterKnife to the warning icon; the dialog it opens runs autoStartDialogCallback
     * when its button is pressed.
     */
    @OnClick(R.id.iv_warning_auto_start_manager)
    void showDialogAutoStartManager() {
        AutoStartUtils.showAutoStartDialog(getActivityContext(), autoStartDialogCallback);
    }

    /**
     * Runs after the splash, either from finishSplash or from the interstitial's onAdClosed. With
     * location ready and permission held, the GPS settings dialog replaces the fetch only when GPS
     * is off and the first-settings flag is set; the flag is then cleared in memory and in
     * preferences. Without permission it requests permission, and the answer comes back to
     * onRequestPermissionsResult under code 1004. The steps after the outer if run whether or not
     * location is ready.
     */
    private void startLocationFlow() {
        if (WeatherUtils.isLocationReady(this)) {
            if (RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                if (!isGpsEnabled() && firstSettings) {
                    firstSettings = false;
                    PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getActivityContext());
                    showGpsSettingsDialog();
                } else {
                    requestCurrentLocation();
                }
            } else {
                RuntimePermissions.requestLocationPermission(getActivityContext());
            }
        }
        applyLockScreenState();
        handleAppSettingsIntent();
        scheduleProVersionPrompt();
        checkNewsPermission(true);
        CuebiqInitializer.initCuebiq(this);
    }

    /**
     * Both branches hide the splash view. The loading overlay stays up in the ad branch until the
     * listener's onAdClosed() callback runs the location flow.
     */
    private void finishSplash() {
        if (!stopped && interstitialAd != null && interstitialAd.isLoaded()) {
            // This flag tells the interstitial listener's onAdClosed() callback to start the location flow.
            // Without it, startLocationFlow would never run after the ad path.
            interstitialLoading = true;
            interstitialAd.show();
        } else {
            startLocationFlow();
            mProgressLoading.setVisibility(View.GONE);
        }

        splashView.setVisibility(View.GONE);
    }

    /**
     * Shows the splash and the loading overlay, then polls every 100 ms until the interstitial is
     * ready or the total delay runs out. The first tick with a loaded ad and a running app ends
     * the wait early; otherwise onFinish ends it.
     */
    private void startSplashCountdown() {
        splashView.setVisibility(View.VISIBLE);
        mProgressLoading.setVisibility(View.VISIBLE);
        // Example: 2000 + 5000 = 7000 ms outside test mode; in test mode the total is 2000 ms.
        final long totalDelay = splashDelay + (BuildFlags.isTestMode ? 0 : (5 * 1000));
        splashTimer = new CountDownTimer(totalDelay, 100) {
            @Override public void onTick(long millisUntilFinished) {
                // The countdown keeps waiting while an ad object exists but interstitialAd.isLoaded() is
                // false or the app is not running. If interstitialAd is null, for example offline,
                // in non-production builds or after all retries failed, the first tick ends the
                // splash.
                if (interstitialAd != null && (!interstitialAd.isLoaded() || !BaseApplication.isRunning())) {
                    // Elapsed time is totalDelay minus the time left. For example, with 4500 ms
                    // left of 7000, 2500 ms have passed, which is past the 2000 ms minimum, so the
                    // splash view hides while the overlay keeps waiting.
                    if ((totalDelay - millisUntilFinished) >= splashDelay) {
                        splashView.setVisibility(View.GONE);
                    }
                    return;
                }
                // Cancelling first keeps onFinish from calling finishSplash a second time.
                splashTimer.cancel();
                finishSplash();
            }

            @Override public void onFinish() {
                finishSplash();
            }
        };
        splashTimer.start();
    }

    /**
     * Opens the widget settings screen when the launch intent carries OPEN_WIDGET_SETTINGS.
     */
    public void handleWidgetSettingsIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("OPEN_WIDGET_SETTINGS")) {
            startActivity(new Intent(getActivityContext(), AppWidgetSettingActivity.class));
            extras.remove("OPEN_WIDGET_SETTINGS");
        }
    }

    /**
     * The drawer check is posted 200 ms later whether or not the extra is present, and it does
     * nothing when openAppSettings is false.
     */
    public void handleAppSettingsIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("OPEN_APP_SETTINGS")) {
            openAppSettings = true;
        }

        new Handler().postDelayed(this::openDrawerIfRequested, 200);
    }

    private void openDrawerIfRequested() {
        if (openAppSettings) {
            navigateBack();
        }
    }

    /**
     * Shows the interstitial before exiting only when it is loaded and showInterstitialEveryNth
     * has not already shown it. exitAdPending then makes onAdOpened open the exit dialog;
     * otherwise the exit dialog opens directly.
     */
    public void handleExitRequest() {
        if (interstitialAd != null && interstitialAd.isLoaded() && !interstitialShown) {
            exitAdPending = true;
            interstitialAd.show();
        } else {
            showExitDialog();
        }
    }

    /**
     * Adds one to the persisted count of cancelled overlay-permission prompts, which
     * isOverlayCancelLimitReached reads back.
     */
    private void increaseOverlayCancelCount() {
        SharedPreference.setInt(MainActivity.this,
                "com.weather.forecast.radar.today.live.forecastCOUNT_CANCEL_OVERLAY_PERMISSION",
                SharedPreference.getInt(this,
                        "com.weather.forecast.radar.today.live.forecastCOUNT_CANCEL_OVERLAY_PERMISSION", 0) + 1);
    }

    /**
     * True after two cancels: counts 0 and 1 give false, and 2 or more give true.
     */
    private boolean isOverlayCancelLimitReached() {
        return SharedPreference.getInt(this,
                "com.weather.forecast.radar.today.live.forecastCOUNT_CANCEL_OVERLAY_PERMISSION", 0) >= 2;
    }

    /**
     * Asks for the overlay permission that weather news needs, and only while news is enabled and
     * the permission is missing. It never opens a second dialog on top of one already showing.
     * When showDialog is true and the limit is reached, news is switched off instead of asking
     * again; with showDialog false the limit is not checked and the dialog still opens. Cancel
     * adds to the cancel count, and Grant starts the overlay permission request.
     */
    public void checkNewsPermission(boolean showDialog) {
        if (WeatherNewsHelper.isWeatherNewsEnabled(getActivityContext()) && !WeatherUtils.hasOverlayPermission(this)) {
            if (newsPermissionDialog != null && newsPermissionDialog.isShowing()) {
                return;
            }

            if (isOverlayCancelLimitReached() && showDialog) {
                WeatherNewsHelper.setWeatherNewsEnabled(getActivityContext(), false);
                return;
            }

            newsPermissionDialog = new MaterialDialog.Builder(getActivityContext())
                    .title(R.string.lbl_today_weather_news)
                    .content(R.string.lbl_description_today_weather_news_permission)
                    .negativeText(R.string.button_cancel)
                    .onNegative(this::onNewsPermissionCancel)
                    .positiveText(R.string.lbl_grant)
                    .onPositive(this::onNewsPermissionGrant)
                    .build();
            newsPermissionDialog.show();
        }
    }

    private void onNewsPermissionCancel(MaterialDialog dialog, DialogAction which) {
        increaseOverlayCancelCount();
    }

    private void onNewsPermissionGrant(MaterialDialog dialog, DialogAction which) {
        RuntimePermissions.requestOverlayPermission(this);
    }

    /**
     * Builds the interstitial through AdHelper, but only in production builds with a network;
     * otherwise interstitialAd keeps its value, which is null on first launch, so the splash ends
     * on its first tick. On each load failure where retries are allowed, the count picks the next
     * id: 0 becomes 1 and loads the first retry id, 1 becomes 2 and loads the second, and a
     * failure at 2 clears the ad and resets the count. At most three ids are tried, and each retry
     * replaces interstitialAd with a new object.
     */
    private void loadInterstitialAd(String interstitialId) {
        if (BuildFlags.isProduction) {
            if (!UtilsLib.isNetworkConnect(getActivityContext())) {
                return;
            }

            interstitialAd = AdHelper.createInterstitialAd(getActivityContext(), interstitialId, new com.google.android.gms.ads.AdListener() {
                @Override public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // When retries are not allowed the ad is dropped at once, so the splash and
                    // exit paths see null and skip it.
                    if (!WeatherUtils.canRetryAds()) {
                        interstitialAd = null;
                        return;
                    }
                    DebugLog.loge("\n---\nadsId: " + interstitialId + "\ntryToReloadInterstitialOPA: "
                            + interstitialRetryCount + "\n---");
                    if (interstitialRetryCount < 2) {
                        interstitialRetryCount += 1;
                        if (interstitialRetryCount == 1) {
                            loadInterstitialAd(getString(R.string.interstitial_open_app_retry_1));
                        } else if (interstitialRetryCount == 2) {
                            loadInterstitialAd(getString(R.string.interstitial_open_app_retry_2));
                        }
                    } else {
                        interstitialAd = null;
                        interstitialRetryCount = 0;
                    }
                }

                @Override public void onAdOpened() {
                    super.onAdOpened();
                    if (exitAdPending) {
                        exitAdPending = false;
                        showExitDialog();
                    }
                }

                // Runs on every close, but only an ad started by the splash, marked by
                // interstitialLoading, hides the overlay and starts the location flow. Ads shown
                // on exit or on back press do nothing here.
                @Override public void onAdClosed() {
                    super.onAdClosed();
                    if (interstitialLoading) {
                        interstitialLoading = false;
                        mProgressLoading.setVisibility(View.GONE);
                        startLocationFlow();
                    }
                }
            });
        }
    }

    /**
     * Clears stopped and marks the app as running through BaseApplication. It then re-reads the
     * lock icon from preferences, refreshes the current page and the banners, and has the adapter
     * prepare the current item.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (WeatherUtils.isVideoBackgroundEnabled()) {
            videoPlayer.resumePlayer();
        }
        stopped = false;
        BaseApplication.startRunning();
        updateLockIcon();
        refreshViews();
        if (addressPagerAdapter != null) {
            addressPagerAdapter.prepareFragment(viewPager.getCurrentItem());
        }
    }

    /**
     * Clears the running mark and pauses the video background when that is enabled.
     */
    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.stopRunning();
        if (WeatherUtils.isVideoBackgroundEnabled()) {
            videoPlayer.pausePlayer();
        }
    }

    /**
     * Sets stopped, which finishSplash and refreshViews check, and switches the live background
     * flag off.
     */
    @Override
    protected void onStop() {
        stopped = true;
        WeatherUtils.setLiveBackgroundActive(this, false);
        super.onStop();
    }

    /**
     * Unregisters the five receivers and the event bus subscription from onCreate. active is
     * cleared first so that network lookup callbacks arriving later are ignored.
     */
    @Override
    protected void onDestroy() {
        active = false;
        unregisterReceiver(locationReceiver);
        unregisterReceiver(localeReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(lockReceiver);
        unregisterReceiver(timeTickReceiver);
        EventBus.getDefault().unregister(this);
        BaseApplication.debugMode = false;
        super.onDestroy();
    }

    /**
     * After a locale change broadcast, starts this activity again with NEW_TASK and CLEAR_TASK,
     * which clears the old stack, and finishes the current instance.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (localeChanged) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            this.finish();
        }
    }

    /**
     * Starts a device location fetch. It first warns when GPS is on but the mode is not high
     * accuracy, as in the sensors-only mode. The LocationFetcher and its callback are created once
     * and reused, and a fetch already running is not restarted. On success the pager is refilled
     * from stored addresses; on error it falls back to the network lookup with a progress dialog.
     * It returns true in every case.
     */
    public boolean requestCurrentLocation() {
        // If setting `Low accuracy location mode` enabled, show a dialog requiring high accuracy
        if (!isLocationModeEnabled() && isGpsEnabled()) {
            showLowAccuracyDialog();
        }

        if (addressPicker == null) {
            addressPicker = new LocationFetcher(getActivityContext(), new LocationCallback() {
                @Override public void onLocationResolved(com.weather.forecast.radar.today.models.location.Address address) {
                    dismissProgressDialog();

                    List<com.weather.forecast.radar.today.models.location.Address> addressList = ApplicationModules.getAddressList(
                            getActivityContext());
                    MainActivity.this.addressList.clear();
                    MainActivity.this.addressList.addAll(addressList);
                    addAdItemToList(MainActivity.this.addressList);
                    if (addressPagerAdapter == null) {
                        setupViewPager();
                    } else {
                        addressPagerAdapter.notifyDataSetChanged();
                    }
                    // Jumps to item 1 only when the user asked for location and the list holds at
                    // least one entry besides the ad placeholder.
                    if (viewPager != null && MainActivity.this.addressList.size() >= 2 && locationRequested) {
                        viewPager.setCurrentItem(1);
                    }
                    if (viewPager.getCurrentItem() == 1) {
                        addressPagerAdapter.bindFragmentAt(1);
                    }
                    if (WeatherUtils.isOngoingNotificationEnabled(getActivityContext())) {
                        OngoingNotificationService.startOngoingNotification(getActivityContext(), new Intent());
                    }
                    WeatherUtils.refreshWidgets(getActivityContext());
                }


                @Override public void onLocationError(String errorMessage) {
                    requestLocationByIp(true);
                }
            });
        }

        if (!addressPicker.isFetching()) {
            addressPicker.fetch(getActivityContext());
        }
        return true;
    }

    /**
     * On KitKat and later, returns true only in high-accuracy mode; a missing setting leaves the
     * mode at OFF and gives false. Before KitKat, returns true when any location provider is
     * allowed.
     */
    @SuppressWarnings("deprecation")
    public boolean isLocationModeEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int mode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                mode = Settings.Secure.getInt(getActivityContext().getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return mode != Settings.Secure.LOCATION_MODE_OFF && mode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        } else {
            String locationProviders = Settings.Secure.getString(getActivityContext().getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Warning that cannot be dismissed by tapping outside. Settings opens location settings under
     * request code 116; Cancel clears locationRequested and closes any progress dialog.
     */
    private void showLowAccuracyDialog() {
        new MaterialDialog.Builder(getActivityContext())
                .content(R.string.lbl_alert_gps_low_accuracy_mode)
                .cancelable(false)
                .negativeText(R.string.button_cancel)
                .onNegative(this::onLowAccuracyDismiss)
                .positiveText(R.string.settings)
                .onPositive(this::openLocationSettings)
                .build().show();
    }

    private void onLowAccuracyDismiss(MaterialDialog dialog, DialogAction which) {
        locationRequested = false;
        dismissProgressDialog();
    }

    private void openLocationSettings(MaterialDialog dialog, DialogAction which) {
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 116);
    }

    /**
     * Rebinds the current pager page unless the activity is stopped, then updates the banners on
     * whichever detail fragments are still set. The top banner's load calls it, and so does every
     * back press.
     */
    private void refreshViews() {
        if (addressPagerAdapter != null && viewPager != null && !stopped) {
            addressPagerAdapter.refreshFragmentAt(viewPager.getCurrentItem());
        }

        if (weatherFragment != null) {
            weatherFragment.updateBanner();
        }
        if (detailFragment != null) {
            detailFragment.updateBanner();
        }
        if (secondaryFragment != null) {
            secondaryFragment.updateBanner();
        }
    }

    /**
     * Starts the top, page and exit-dialog banner loads in production builds only.
     */
    private void loadAllAds() {
        if (BuildFlags.isProduction) {
            new Thread(this::loadMainBannerAds).run();
            new Thread(this::loadMediumBannerPage).run();
            new Thread(this::loadExitBannerAd).run();
        }
    }

    private void loadMainBannerAds() {
        loadMainBanner(getActivityContext().getResources().getString(R.string.banner_ads));
    }

    private void loadMediumBannerPage() {
        loadMediumBanner(getString(R.string.banner_medium_ads_page));
    }

    private void loadExitBannerAd() {
        loadExitDialogBanner(getString(R.string.banner_medium_exit_dialog));
    }

    /**
     * Failure counters for the three-id retry chains. The banner counters reset on a successful
     * load or after the last id fails; interstitialRetryCount resets only after the last id fails.
     */
    private int bannerRetryCount = 0;
    private int bannerPageRetryCount = 0;
    private int exitBannerRetryCount = 0;
    private int interstitialRetryCount = 0;
    /**
     * Counts back presses that pop a fragment, which showInterstitialEveryNth uses to space out
     * the ad.
     */
    private int interstitialCounter = 0;

    /**
     * Top banner, shared through AppState.bannerAdTop. It uses the same three-id chain as the
     * interstitial. Before the next id is tried, the failed view is removed from its parent,
     * because a view can have only one parent, and the new view then replaces the field. A
     * successful load shows the view and calls refreshViews.
     */
    private void loadMainBanner(String adsId) {
        AppState.bannerAdTop = AdHelper.createAppContextBannerAd(getActivityContext(),
                adsId, new com.google.android.gms.ads.AdListener() {
                    @Override public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        if (AppState.bannerAdTop != null) AppState.bannerAdTop.setVisibility(View.GONE);
                        if (!WeatherUtils.canRetryAds()) return;
                        DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerAds: " + bannerRetryCount + "\n---");
                        if (bannerRetryCount < 2) {
                            if (AppState.bannerAdTop != null && AppState.bannerAdTop.getParent() != null) {
                                ((ViewGroup)AppState.bannerAdTop.getParent()).removeView(AppState.bannerAdTop);
                            }
                            bannerRetryCount += 1;
                            if (bannerRetryCount == 1) {
                                loadMainBanner(getString(R.string.banner_ads_retry_1));
                            } else if (bannerRetryCount == 2) {
                                loadMainBanner(getString(R.string.banner_ads_retry_2));
                            }
                        } else {
                            bannerRetryCount = 0;
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        bannerRetryCount = 0;
                        AppState.bannerAdTop.setVisibility(View.VISIBLE);
                        refreshViews();
                    }
                });
    }

    /**
     * Bottom banner in AppState.bannerAdBottom. It uses the same three-id retry chain as
     * loadMainBanner, but a successful load does not refresh the views.
     */
    private void loadMediumBanner(String adsId) {
        AppState.bannerAdBottom = AdHelper.createBannerAd(getActivityContext(),
                adsId, new com.google.android.gms.ads.AdListener() {
                    @Override public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        AppState.bannerAdBottom.setVisibility(View.GONE);
                        if (!WeatherUtils.canRetryAds()) return;
                        DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerAdsPage: " + bannerPageRetryCount + "\n---");
                        if (bannerPageRetryCount < 2) {
                            if (AppState.bannerAdBottom != null && AppState.bannerAdBottom.getParent() != null) {
                                ((ViewGroup)AppState.bannerAdBottom.getParent()).removeView(AppState.bannerAdBottom);
                            }
                            bannerPageRetryCount += 1;
                            if (bannerPageRetryCount == 1) {
                                loadMediumBanner(getString(R.string.banner_medium_ads_page_retry_1));
                            } else if (bannerPageRetryCount == 2) {
                                loadMediumBanner(getString(R.string.banner_medium_ads_page_retry_2));
                            }
                        } else {
                            bannerPageRetryCount = 0;
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        bannerPageRetryCount = 0;
                        AppState.bannerAdBottom.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Loads the banner shown in the exit dialog, retrying with fallback ids on failure.
     */
    private void loadExitDialogBanner(String adsId) {
        if (BuildFlags.isProduction) {
            AppState.bannerAdMiddle = AdHelper.createBannerAd(MainActivity.this,
                    adsId, new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            if (AppState.bannerAdMiddle != null){
                                AppState.bannerAdMiddle.setVisibility(View.VISIBLE);
                            }
                            exitBannerRetryCount = 0;
                        }

                        @Override public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            if (AppState.bannerAdMiddle != null) AppState.bannerAdMiddle.setVisibility(View.GONE);
                            if (!WeatherUtils.canRetryAds()) return;
                            DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerDialogQuitApp: " + exitBannerRetryCount + "\n---");
                            // Ids are tried in the order initial, retry_1, retry_2; the third
                            // failure only resets the counter and leaves the hidden view in
                            // AppState.
                            if (exitBannerRetryCount < 2) {
                                if (AppState.bannerAdMiddle != null && AppState.bannerAdMiddle.getParent() != null) {
                                    ((ViewGroup)AppState.bannerAdMiddle.getParent()).removeView(AppState.bannerAdMiddle);
                                }
                                exitBannerRetryCount += 1;
                                if (exitBannerRetryCount == 1) {
                                    loadExitDialogBanner(getString(R.string.banner_medium_exit_dialog_retry_1));
                                } else if (exitBannerRetryCount == 2) {
                                    loadExitDialogBanner(getString(R.string.banner_medium_exit_dialog_retry_2));
                                }
                            } else {
                                exitBannerRetryCount = 0;
                            }
                        }
                    });
        }
    }

    /**
     * Failed gift-ad loads since the last success or close; reaching 3 stops the retries and
     * resets the count.
     */
    private int giftRetryCount = 0;

    /**
     * Hides the gift icon, then, in production with a network, creates the gift interstitial in
     * AppState. The icon shows again only once an ad has loaded.
     */
    private void loadGiftAd() {
        giftImage.setVisibility(View.GONE);
        if (BuildFlags.isProduction) {
            if (!UtilsLib.isNetworkConnect(this)) {
                return;
            }

            AppState.interstitialAd = AdHelper.createGiftInterstitialAd(getActivityContext());
            AppState.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override public void onAdLoaded() {
                    giftImage.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }

                // The same ad object is reloaded after onAdClosed(), so a later tap on the gift icon has an
                // ad to show. The failure count restarts here.
                @Override public void onAdClosed() {
                    giftImage.setVisibility(View.GONE);
                    giftRetryCount = 0;
                    AppState.interstitialAd.loadAd(AdHelper.buildAdRequest(getActivityContext()));
                }

                @Override public void onAdFailedToLoad(int i) {
                    giftImage.setVisibility(View.GONE);
                    // Example: failures at counts 0, 1 and 2 each reload the same ad and add one;
                    // the fourth failure sees 3, resets to 0 and stops.
                    if (giftRetryCount < 3) {
                        AppState.interstitialAd.loadAd(AdHelper.buildAdRequest(getActivityContext()));
                        giftRetryCount += 1;
                    } else {
                        giftRetryCount = 0;
                    }
                }
            });
        }
    }

    /**
     * Checks only the GPS provider; network-based location is not considered.
     */
    public boolean isGpsEnabled() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Dialog that cannot be dismissed by tapping outside. Settings opens location settings under
     * request code 116, which onActivityResult handles. Cancel falls back to the network lookup
     * when the user asked for location; otherwise, below API 26, it starts LocationService.
     */
    private void showGpsSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_gps_settings);
        builder.setMessage(R.string.msg_gps_settings);
        builder.setPositiveButton(R.string.button_settings, (dialog, which) -> {
            dialog.dismiss();
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 116);
        });
        builder.setNegativeButton(R.string.button_cancel, (dialog, which) -> {
            if (locationRequested) {
                requestLocationByIp(true);
            } else if (Build.VERSION.SDK_INT < 26) {
                android.support.v4.content.ContextCompat.startForegroundService(getActivityContext(), new Intent(this, LocationService.class));
            }
            dialog.dismiss();

        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Code 1004 is the location permission. Granted with GPS off shows the GPS dialog and clears
     * the persisted first-settings flag; granted with GPS on starts a fetch; denied clears
     * locationRequested and falls back to the network lookup. An empty grantResults array counts
     * as denied. Code 1010 is phone state, and a denial only shows a toast when a rationale may be
     * shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1004: {
                boolean accessAccepted = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (accessAccepted) {
                    if (!isGpsEnabled()) {
                        showGpsSettingsDialog();
                        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getActivityContext());
                    } else {
                        requestCurrentLocation();
                    }
                } else {
                    locationRequested = false;
                    requestLocationByIp(true);
                }
                break;
            }

            case 1010: {
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
                            "android.permission.READ_PHONE_STATE");
                    if (showRationale) {
                        UtilsLib.showToast(this,
                                getString(R.string.lbl_alert_phone_state_permission_denied));
                    }
                }
                break;
            }
        }
    }

    /**
     * Returns false when a connected network exists; otherwise opens Wi-Fi settings under request
     * code 115 and returns true.
     */
    public boolean openWifiSettingsIfDisconnected() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) { // connected to the internet
            return false;
        }

        startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), 115);
        return true;
    }

    /**
     * Starts or stops the screen-state service to match the saved lock-screen preference.
     */
    private void applyLockScreenState() {
        if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this)) {
            startLockScreenService();
        } else {
            stopLockScreenService();
        }
    }

    private void startLockScreenService() {
        BaseApplication.startCheckScreenService(getActivityContext());
    }

    private void stopLockScreenService() {
        stopService(new Intent(this, CheckScreenStateService.class));
    }

    /**
     * Any exception from the library's initialisation is printed and ignored.
     */
    private void initNewstuffLib() {
        try {
            com.newstuff.lib.b.a(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any open progress dialog with a new one showing title; a dialog cannot be closed by
     * touching outside it. Exceptions are printed and ignored.
     */
    private void showDetectingDialog(String title) {
        try {
            dismissProgressDialog();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(title);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the list from storage and adds the ad item before the pager exists. With location
     * ready and current location enabled, a stored current address without coordinates triggers
     * the network lookup. With location not ready, it offers network settings.
     */
    private void loadInitialLocation() {
        addressList.clear();
        addressList.addAll(ApplicationModules.getAddressList(getActivityContext()));
        addAdItemToList(addressList);
        hasCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION",
                this);
        if (WeatherUtils.isLocationReady(this) && hasCurrentLocation) {
            com.weather.forecast.radar.today.models.location.Address address = ApplicationModules.getCurrentAddress(
                    getActivityContext());
            if (address == null || address.getGeometry() == null) {
                requestLocationByIp(true);
            }
        } else if (!WeatherUtils.isLocationReady(this)) {
            showNetworkSettingsDialog();
        }
    }

    /**
     * Starts the detector only when it is not already locating, location is ready and current
     * location is enabled; in every other case nothing happens, including the dialog. The result
     * comes back through onSuccess or onError.
     */
    private void requestLocationByIp(boolean showDialog) {
        if (locationRequester.isLocating()) {
            return;
        }
        if (WeatherUtils.isLocationReady(this)
                && PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION",
                this)) {
            DebugLog.loge("requestLocationIP");
            if (showDialog) {
                showDetectingDialog(getString(R.string.alert_detecting_data));
            }
            locationRequester.detect(getActivityContext());
        }
    }

    /**
     * Kept in locationDialog so that the connectivity receiver and the 115 result can dismiss it
     * once the network is back.
     */
    private void showNetworkSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.network_not_found);
        builder.setMessage(R.string.msg_network_setttings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openWifiSettingsIfDisconnected();
                dialog.dismiss();

            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        locationDialog = builder.create();
        locationDialog.show();
    }

    private AlertDialog locationDialog;
    private ViewPager.OnPageChangeListener pageColorListener;

    /**
     * Every exception is logged and swallowed, leaving the previous adapter or none. Each call
     * builds a new adapter over the current list.
     */
    private void setupViewPager() {
        try {
            // Each call builds a new adapter and page listener over addressList, so any caller
            // that swaps the list must call this again.
            addressPagerAdapter = new AddressPagerAdapter(getSupportFragmentManager(), addressList);
            viewPager.setAdapter(addressPagerAdapter);
            pageIndicator.setViewPager(viewPager);
            final float density = getResources().getDisplayMetrics().density;
            // Indicator dots with a 5 dp radius; at density 2.0 that is 10 px.
            pageIndicator.setRadius(5 * density);
            weatherPageListener = new LoopingPageChangeListener(viewPager, addressPagerAdapter, addressList);
            weatherPageListener.setPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override public void onPageSelected(int position) {
                    if (addressPagerAdapter != null) {
                        addressPagerAdapter.prepareNextFragment(position);
                    }
                }

                @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override public void onPageScrollStateChanged(int state) {

                }
            });
            pageIndicator.setOnPageChangeListener(weatherPageListener);

            // Item 1 is chosen when there is at least one entry besides the ad item. The title
            // takes list entry 0, which is the ad placeholder when no address is stored.
            if (addressList.size() >= 2) {
                viewPager.setCurrentItem(1);
            }
            setTitleText(addressList.get(0).getFormatted_address());
            // A list of one holds only the ad placeholder.
            if (addressList.size() == 1) {
                addressPagerAdapter.updateFragmentAddress(0);
            }
            // Removing the previous colour listener keeps repeated setups from stacking listeners
            // on the pager.
            if (pageColorListener != null) viewPager.removeOnPageChangeListener(pageColorListener);
            viewPager.addOnPageChangeListener(pageColorListener = new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    int id = android.support.v4.content.ContextCompat.getColor(MainActivity.this,
                            R.color.color_bg_partly_cloudy_day);
                    // Item 0 and the item two below the count from the adapter's getCount() get the dark
                    // color. Every other item gets the partly-cloudy color.
                    if (position == 0
                            || (viewPager.getAdapter() != null
                            && position == viewPager.getAdapter().getCount() - 2)) {
                        id = android.support.v4.content.ContextCompat.getColor(MainActivity.this,
                                R.color.dark);
                    }
                    // Every page change also stops any animation on the video layer and hides it.
                    homeImage.setBackgroundColor(id);
                    if (videoLayout != null) videoLayout.clearAnimation();
                    if (videoLayout != null) videoLayout.setVisibility(View.GONE);
                }


                @Override public void onPageScrolled(int i, float v, int i2) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Selects the first address whose text matches, ignoring case. The pager item is the list
     * index plus one, the same offset that makes item 1 the first address. Nothing changes when
     * there is no pager or no match.
     */
    private void selectAddress(String formattedAddress) {
        if (viewPager == null) {
            return;
        }
        for (int i = 0; i < addressList.size(); i++) {
            com.weather.forecast.radar.today.models.location.Address address = addressList.get(i);
            if (address.getFormatted_address().equalsIgnoreCase(formattedAddress)) {
                viewPager.setCurrentItem(i + 1);
                break;
            }
        }
    }

    /**
     * Builds a new list rather than refilling the old one, so setupViewPager must follow to give
     * the adapter and page listener the new object.
     */
    public void reloadAddressList() {
        ArrayList<com.weather.forecast.radar.today.models.location.Address> lstAddress = new ArrayList<>(
                ApplicationModules.getAddressList(getActivityContext()));
        addAdItemToList(lstAddress);
        addressList = lstAddress;
        setupViewPager();

        if (hasWidget) {
            selectAddress(widgetLocation);
        }
    }

    /**
     * Reads location, views and intent extras, then builds the pager. titleText is found before
     * setupViewPager because setup sets the title from the first list entry. The drawer is sized
     * to 80 percent of the screen width. A title tap opens MyLocationActivity under code 110 and
     * locks the drawer closed, unless the drawer is open; when location is not ready, the tap
     * offers network settings instead.
     */
    private void initViews() {
        boolean locationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        loadInitialLocation();
        widgetLocation = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        hasWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);
        viewPager = (CustomViewPager) findViewById(R.id.pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicatorHome);
        // Widget selection is delayed 1000 ms so it runs after the pager set up below.
        new Handler().postDelayed(this::selectWidgetAddress, 1000);

        splashView = findViewById(R.id.rl_splash);

        locationLayout = (LinearLayout) findViewById(R.id.llLocation);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        View drawerLayoutV = findViewById(R.id.navigation_drawer);
        optionLayout = (RelativeLayout) findViewById(R.id.rl_option_home);
        titleLayout = (LinearLayout) findViewById(R.id.llTitleToolbar);

        homeImage = (ImageView) findViewById(R.id.ivHome);
        locationImage = (ImageView) findViewById(R.id.ivLocation);
        giftImage = (ImageView) findViewById(R.id.iv_gift_home);
        lockImage = (ImageView) findViewById(R.id.iv_lock_home);
        lockLayout = (LinearLayout) findViewById(R.id.ll_lock_home);
        lockText = (TextView) findViewById(R.id.tv_lock_home);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        assert toolbar != null;
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        titleText = (TextView) toolbar.findViewById(R.id.tvTitle);
        titleText.setText(getString(R.string.txt_advertisement));
        titleText.setSelected(true);
        setupViewPager();
        giftImage.setVisibility(View.GONE);

        if (WeatherUtils.isVideoBackgroundEnabled()) {
            VideoView videoView = (VideoView) findViewById(R.id.videoViewHome);
            videoLayout = (RelativeLayout) findViewById(R.id.rll_video);
            videoPlayer = new VideoPlayer(videoView, getPackageName());
            videoPlayer.initPlayer();
            int colorId = android.support.v4.content.ContextCompat.getColor(this, R.color.color_bg_partly_cloudy_day);
            homeImage.setBackgroundColor(colorId);
            videoLayout.setBackgroundColor(colorId);
            videoLayout.setVisibility(View.VISIBLE);
        } else {
            WeatherUtils.loadImage(this, R.drawable.bg1, homeImage);
        }
        ivWarningAutoStartManager.setVisibility(View.GONE);
        navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        navigationDrawer.setResultListener((ResultListener) this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // Integer arithmetic: for example, 8 * 1080 / 10 = 864 px.
        int widthPercent = (8 * width) / 10;
        assert drawerLayoutV != null;
        drawerLayoutV.getLayoutParams().width = widthPercent;

        if (locationEnabled) {
            locationImage.setVisibility(View.VISIBLE);
        } else {
            locationImage.setVisibility(View.GONE);
        }
        splashView.setVisibility(View.VISIBLE);


        navigationDrawer.setUp(R.id.navigation_drawer, drawerLayout, toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        // The pager stops being clickable while the drawer is open and becomes clickable again
        // when it closes.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                viewPager.setClickable(false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                viewPager.setClickable(true);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
        titleLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Taps are ignored while the drawer is open.
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    return;
                }
                if (WeatherUtils.isLocationReady(MainActivity.this)) {
                    Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                    startActivityForResult(intent, 110);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(
                            DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNetworkSettingsDialog();
                }
            }
        });
        assert locationLayout != null;
        locationImage.setOnClickListener(v -> onLocationClick(v));
        giftImage.setOnClickListener(v -> onHomeClick(v));
        lockLayout.setOnClickListener(this::onLockClick);
        updateLockIcon();
        updateDarkBackground();
    }

    private void selectWidgetAddress() {
        if (hasWidget) {
            selectAddress(widgetLocation);
        }
    }

    private void onNavigationClick(View v) {
        navigateBack();
    }

    /**
     * User-started lookup. It clears the widget selection and sets locationRequested so that the
     * result jumps to item 1. It shows a progress dialog and fetches when location, permission and
     * GPS are all available; otherwise it asks for whichever is missing.
     */
    private void onLocationClick(View v) {
        hasWidget = false;
        locationRequested = true;
        if (WeatherUtils.isLocationReady(this)) {
            if (RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                if (isGpsEnabled()) {
                    showDetectingDialog(getString(R.string.alert_detecting_data));
                    requestCurrentLocation();
                } else {
                    showGpsSettingsDialog();
                }
            } else {
                RuntimePermissions.requestLocationPermission(getActivityContext());
            }
        } else {
            showNetworkSettingsDialog();
        }
    }

    /**
     * Shows the gift ad when location is ready; otherwise opens Wi-Fi settings if there is no
     * connection.
     */
    private void onHomeClick(View v) {
        if (WeatherUtils.isLocationReady(getActivityContext())) {
            showGiftAd();
        } else {
            openWifiSettingsIfDisconnected();
        }
    }

    /**
     * Turning the lock on needs the overlay permission. With it, the preference, icon, listener,
     * service and auto-start hint all switch on together; without it, the permission request's
     * result comes back as code 1102. Turning the lock off goes through a confirm dialog.
     * AppState.lockScreenRequested is cleared on every tap.
     */
    private void onLockClick(View v) {
        lockScreenEnabled = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN",
                getActivityContext());
        AppState.lockScreenRequested = false;
        if (!lockScreenEnabled) {
            if (WeatherUtils.hasOverlayPermission(this)) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true,
                        getActivityContext());
                lockImage.setImageResource(R.drawable.ic_lock_home);
                lockStateListener.onResult(true, "LOCK_HOME");
                Toast.makeText(getActivityContext(), R.string.msg_lock_screen_on,
                        Toast.LENGTH_LONG).show();
                startLockScreenService();
                updateAutoStartWarning();
            } else {
                WeatherUtils.requestOverlayPermission(this);
            }
        } else {
            showUnlockConfirmDialog();
        }
    }

    /**
     * With dark mode off, shows the last background key again; with it on, shows the dark overlay
     * and hides the video layer.
     */
    public void updateDarkBackground() {
        if (!SharedPreference.getBoolean(getActivityContext(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
            ivDarkBackground.setVisibility(View.GONE);
            setBackgroundKey(currentBackground);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
            if (videoLayout != null) videoLayout.setVisibility(View.GONE);
        }
    }

    public TextView getLockText() {
        return lockText;
    }

    /**
     * Runs the app's back logic before the default up navigation.
     */
    @Override
    public boolean onSupportNavigateUp() {
        handleBackPress();
        return super.onSupportNavigateUp();
    }

    /**
     * Turn off clears the preference, swaps the icon, notifies the listener, stops the service and
     * rechecks the auto-start hint; Keep does nothing.
     */
    private void showUnlockConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false,
                        getActivityContext());
                lockImage.setImageResource(R.drawable.ic_unlock_home);
                lockStateListener.onResult(false, "LOCK_HOME");
                stopLockScreenService();
                updateAutoStartWarning();
            }
        });
        builder.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void updateLockIcon() {
        lockScreenEnabled = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivityContext());
        if (lockScreenEnabled) {
            lockImage.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockImage.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    public void setLocationNavEnabled(boolean enabled) {
        locationLayout.setClickable(enabled);
        titleLayout.setClickable(enabled);
    }

    public void setToolbarIcon(Drawable res) {
        toolbar.setNavigationIcon(res);
    }

    /**
     * Stores the title so that back navigation can put it back after a fragment has replaced it.
     */
    public void setTitleText(String title) {
        titleText.setText(title);
        startMarquee();
        currentTitle = title;
    }

    private String currentTitle;

    /**
     * Switches the title to a marquee that repeats endlessly, which is what the limit of -1 means.
     */
    Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {
            titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleText.setMarqueeRepeatLimit(-1);
            titleText.setSingleLine(true);
            titleText.setFocusable(true);
        }
    };

    /**
     * Shows the title cut off with an ellipsis, then switches to the marquee after 3000 ms.
     * Calling it again cancels the pending switch and restarts the 3000 ms wait.
     */
    public void startMarquee() {
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setSingleLine(true);
        titleText.setFocusable(true);
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(marqueeRunnable);
        handler.postDelayed(marqueeRunnable, 3000);
    }

    /**
     * Used while a full-screen fragment is shown: it sets the header background and hides the
     * location icon, the pager and the option bar. navigateBack and handleBackPress show them
     * again.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setHeaderBackgroundRes(int drawable) {
        homeImage.setBackgroundResource(drawable);
        locationImage.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        optionLayout.setVisibility(View.GONE);
    }

    /**
     * Restores the home background after a fragment closes, or shows the search-location image
     * when searchActive is true. backgroundRes comes from setBackgroundKey, and a zero value falls
     * back to bg1 when video is off.
     */
    public void applyBackgroundState(boolean searchActive) {
        if (!searchActive) {
            if (!WeatherUtils.isVideoBackgroundEnabled()) {
                if (backgroundRes != 0) {
                    homeImage.setBackgroundResource(backgroundRes);
                } else {
                    homeImage.setBackgroundResource(R.drawable.bg1);
                }
            } else {
                videoPlayer.playVideo(videoRes);
                videoLayout.setBackgroundColor(backgroundRes);
                homeImage.setBackgroundColor(backgroundRes);
            }
        } else {
            homeImage.setBackgroundResource(R.drawable.bg_search_location);
        }
    }

    private String currentBackground = null;
    private int videoRes = 0;

    /**
     * Applies a background key. Without video, it resolves a drawable into backgroundRes. With
     * video, dark mode or the add-location key shows the dark overlay and hides the video.
     * Otherwise the live background's colour goes into backgroundRes and its video plays; an
     * unknown key that resolves to null changes nothing. The default key hides the video layer
     * only when it differs from the previous key.
     */
    public void setBackgroundKey(String key) {
        if (!WeatherUtils.isVideoBackgroundEnabled()) {
            backgroundRes = WeatherUtils.getBackgroundRes(key);
            homeImage.setImageResource(backgroundRes);
        } else {
            if (SharedPreference.getBoolean(getActivityContext(), "KEY_DARK_BACKGROUND_ENABLE", false)
                    || TextUtils.equals(key, "ADD_LOCATION_BACKGROUND")) {
                currentBackground = key;
                ivDarkBackground.setVisibility(View.VISIBLE);
                if (videoLayout != null) videoLayout.setVisibility(View.GONE);
            } else {
                ivDarkBackground.setVisibility(View.GONE);
                LiveBackgroundRes res = WeatherUtils.getLiveBackgroundRes(key, this);
                if (res != null) {
                    backgroundRes = res.getColorBackgroundRes();
                    this.homeImage.setBackgroundColor(backgroundRes);
                    videoLayout.setBackgroundColor(backgroundRes);
                    videoLayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.equals(currentBackground, key)) {
                        currentBackground = key;
                        if (TextUtils.equals(key, "DEFAULT_BACKGROUND")) videoLayout.setVisibility(View.GONE);
                    }
                    videoRes = res.getVideoBackgroundRes();
                    videoPlayer.changeVideo(videoRes);
                }
            }
        }
    }

    /**
     * Request codes: 115 returns from Wi-Fi settings, 110 from MyLocationActivity, 116 from
     * location settings and 888 from the radar screen, while 1102 re-checks the overlay
     * permission. Only 110 and 888 require RESULT_OK; the others re-read current state instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean locationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        if (requestCode == 115) {
            com.weather.forecast.radar.today.models.location.Address address = ApplicationModules.getCurrentAddress(this);
            if (WeatherUtils.isLocationReady(this)) {
                if (locationDialog != null && locationDialog.isShowing()) {
                    locationDialog.dismiss();
                }
                if (RuntimePermissions.checkAccessLocationPermission(getActivityContext())
                        && locationEnabled && !isGpsEnabled() && firstSettings) {
                    showGpsSettingsDialog();
                }
                // A stored address with coordinates, or current location switched off, only needs
                // the current page rebound. Otherwise a device fetch runs when the network and
                // permission allow it, and the network lookup runs if not.
                if ((address != null && address.getGeometry() != null) || !locationEnabled) {
                    if (addressPagerAdapter != null) {
                        addressPagerAdapter.bindFragmentAt(viewPager.getCurrentItem());
                    }
                } else {
                    if (WeatherUtils.isNetworkAvailable(getActivityContext())
                            && RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                        requestCurrentLocation();
                    } else {
                        requestLocationByIp(true);
                    }
                }
            } else {
                showNetworkSettingsDialog();
            }
        }
        if (resultCode == RESULT_OK && requestCode == 110) {
            updateDrawerViews();
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                refreshAddressesAfterChange();
                setupViewPager();
            }

            if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                String formattedAddress = data.getStringExtra("KEY_FORMATTED_ADDRESS");
                selectAddress(formattedAddress);
            }
        } else if (requestCode == 116) {
            // After location settings, a device fetch is tried if GPS is now on; otherwise the
            // network lookup runs.
            if (isGpsEnabled()) {
                showDetectingDialog(getString(R.string.alert_detecting_data));
                requestCurrentLocation();
            } else {
                requestLocationByIp(true);
            }

        } else if (requestCode == 1102) {
            // Without the overlay permission, the listener is told the lock stayed off. With it,
            // the same steps run as when onLockClick turns the lock on.
            if (!WeatherUtils.hasOverlayPermission(this)) {
                lockStateListener.onResult(false, "LOCK_HOME");
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true,
                        getActivityContext());
                lockImage.setImageResource(R.drawable.ic_lock_home);
                lockStateListener.onResult(true, "LOCK_HOME");
                Toast.makeText(getActivityContext(), R.string.msg_lock_screen_on,
                        Toast.LENGTH_LONG).show();
                startLockScreenService();
                updateAutoStartWarning();
            }
            updateLockIcon();
        }
        // Radar results select the named address again, rebuilding the pager first if the address
        // list changed.
        if (resultCode == RESULT_OK && requestCode == 888
                && data.getExtras() != null && data.getExtras()
                .containsKey("ADDRESS_NAME")) {
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                refreshAddressesAfterChange();
                setupViewPager();
            }

            String formattedAddress = data.getExtras().getString("ADDRESS_NAME");
            selectAddress(formattedAddress);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Refills the list in place and fetches coordinates through the network lookup when the first
     * entry is the current address but has none. Callers rebuild the pager afterwards.
     */
    private void refreshAddressesAfterChange() {
        addressList.clear();
        addressList.addAll(ApplicationModules.getAddressList(getActivityContext()));
        addAdItemToList(addressList);
        if (!addressList.isEmpty() && addressList.get(0).isCurrentAddress) {
            if (addressList.get(0).getGeometry() == null) {
                requestLocationByIp(true);
            }
        }
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION",
                getActivityContext())) {
            locationImage.setVisibility(View.VISIBLE);
        } else {
            locationImage.setVisibility(View.GONE);
        }
    }

    /**
     * Location service broadcast. Without a DETECT_LOCATION extra, it treats the stored addresses
     * as updated and refreshes the pager the same way onLocationResolved does; with that extra, it
     * starts the network lookup.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getExtras() == null || !intent.getExtras()
                    .containsKey("DETECT_LOCATION")) {
                dismissProgressDialog();
                List<com.weather.forecast.radar.today.models.location.Address> addressList = ApplicationModules.getAddressList(
                        context);
                MainActivity.this.addressList.clear();
                MainActivity.this.addressList.addAll(addressList);
                addAdItemToList(MainActivity.this.addressList);
                if (addressPagerAdapter == null) {
                    setupViewPager();
                } else {
                    addressPagerAdapter.notifyDataSetChanged();
                }
                if (viewPager != null && MainActivity.this.addressList.size() >= 2 && locationRequested) {
                    viewPager.setCurrentItem(1);
                }
                if (viewPager.getCurrentItem() == 1) {
                    addressPagerAdapter.bindFragmentAt(1);
                }
            } else {
                requestLocationByIp(true);
            }
        }
    };

    /**
     * Does nothing when there is no dialog. It sets the field to null so the next
     * showDetectingDialog starts a new one.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback after a failed network lookup: reads addresses from the Preference store, which may
     * return null, and rebuilds the pager. Exceptions are ignored.
     */
    private void loadSavedAddresses() {
        try {
            dismissProgressDialog();
            addressList.clear();
            if (Preference.getAddressList(this) != null) {
                addressList.addAll(Preference.getAddressList(this));
            }
            addAdItemToList(addressList);
            setupViewPager();
        } catch (Exception e) {
        }
    }

    /**
     * A network error marks location as failed and closes the progress dialog.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        markLocationFailed();
        dismissProgressDialog();
    }

    /**
     * Handles only network lookup errors that arrive while the activity is alive. Stored addresses
     * are reloaded and the message shown only when the saved current address is missing or has no
     * coordinates; otherwise the existing pager stays.
     */
    @Override
    public void onError(RequestType requestType, int progress, String message) {
        super.onError(requestType, progress, message);
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && active) {
            markLocationFailed();
            dismissProgressDialog();
            Type addressType = new TypeToken<com.weather.forecast.radar.today.models.location.Address>() {
            }.getType();
            com.weather.forecast.radar.today.models.location.Address currentAddress = (com.weather.forecast.radar.today.models.location.Address)
                    PreferenceHelper
                            .getObjectSPR("KEY_OBJECT_ADDRESS", addressType,
                                    getActivityContext());
            if (currentAddress == null || currentAddress.getGeometry() == null) {
                loadSavedAddresses();
                UtilsLib.showToast(this, message);
            }
        }
    }

    /**
     * Handles the network lookup result; a result without country_code counts as a failure. The
     * current address gets the name City,Country and the returned coordinates, so a city of Paris
     * in France gives Paris,France, and current location is switched on. The address is saved and
     * the list rebuilt from storage with the ad item. The pager jumps to item 1 when the user
     * asked, and that request is then cleared. Any exception closes the dialog and marks location
     * as failed.
     */
    @Override
    public void onSuccess(RequestType requestType, String result, String key) {
        super.onSuccess(requestType, result, key);
        try {
            if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && active && result.contains("country_code")) {
                locationImage.setVisibility(View.VISIBLE);

                LocationNetwork network = parseLocationNetwork(result);
                com.weather.forecast.radar.today.models.location.Address currentAddress = ApplicationModules
                        .getCurrentAddress(getActivityContext());
                if (currentAddress == null) {
                    currentAddress = new com.weather.forecast.radar.today.models.location.Address();
                    currentAddress.isCurrentAddress = true;
                }

                try {
                    currentAddress.setFormatted_address(
                            network.getCity() + "," + network.getCountry());
                    Location location = new Location(network.getLatitude(), network.getLongitude());
                    Geometry geometry = new Geometry(location);
                    currentAddress.setGeometry(geometry);
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);

                } catch (Exception e) {
                    // If parsing failed, network is null and the first call throws; the address
                    // then keeps its name, or gets the current-location label, and has no
                    // coordinates.
                    if (currentAddress.getFormatted_address() == null
                            || currentAddress.getFormatted_address().isEmpty()) {
                        currentAddress.setFormatted_address(
                                getString(R.string.txt_current_location));
                    }
                }

                if (WeatherUtils.isOngoingNotificationEnabled(this)
                        && ApplicationModules.getCurrentAddress(this) == null) {
                    NotificationHelper.startOngoingNotification(this);
                }
                PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS",
                        getActivityContext());
                if (WeatherUtils.isOngoingNotificationEnabled(getActivityContext())) {
                    if (!WeatherUtils.isAddressListEmpty(addressList)
                            || addressList.get(0).isAdView()) {
                        OngoingNotificationService.startOngoingNotification(getActivityContext(), new Intent());
                    }
                }
                addressList.clear();
                addressList.addAll(ApplicationModules.getAddressList(getActivityContext()));
                addAdItemToList(addressList);
                dismissProgressDialog();
                if (addressPagerAdapter == null) {
                    setupViewPager();
                } else {
                    addressPagerAdapter.notifyDataSetChanged();
                }
                if (viewPager != null && addressList.size() >= 2 && locationRequested) {
                    locationRequested = false;
                    viewPager.setCurrentItem(1);
                }
                if (viewPager.getCurrentItem() == 1) {
                    addressPagerAdapter.bindFragmentAt(1);
                }
                if (hasWidget) {
                    selectAddress(widgetLocation);
                }
                GeoPlaceStore.saveCountry(this, network.getCountry());
            } else {
                markLocationFailed();
            }
        } catch (Exception e) {
            dismissProgressDialog();
            markLocationFailed();
        }
    }

    /**
     * Parses the IP location response into a {@link LocationNetwork}.
     */
    private LocationNetwork parseLocationNetwork(String result) {
        try {
            Gson gson = new Gson();
            JsonObject root = gson.fromJson(result, JsonObject.class);
            Type networkType = new TypeToken<LocationNetwork>() {
            }.getType();
            LocationNetwork network = gson.fromJson(root, networkType);
            return network;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces the fragment container's content. commitAllowingStateLoss avoids the exception a
     * plain commit throws after state has been saved, and any other exception is ignored.
     */
    public void showFragment(Fragment fragment, boolean addBackStack) {
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, fragment);
            if (addBackStack) {
                ft.addToBackStack((String) null);
            }
            ft.commitAllowingStateLoss();
        } catch (Exception e) {

        }

    }

    /**
     * Clears old hourly weather data 3000 ms after launch.
     */
    private void scheduleHourlyCleanup() {
        new Handler().postDelayed(this::clearOldHourlyWeather, 3000);
    }

    private void clearOldHourlyWeather() {
        ApplicationModules.getInstants().clearOldDataOfHourlyWeather(getActivityContext());
    }

    /**
     * Skipped in test mode and when the app was opened for settings; otherwise the check runs 500
     * ms later.
     */
    private void scheduleProVersionPrompt() {
        if (BuildFlags.isTestMode || openAppSettings) {
            return;
        }
        new Handler().postDelayed(this::checkProVersionPrompt, 500);
    }

    /**
     * Counts launches in preferences until the user accepts or declines. Example: launches 1 and 2
     * store 1 and 2; launch 3 shows the dialog and stores 5; the next launches store 6 to 9, and
     * the dialog shows again at 10, 15 and 20. Later leaves the prompts enabled.
     */
    private void checkProVersionPrompt() {
        if (!SharedPreference.getBoolean(getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", false)) {
            int currentValue = SharedPreference.getInt(getActivityContext(), "GET_PRO_APP_VERSION", 0);
            currentValue += 1;
            SharedPreference.setInt(getActivityContext(), "GET_PRO_APP_VERSION", currentValue);
            if (currentValue > 0 && (currentValue == 3 || currentValue % 5 == 0)) {
                if (currentValue == 3) SharedPreference.setInt(getActivityContext(), "GET_PRO_APP_VERSION", 5);
                showProVersionDialog();
            }
        }
    }

    /**
     * Only one dialog per activity: once it has been built, later calls return without showing it
     * again.
     */
    public void showProVersionDialog() {
        if (proVersionDialog != null) {
            return;
        }
        proVersionDialog = new MaterialDialog.Builder(this)
                .content(R.string.lbl_get_pro_version_title)
                .negativeText(getString(R.string.lbl_later))
                .positiveText(getString(R.string.lbl_ok))
                .onPositive(this::onProVersionAccept)
                .neutralText(getString(R.string.lbl_no_thanks))
                .onNeutral(this::onProVersionDecline)
                .build();
        try {
            proVersionDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * OK disables future prompts and opens the pro version; No thanks only disables them.
     */
    private void onProVersionAccept(MaterialDialog dialog, DialogAction which) {
        SharedPreference.setBoolean(getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", true);
        AppLinks.openProVersion(getActivityContext());
    }

    private void onProVersionDecline(MaterialDialog dialog, DialogAction which) {
        SharedPreference.setBoolean(getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", true);
    }

    /**
     * Preference file and key for the exit dialog's never-show-again box; when the key is set, a
     * back press finishes without the dialog or the ad.
     */
    private interface ExitPrefs {
        String PREF = "com.tohsoft.weatherforecast.EXIT_APP_PREF";
        String SELECTED = "EXIT_APP_SEL";
    }


    /**
     * Called on each back press that pops a fragment. Example: counter values 0, 3 and 6 show the
     * ad if it is loaded, while 1, 2, 4 and 5 do not; in production builds the counter moves on
     * either way.
     */
    private void showInterstitialEveryNth() {
        if (BuildFlags.isProduction) {
            if (interstitialCounter == 0 || interstitialCounter % 3 == 0) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    interstitialShown = true;
                }
            }
            interstitialCounter += 1;
        }
    }

    /**
     * Holds a drawable id when the video background is off and a colour value when it is on; zero
     * until a background key is applied.
     */
    private int backgroundRes;

    /**
     * Sends finishOnce through the same back logic.
     */
    @Override
    public synchronized void finishOnce() {
        handleBackPress();
    }

    /**
     * Back press handling, checked in order: ignored while the loading overlay is showing; pops a
     * fragment and restores the home screen; closes an open drawer; or exits. On exit, the library
     * check runs unless location has failed. When the prompt path is taken, a saved
     * never-show-again choice finishes at once, and otherwise handleExitRequest shows the ad or
     * the exit dialog. When the check returns true, postExitCheck polls until it can finish.
     */
    public void handleBackPress() {
        try {
            if (mProgressLoading != null && mProgressLoading.getVisibility() == View.VISIBLE) {
                return;
            }
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                try {
                    // Clearing these keeps refreshViews, which runs at the end, from updating
                    // banners on fragments that were just popped.
                    weatherFragment = null;
                    detailFragment = null;
                    secondaryFragment = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                viewPager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);
                WeatherUtils.setLiveBackgroundActive(this, false);
                showInterstitialEveryNth();
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(
                        DrawerLayout.LOCK_MODE_UNLOCKED);
                applyBackgroundState(false);
                setTitleText(currentTitle);
                setToolbarIcon(getResources().getDrawable(R.drawable.ic_menu));
                updateDrawerViews();
                optionLayout.setVisibility(View.VISIBLE);
                setLocationViewsLocked(false);
            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerAnchorView);
            } else {
                // The rate dialog is only offered while location detection has not failed
                boolean showExitPrompt = locationFailed
                        || !com.newstuff.lib.a.a(this, 1, AppState.contactEmail,
                        getString(com.utility.R.string.app_name));
                if (showExitPrompt) {
                    SharedPreferences pref = getSharedPreferences(ExitPrefs.PREF, MODE_PRIVATE);
                    boolean selected = pref.getBoolean(ExitPrefs.SELECTED, false);
                    if (!selected) {
                        handleExitRequest();
                    } else {
                        finish();
                    }
                } else {
                    postExitCheck();
                }
            }
            refreshViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls every 100 ms until the library's no-argument call returns true. It then calls the
     * one-argument form with false, drops the handler and the runnable, and finishes.
     */
    private Runnable exitRunnable = new Runnable() {
        @Override public void run() {
            if (com.newstuff.lib.a.a()) {
                com.newstuff.lib.a.a(false);
                exitHandler.removeCallbacks(exitRunnable);
                exitRunnable = null;
                exitHandler = null;
                finish();
            } else {
                exitHandler.postDelayed(this, 100);
            }
        }
    };

    private void postExitCheck() {
        exitHandler.postDelayed(exitRunnable, 100);
    }

    /**
     * Enables the title again and shows the location icon only when current location is on.
     */
    private void updateDrawerViews() {
        titleLayout.setEnabled(true);
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION",
                this)) {
            locationImage.setEnabled(true);
            locationImage.setVisibility(View.VISIBLE);
        } else {
            locationImage.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new dialog on each call and puts the exit banner from AppState into its ad
     * container. Ticking never-show-again saves the choice at once, so later back presses finish
     * without asking. Yes finishes after 150 ms; No only closes the dialog.
     */
    private void showExitDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.msg_exit_app);
            LayoutInflater inflater = getLayoutInflater();
            View exitDialogView = inflater.inflate(R.layout.dialog_exit_app, null);
            RelativeLayout llAds = (RelativeLayout)exitDialogView.findViewById(R.id.ll_ads_container_exit);
            AdHelper.showAdView(llAds, AppState.bannerAdMiddle);
            CheckBox checkBox = (CheckBox)exitDialogView.findViewById(R.id.cb_never_show_again);
            checkBox.setOnCheckedChangeListener((button, isChecked) -> {
                SharedPreferences preferences = getSharedPreferences(ExitPrefs.PREF, MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(ExitPrefs.SELECTED, isChecked);
                editor.apply();
            });
            builder.setView(exitDialogView);
            builder.setPositiveButton(R.string.btn_yes, (dialog, which) -> {
                // exitDialog is the dialog created below, which is assigned before any button can
                // be pressed.
                exitDialog.dismiss();
                scheduleFinish();
            });
            builder.setNegativeButton(R.string.btn_no, (dialog, which) -> {
                dialog.cancel();
            });
            exitDialog = builder.create();
            exitDialog.show();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Shows the gift ad if it is loaded; otherwise starts loading it, and the gift icon appears
     * once that load succeeds.
     */
    public void showGiftAd() {
        if (AppState.interstitialAd != null && AppState.interstitialAd.isLoaded()) {
            AppState.interstitialAd.show();
        } else {
            loadGiftAd();
        }
    }

    private void scheduleFinish() {
        new Handler().postDelayed(this::finishActivity, 150);
    }

    private void finishActivity() {
        finish();
    }

    /**
     * Handles the navigation icon and OPEN_NAV_MENU. With fragments on the back stack, it pops one
     * and restores the pager and the background. The count is read again right after the pop is
     * requested; because popBackStack is asynchronous, more than one entry keeps the back icon and
     * exactly one restores the full home screen. With an empty back stack, it toggles the drawer.
     */
    public void navigateBack() {
        try {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                viewPager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);
                if (!WeatherUtils.isVideoBackgroundEnabled()) {
                    homeImage.setBackgroundResource(backgroundRes);
                } else {
                    videoPlayer.playVideo(videoRes);
                    homeImage.setBackgroundColor(backgroundRes);
                    videoLayout.setBackgroundColor(backgroundRes);
                }
                WeatherUtils.setLiveBackgroundActive(this, false);
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    setToolbarIcon(getResources().getDrawable(R.drawable.ic_back));
                } else {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(
                            DrawerLayout.LOCK_MODE_UNLOCKED);
                    applyBackgroundState(false);
                    setToolbarIcon(getResources().getDrawable(R.drawable.ic_menu));
                    updateDrawerViews();
                    setTitleText(currentTitle);
                    setLocationViewsLocked(false);
                    optionLayout.setVisibility(View.VISIBLE);
                }
            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerAnchorView);
            } else {
                NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerAnchorView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Item 0 opens the address list screen when location is ready, and offers network settings
     * when it is not; item 1 jumps to the first address; other items are ignored.
     */
    @Override
    public void onDrawerItemSelected(int position) {
        switch (position) {
            case 0:
                if (WeatherUtils.isLocationReady(this)) {
                    Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                    startActivityForResult(intent, 110);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(
                            DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNetworkSettingsDialog();
                }
                break;
            case 1:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    public void openMyLocation() {
        Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
        startActivityForResult(intent, 110);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(
                DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * With locked true, the title and the location row ignore taps; with false, they accept them
     * again.
     */
    public void setLocationViewsLocked(boolean locked) {
        if (locked) {
            locationLayout.setClickable(false);
            titleLayout.setClickable(false);
        } else {
            locationLayout.setClickable(true);
            titleLayout.setClickable(true);
        }
    }

    private ConnectivityManager connectivityManager;


    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            localeChanged = true;
        }
    };

    /**
     * On a connectivity change with location ready, it dismisses the network dialog. It then
     * starts the network lookup when current location is on but no address is stored, and rebuilds
     * the pager from storage otherwise. Without location ready, it closes the progress dialog and
     * shows a toast. All exceptions are ignored.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean locationReady = false;
            try {
                locationReady = WeatherUtils.isLocationReady(MainActivity.this);
            } catch (Exception e) {
            }
            try {
                if (locationReady) {
                    if (locationDialog != null && locationDialog.isShowing()) {
                        locationDialog.dismiss();
                    }
                    boolean locationEnabled = PreferenceHelper.getBooleanSPR(
                            "KEY_CURRENT_LOCATION", MainActivity.this);
                    com.weather.forecast.radar.today.models.location.Address address = ApplicationModules
                            .getCurrentAddress(getActivityContext());
                    if (address == null && locationEnabled) {
                        requestLocationByIp(true);
                    } else {
                        reloadAddressList();
                    }
                } else {
                    dismissProgressDialog();
                    Toast.makeText(getActivityContext(),
                            getActivityContext().getString(R.string.network_not_found),
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Keeps one ad placeholder at the end of the list: the first existing ad item is removed and
     * added again last, or a new one is created with the advertisement label. Example: [Paris, Ad,
     * London] becomes [Paris, London, Ad]. A null argument changes only a local list, so the
     * caller sees nothing.
     */
    private void addAdItemToList(ArrayList<com.weather.forecast.radar.today.models.location.Address> lstAddress) {
        try {
            if (lstAddress == null) {
                lstAddress = new ArrayList<>();
            }
            com.weather.forecast.radar.today.models.location.Address adView = null;
            for (int i = 0; i < lstAddress.size(); i++) {
                com.weather.forecast.radar.today.models.location.Address address = lstAddress.get(i);
                if (address.isAdView()) {
                    adView = lstAddress.remove(i);
                    break;
                }
            }
            if (adView == null) {
                // Add Item dummy placeholder ad view to list.
                adView = new com.weather.forecast.radar.today.models.location.Address(getString(
                        R.string.txt_advertisement), true);
            }
            lstAddress.add(adView);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Lock-screen broadcast: brings the home icon and the drawer's toggle in line with the saved
     * preference.
     */
    private BroadcastReceiver lockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean enabled = PreferenceHelper
                    .getBooleanSPR("KEY_LOCK_SCREEN", context);
            if (enabled) {
                lockImage.setImageResource(R.drawable.ic_lock_home);
            } else {
                lockImage.setImageResource(R.drawable.ic_unlock_home);
            }
            if (navigationDrawer != null) {
                navigationDrawer.refreshLockScreenToggle();
            }
        }
    };

    /**
     * Listener result: true shows the locked icon and false the unlocked one; key is not used.
     */
    @Override
    public void onResult(boolean resultOk, String key) {
        if (resultOk) {
            lockImage.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockImage.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    /**
     * Needs a network and at least one stored address. The adapter maps the pager position to a
     * list index. If that index lands on the ad item and the list holds at least two entries, the
     * first entry is used instead. Missing coordinates become 0,0. The radar screen's result comes
     * back under code 888.
     */
    public void openRadar() {

        if (!UtilsLib.isNetworkConnect(this)) {
            UtilsLib.showToast(this,
                    getString(R.string.network_not_found));
            return;
        }
        if (WeatherUtils.isAddressListEmpty(ApplicationModules.getAddressList(this))) {
            UtilsLib.showToast(this, R.string.lbl_location_not_found);
            return;
        }

        if (addressPagerAdapter != null) {
            try {
                int pos = addressPagerAdapter.getRealPosition(viewPager.getCurrentItem());
                com.weather.forecast.radar.today.models.location.Address currentAddress = addressList.get(pos);
                if (currentAddress.isAdView() && addressList.size() >= 2) {
                    currentAddress = addressList.get(0);
                }

                if (currentAddress == null || currentAddress.getGeometry() == null ||
                        currentAddress.getGeometry().getLocation() == null) {
                    if (currentAddress == null) {
                        currentAddress = new com.weather.forecast.radar.today.models.location.Address();
                    }
                    Location location = new Location(0.0, 0.0);
                    currentAddress.setGeometry(new Geometry(location));
                }

                String addressId = ApplicationModules.getAddressId(currentAddress);
                Intent intent = new Intent(getActivityContext(), RadarActivity.class);
                intent.putExtra("ADDRESS_ID", addressId);
                intent.putExtra("HIDE_RATE", locationFailed);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 888);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Empty click handler on the overlay and the splash, so taps on them are consumed there.
     */
    @OnClick({ R.id.progress_loading, R.id.rl_splash })
    void fakeClick() {
    }

    /**
     * On an IO thread, seeds the famous-cities store from the Famous_Cities string resource when
     * the store is empty. The result is ignored on the main thread, and errors are only logged.
     */
    @SuppressLint("CheckResult")
    public void loadFamousCitiesAsync() {
        Observable.create((io.reactivex.ObservableOnSubscribe<Object>) emitter -> {
            try {
                List<FamousCity> famousCities = ApplicationModules.getInstants().getFamousCities(this);
                if (famousCities == null || famousCities.isEmpty()) {
                    String jsonFamousCities = WeatherUtils.readStringResource(this, "Famous_Cities");
                    GeoPlaceStore.saveFamousCities(this, jsonFamousCities);
                }
                emitter.onNext(true);
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
            emitter.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(result -> {
        }, error -> {
            logError(error);
        });
    }

    private static void logError(Throwable throwable) throws Exception {
        DebugLog.loge(throwable.getMessage());
    }

    /**
     * Sets locationFailed, passes true to the drawer's updateRateButton and puts the pager
     * fragments into edit mode.
     */
    public void markLocationFailed() {
        locationFailed = true;
        if (navigationDrawer != null) navigationDrawer.updateRateButton(true);
        if (addressPagerAdapter != null) addressPagerAdapter.setFragmentsEditMode(true);
    }

    /**
     * Runs on each minute tick while registered and calls dispatchDestroy on the shared
     * dispatcher.
     */
    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            AppState.lifecycleDispatcher.dispatchDestroy();
        }
    };
}
