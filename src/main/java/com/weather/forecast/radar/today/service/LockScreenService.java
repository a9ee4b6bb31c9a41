/*
 * Shows a full-screen weather overlay on top of other windows through WindowManager and runs as a
 * started, unbound service. onCreate stops at once unless the lock-screen preference is on and
 * overlay permission is granted. Otherwise it inflates and attaches the overlay, takes audio
 * focus, and loads cached weather for the first saved address on an io thread. Cached data goes
 * straight to the pager; without it the service either detects the location or requests weather,
 * and the RequestListener callbacks parse, save and show the result, or stop the service when
 * nothing can be shown. Toggles, a full left swipe and a transient audio-focus loss during a call
 * can all end the service, and onDestroy removes the windows and releases focus.
 */
package com.weather.forecast.radar.today.service;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.swipe.SwipeLayout;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.weather.forecast.radar.today.BaseApplication;
import com.weather.forecast.radar.today.MainActivity;
import com.weather.forecast.radar.today.adapter.LockScreenPagerAdapter;
import com.weather.forecast.radar.today.database.ApplicationModules;
import com.weather.forecast.radar.today.database.PreferenceHelper;
import com.weather.forecast.radar.today.request.LocationDetector;
import com.weather.forecast.radar.today.request.RequestListener;
import com.weather.forecast.radar.today.request.RequestType;
import com.weather.forecast.radar.today.request.WeatherRequester;
import com.weather.forecast.radar.today.helpers.AppLinks;
import com.weather.forecast.radar.today.helpers.AutoStartUtils;
import com.weather.forecast.radar.today.helpers.LocaleWrapper;
import com.weather.forecast.radar.today.helpers.NotificationChecker;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.models.Event;
import com.weather.forecast.radar.today.models.location.Address;
import com.weather.forecast.radar.today.models.weather.WeatherEntity;
import com.weather.forecast.radar.today.weather.listener.ToggleListener;
import com.weather.forecast.radar.today.weather.listener.WeatherViewCallbacks;
import com.weather.forecast.radar.today.weather.indicator.CirclePageIndicatorLockScreen;
import com.weather.forecast.radar.today.weather.kenburnsview.KenBurnsView;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements several callback interfaces so it can pass itself as the listener to the pager
 * adapter (three times), the weather requester and the location detector.
 */
public class LockScreenService extends Service implements Response.ErrorListener, LockScreenPagerAdapter.Listener, RequestListener, ToggleListener, WeatherViewCallbacks {

    private Context context;
    private View rootView;
    private ViewPager viewPager;
    private LinearLayout preparingLayout;
    private LockScreenPagerAdapter pagerAdapter;
    private KenBurnsView backgroundView;
    /**
     * Starts as an empty Address rather than null; the background loader replaces it with the
     * first saved address, and the EventBus handler or an IP-location success can replace it
     * later.
     */
    private Address currentAddress = new Address();
    private CirclePageIndicatorLockScreen pageIndicator;
    private SwipeLayout swipeLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Last weather loaded or shown; while it is null the error handlers stop the service, because
     * there is nothing to display.
     */
    private WeatherEntity weatherData;
    private WindowManager windowManager;
    private NotificationChecker notificationChecker;
    private ImageView darkBackgroundView;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener afChangeListener;
    private View touchBlocker;
    /**
     * SharedPreference key for the overlay-permission prompt; once it holds 1, a later start
     * without permission gives up instead of opening the settings screen again.
     */
    private final String overlayFlagKey = "FLAG_GRANT_OVERLAY_PERMISSION";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so strings and inflated layouts resolve in the locale
        // LocaleWrapper supplies.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @SuppressLint({"InflateParams", "InlinedApi", "CheckResult"})
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the preference check because PreferenceHelper and every later lookup use this
        // field.
        context = this;
        // Fast exit if lock screen is disabled
        if (!PreferenceHelper.isLockScreenEnable(context)) {
            stopSelf();
            return;
        }
        // Registers for Event posts, delivered to onMessageEvent on the main thread; onDestroy
        // unregisters.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        notificationChecker = new NotificationChecker(context);
        // Becomes a zero-sized window in addOverlayViews and is removed together with rootView in
        // onDestroy.
        touchBlocker = new View(this);
        //Inflate View
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        // Inflated with no parent because it is attached as its own window, not into an existing
        // view hierarchy.
        rootView = inflater.inflate(R.layout.view_lock_screen, null);

        // ensureOverlayPermission also attaches both windows as a side effect, so initViews binds
        // views that are already on screen.
        if (ensureOverlayPermission()) {
            initViews();
            requestAudioFocus();
            // Load cached weather off the main thread to avoid blocking the UI
            Observable.create(emitter -> {
                try {
                    List<Address> addressList = ApplicationModules.getAddressList(context);
                    if (addressList != null && !addressList.isEmpty()) {
                        // Only the first saved address is used on the lock screen.
                        currentAddress = addressList.get(0);
                        if (currentAddress == null) {
                            emitter.onError(new NullPointerException(getString(R.string.lbl_location_not_found)));
                            return;
                        }
                        // A current-location entry without geometry has no coordinates yet, so
                        // false is emitted and the result handler starts location detection
                        // instead of reading the cache.
                        if (currentAddress.isCurrentAddress && currentAddress.getGeometry() == null) {
                            emitter.onNext(false); // location missing
                            return;
                        }
                        // Assigned on the io thread and read later on the main thread by
                        // handleCachedWeatherResult.
                        weatherData = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(currentAddress));
                        if (weatherData == null) {
                            emitter.onNext(false); // no cached data
                            return;
                        }
                        // Copies the address label into the entity because showWeatherData reads
                        // the location name from getAddressFormatted.
                        weatherData.setAddressFormatted(currentAddress.getFormatted_address());
                        emitter.onNext(true);
                    } else {
                        emitter.onError(new NullPointerException(getString(R.string.lbl_location_not_found)));
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                    emitter.onError(e);
                } finally {
                    // Runs after every branch, including the early returns.
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::handleCachedWeatherResult, this::handleCachedWeatherError);
            
        } else {
            stopSelf();
        }
    }

    // Shows cached data, or looks up the location / requests fresh weather when none is usable
    private void handleCachedWeatherResult(Object data) throws Exception {
        DebugLog.loge("");
        // The loader only emits Boolean values, so the cast holds.
        if ((Boolean) data) {
            showWeatherData(weatherData);
        } else if (currentAddress.isCurrentAddress && currentAddress.getGeometry() == null) {
            // The detector is given this service; onSuccess handles CURRENT_LOCATION_IP by
            // re-reading the current address and fetching weather.
            new LocationDetector(this).detect(context);
        } else {
            // Passing null counts as stale, so a network request is made whenever coordinates
            // exist.
            fetchWeatherIfStale(null);
        }
    }

    private void handleCachedWeatherError(Throwable throwable) throws Exception {
        DebugLog.loge(throwable.getMessage());
        // Any loader error, such as no saved addresses or a failed read, ends the service.
        stopSelf();
    }

    private boolean wasOverlayPermissionRequested() {
        // Any stored value of 1 or more counts as already requested; the default is 0.
        return SharedPreference.getInt(context, overlayFlagKey, 0) >= 1;
    }
    /**
     * Returns true only on the path that attaches the windows; below API M there is no runtime
     * overlay check here.
     */
    public boolean ensureOverlayPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!RuntimePermissions.checkOverlayPermission(this)) {
                // Second start without permission: the lock-screen preference is turned off and
                // the unlock broadcast is sent instead of prompting again.
                if (wasOverlayPermissionRequested()) {
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                    if (!AutoStartUtils.isAutoStartEnabled(context)) {
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                    }
                    sendBroadcast(new Intent("com.weather.forecast.radar.today.live.forecast.weather.unlock"));

                } else {
                    // Opens the system overlay-permission screen for this package;
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                    // Service context.
                    Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // Written after launching the settings screen so the next start without
                    // permission takes the give-up branch.
                    SharedPreference.setInt(context, overlayFlagKey, 1);
                }
                // False makes onCreate stop the service; the overlay only appears after permission
                // is granted and the service is started again.
                return false;
            }else {
                addOverlayViews();
                return true;
            }
        }else {
            addOverlayViews();
            return true;
        }
    }

    public void addOverlayViews() {
        if (RuntimePermissions.checkOverlayPermission(this)) {
            DebugLog.loge("");
            try {
                int type;
                // From Android O, apps must use TYPE_APPLICATION_OVERLAY for overlays; the older
                // system window types are refused there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
                }

                WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

                // A 0x0 window that cannot take focus and lets touches outside its bounds go to
                // the windows behind it.
                WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(0, 0, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
                assert mWindowManager != null;
                mWindowManager.addView(touchBlocker, mParams);

                // The main view uses TYPE_SYSTEM_ALERT before O; with flags 0 it is focusable and
                // touch-modal, so it receives the user's input while shown.
                type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        type,
                        0, PixelFormat.TRANSLUCENT);
                mWindowManager.addView(rootView, windowParams);
            } catch (Exception e) {
                // A failure here is only printed; ensureOverlayPermission still returns true and
                // onCreate continues with initViews and data loading.
                e.printStackTrace();
            }
        }
    }

    public void requestAudioFocus() {
        // Kept in a field because the same listener object must be passed to abandonAudioFocus in
        // onDestroy.
        afChangeListener = focusChange -> onAudioFocusChange(focusChange);

        // Holding permanent focus on the voice-call stream means a call or another app taking
        // focus reaches onAudioFocusChange.
        audioManager.requestAudioFocus(afChangeListener,
                // Use the voice call stream.
                AudioManager.STREAM_VOICE_CALL,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);
    }

    private void onAudioFocusChange(int focusChange) {
           // Only a transient loss acts; a permanent AUDIOFOCUS_LOSS and gains fall to the default
           // branch and are ignored.
           switch (focusChange) {

               case (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT): {
                   ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
                   // Waits 100 ms before reading the audio mode, then stops only in ringtone or
                   // in-call mode. Each transient loss creates a new single-thread scheduler, which
                   // ends once its task has run.
                   worker.schedule(this::stopIfCallActive, 100, TimeUnit.MILLISECONDS);
                   // shutdown does not cancel the delayed task under the executor's default
                   // policy, so the check still runs after 100 ms.
                   worker.shutdown();
                   break;
               }
               case (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK): {
                   // A duckable loss is only logged; the overlay stays.
                   DebugLog.loge("onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                   break;
               }
               default: {
                   break;
               }
           }
    }

    private void stopIfCallActive() {
        // Runs on the scheduler's thread, not the main thread; getMode is read once for the log
        // and again for the switch.
        DebugLog.loge("onAudioFocusChange defer mode = "+audioManager.getMode());
        switch (audioManager.getMode()) {
            case AudioManager.MODE_RINGTONE:
            case AudioManager.MODE_IN_CALL:
                // Ringing or in-call mode means a phone call is active, so the overlay is closed;
                // normal and other modes keep it.
                stopSelf();
                break;
            default:
                break;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // From Android O a foreground notification lets the service keep running while the app is
        // in the background; earlier versions post none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @SuppressLint({"ClickableViewAccessibility", "InlinedApi"})
    private void initViews() {

        // Converts dp to pixels: at density 3.0 the 5 dp indicator radius becomes 15 px.
        float density = getResources().getDisplayMetrics().density;
        swipeLayout = rootView.findViewById(R.id.view_main_lock_screen);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_lock_screen);
        viewPager = rootView.findViewById(R.id.viewpager_lock_screen);
        backgroundView = rootView.findViewById(R.id.iv_bg_lock_screen);
        pageIndicator = rootView.findViewById(R.id.indicator_lock);
        darkBackgroundView = rootView.findViewById(R.id.iv_dark_background);
        preparingLayout = rootView.findViewById(R.id.ll_preparing_data);
        // Stays visible until showWeatherData receives data and hides it.
        preparingLayout.setVisibility(View.VISIBLE);
        pageIndicator.setRadius(5 * density);

        // The pull gesture is off, but the listener stays wired, and the network callbacks call
        // setRefreshing(false) to stop any spinner.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(this::refreshWeather);
        // consumeTouch returns true, so the indicator swallows every touch and pages cannot be
        // changed by tapping it.
        pageIndicator.setOnTouchListener(LockScreenService::consumeTouch);

        // The pager starts on page 0, which allows a left-edge drag; updateSwipeForPage switches
        // edges on page changes.
        enableLeftSwipe();
        updateDarkBackground();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        // A full swipe ends the overlay, and dragging fades the pager in proportion to the offset.
        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {

            }

            @Override
            public void onOpen(SwipeLayout layout) {
                // Fully pulling the drawer open routes to onWeatherRefresh, which stops the
                // service.
                onWeatherRefresh();
            }

            @Override
            public void onClose(SwipeLayout layout) {
                // Restores full opacity when the drag is released before opening.
                viewPager.setAlpha(1);
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                // Alpha is (300 - |offset|) / 300: an offset of 150 px gives 0.5, 0 gives 1 and
                // 300 gives 0.
                viewPager.setAlpha((300 - Math.abs(leftOffset)) / (float) 300);
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }
        });
    }
    /**
     * Passes the current data, so a refresh within 15 minutes of the last update only stops the
     * spinner.
     */
    private void refreshWeather() {
        fetchWeatherIfStale(weatherData);
    }

    public void updateDarkBackground() {
        // Defaults to false, which hides the dark layer.
        boolean darkModeEnable = SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false);
        if (!darkModeEnable)
            darkBackgroundView.setVisibility(View.GONE);
        else
            darkBackgroundView.setVisibility(View.VISIBLE);
    }

    private static boolean consumeTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * Page 0 allows dragging only from the left edge; the other three directions are turned off.
     */
    private void enableLeftSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(true);
        swipeLayout.setRightSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
        swipeLayout.setTopSwipeEnabled(false);
    }

    /**
     * Mirror of enableLeftSwipe for page 1: only the right edge may be dragged.
     */
    private void enableRightSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(false);
        swipeLayout.setRightSwipeEnabled(true);
        swipeLayout.setTopSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
    }

    @Override
    public void onWeatherLoaded() {
        if (swipeLayout != null) {
            DebugLog.loge("");
            // Asks swipeLayout and its ancestors not to intercept the current gesture, so the
            // child that raised the callback keeps receiving it.
            swipeLayout.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void updateSwipeForPage() {
        // Only pages 0 and 1 are handled; any other index leaves the last swipe mode unchanged.
        if (viewPager.getCurrentItem() == 0)
            enableLeftSwipe();
        else if (viewPager.getCurrentItem() == 1)
            enableRightSwipe();
    }
    /**
     * Without coordinates it returns without requesting, so the preparing layout stays up. With 15
     * minutes being 900,000 ms, data updated 10 minutes ago (600,000 ms) is fresh and only the
     * spinner stops.
     */
    private void fetchWeatherIfStale(WeatherEntity weatherData) {

        if (currentAddress == null || currentAddress.getGeometry() == null || currentAddress.getGeometry().getLocation() == null)
            return;

        double lat = currentAddress.getGeometry().getLocation().getLat();
        double lng = currentAddress.getGeometry().getLocation().getLng();

        if (weatherData == null
                || System.currentTimeMillis() - weatherData.getUpdatedTime() >= DateUtils.MINUTE_IN_MILLIS * 15){
            WeatherRequester requester = new WeatherRequester(RequestType.WEATHER_REQUEST, this);
            // The result arrives through onSuccess with WEATHER_REQUEST, or through onError or
            // onErrorResponse.
            requester.requestWeather(lat, lng, 0L);
        } else
            swipeRefreshLayout.setRefreshing(false);
    }
    /**
     * The adapter is built once with the entity given at that moment; later calls skip
     * construction and only call notifyDataSetChanged.
     */
    private void showWeatherData(WeatherEntity weatherData) {
        if (weatherData != null) {
            preparingLayout.setVisibility(View.GONE);
            // The background image is picked from the current-conditions icon.
            backgroundView.setImageResource(WeatherUtils.getBackgroundResource(weatherData.getCurrently().getIcon()));
            String locationName = weatherData.getAddressFormatted();
            if (pagerAdapter == null) {
                pagerAdapter = new LockScreenPagerAdapter(this, weatherData, locationName, this, this, this, notificationChecker, viewPager);
                viewPager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(viewPager);
            }
        } else {
            if (pagerAdapter == null) {
                // Without data the pager is still set up, with a null entity and location name.
                pagerAdapter = new LockScreenPagerAdapter(this, null, null, this, this, this, notificationChecker, viewPager);
                viewPager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(viewPager);
            }
        }
        pagerAdapter.notifyDataSetChanged();

        // Switches the allowed swipe edge whenever the user selects another page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateSwipeForPage();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    private void startForegroundNotification() {
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "weather_lock_screen_mute").setOngoing(true).setContentTitle(getString(com.utility.R.string.app_name)).setContentText(getString(R.string.txt_lock_screen)).setSmallIcon(R.drawable.ic_lock).setSound(null).setCategory("service");
        // IMPORTANCE_LOW with sound, lights and vibration turned off keeps the ongoing
        // notification silent. NotificationChannel exists only from Android O, and this method is
        // called only under that check.
        NotificationChannel mChannel = new NotificationChannel("weather_lock_screen_mute", "Weather Lock Screen Service", NotificationManager.IMPORTANCE_LOW);
        mChannel.setSound(null, null);
        mChannel.enableLights(false);
        mChannel.enableVibration(false);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not add a second one, so this can run on
        // every start command.
        Objects.requireNonNull(mNotificationManager).createNotificationChannel(mChannel);
        startForeground(113, notification.build());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        switch (event) {
            case CURRENT_ADDRESS_CHANGED:
                if (WeatherUtils.isCurrentLocationEnabled(context)) {

                    Address tempAddress = ApplicationModules.getCurrentAddress(context);
                    if (tempAddress != null) {
                        currentAddress = tempAddress;
                        if (pagerAdapter != null)
                            pagerAdapter.setAddress(currentAddress.getFormatted_address());
                    }

                }
                break;
        }
    }

    @Override
    public void onToggle(View view, boolean on) {
        switch (view.getId()) {
            case R.id.iv_unlock:
                stopSelf();
                // Called directly so the overlay windows are removed at once instead of waiting
                // for the system to finish stopping the service.
                onDestroy();
                break;
            case R.id.tvDoneLock:
                // Unlocks only when the lock-screen preference is already off; otherwise the tap
                // does nothing.
                if(!PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN",context)) {
                    stopSelf();
                    onDestroy();
                    sendBroadcast(new Intent("com.weather.forecast.radar.today.live.forecast.weather.unlock"));
                }
                break;
            case R.id.iv_camera_lock:

                String pkg = "com.weather.forecast.radar.today.live.forecast" ;
                // If the named package is installed its launch intent is started; otherwise
                // MainActivity is opened, but only when the app is not already running.
                if (!(WeatherUtils.isPackageNotInstalled(context, pkg))) {
                    Intent subIntent = getPackageManager().getLaunchIntentForPackage(pkg);
                    if (subIntent != null) {
                        subIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(subIntent);
                    }
                } else if (!BaseApplication.isRunning()) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                // The overlay is dismissed whether or not anything was launched.
                stopSelf();
                onDestroy();
                break;

            case R.id.iv_share_details_lock:
                stopSelf();
                onDestroy();
                // The overlay is removed before sharing so the share screen is not hidden behind
                // it.
                AppLinks.shareApp(context);
                break;
            case R.id.iv_rate_details_lock:
                stopSelf();
                onDestroy();
                AppLinks.openAppPage(context);
                break;
        }
    }

    @Override
    public void onDestroy() {
        DebugLog.loge("LockScreenService destroy");
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        try {
            // windowManager is only set after the preference check in onCreate, so a start with
            // the lock screen disabled skips window removal.
            if (rootView != null && windowManager != null) {
                windowManager.removeView(rootView);
                windowManager.removeView(touchBlocker);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set only when the overlay was shown.
        if (afChangeListener != null)
            audioManager.abandonAudioFocus(afChangeListener);
        // The adapter holds a time receiver that has to be unregistered when the service ends.
        if (pagerAdapter != null)
            pagerAdapter.unregisterTimeReceiver();
        super.onDestroy();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onSuccess(RequestType requestType, String rawJSONString, String tag) {
        DebugLog.loge(requestType);
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            // The spinner stops as soon as the response arrives, before parsing.
            swipeRefreshLayout.setRefreshing(false);
            Observable.create(emitter -> {
                try {
                    WeatherEntity weatherEntity = WeatherUtils.parseWeatherEntity(rawJSONString);
                    if (weatherEntity != null) {
                        // This timestamp drives the 15-minute staleness check in
                        // fetchWeatherIfStale.
                        weatherEntity.setUpdatedTime(System.currentTimeMillis());
                        if (currentAddress != null) {
                            weatherEntity.setAddressFormatted(currentAddress.getFormatted_address());
                            // Saved under the address id, so the next service start can show it
                            // from cache without a request.
                            ApplicationModules.getInstants().saveWeatherData(this, ApplicationModules.getAddressId(currentAddress), weatherEntity);

                        }
                    }
                    emitter.onNext(weatherEntity);
                } catch (Exception e) {
                    DebugLog.loge(e);
                    emitter.onError(e);
                }
                emitter.onComplete();
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::handleWeatherResult, this::handleWeatherError);

        } else if (requestType.equals(RequestType.CURRENT_LOCATION_IP)) {
            // After IP-based detection the current address is re-read; if it is still null or
            // lacks coordinates, fetchWeatherIfStale returns without a request.
            currentAddress = ApplicationModules.getCurrentAddress(context);
            fetchWeatherIfStale(weatherData);
        }
    }
    private void handleWeatherResult(Object data) throws Exception {
        // New data replaces the field and is shown; when parsing gave nothing and nothing was
        // shown before, the service stops.
        if (data != null) {
            showWeatherData(weatherData = (WeatherEntity) data);
        } else if (weatherData == null) {
            stopSelf();
        }
    }
    private void handleWeatherError(Throwable throwable) throws Exception {
        // With older data on screen, a failed parse or save keeps the stale view instead of
        // closing the overlay.
        if (weatherData == null) {
            stopSelf();
        }
        DebugLog.loge(throwable.getMessage());
    }
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        swipeRefreshLayout.setRefreshing(false);
        // Same rule as onError: close when nothing can be shown, otherwise keep the old data and
        // hide the adapter's rate button.
        if(weatherData==null) {
            stopSelf();
        }
        else if(pagerAdapter!=null){
            pagerAdapter.hideRateButton();
        }
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String jsonData) {
        DebugLog.loge(requestType);
        swipeRefreshLayout.setRefreshing(false);
        // Same rule as onErrorResponse, applied to failures reported through RequestListener.
        if(weatherData==null) {
            stopSelf();
        }
        else if(pagerAdapter!=null){
            pagerAdapter.hideRateButton();
        }
    }


    @Override
    public void onWeatherError() {
        // Asks the pager and its ancestors not to intercept the current touch gesture.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onWeatherRefresh() {
        stopSelf();
        onDestroy();
    }
}
