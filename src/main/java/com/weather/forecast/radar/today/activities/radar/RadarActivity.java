/*
 * Shows a weather radar web page for a selected address. The user can step through addresses,
 * switch the radar layer, and return to the caller with the chosen address. An AddressPicker built
 * in onCreate drives the selection and reports back through onAddressSelected and
 * setNavigationArrowsVisible. The first selection loads the whole page, and later ones pan it with
 * a JavaScript call. The WebView clients show and hide a progress overlay, guarded by a 90-second
 * timeout on a shared Handler, and after the first finished load they schedule delayed
 * re-centering. Back, the forecast button and the HOME and WEATHER_FORECAST menu entries leave
 * through finishWithAddress, which returns the address text and a list-changed marker.
 */
package com.weather.forecast.radar.today.activities.radar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.radar.today.BuildFlags;
import com.weather.forecast.radar.today.activities.MyLocationActivity;
import com.weather.forecast.radar.today.activities.radar.dropmenu.RadarDropMenuView;
import com.weather.forecast.radar.today.base.BaseActivity;
import com.weather.forecast.radar.today.database.PreferenceHelper;
import com.weather.forecast.radar.today.fragments.NavigationMenuRadar;
import com.weather.forecast.radar.today.helpers.AdHelper;
import com.weather.forecast.radar.today.helpers.NavigationTypes;
import com.weather.forecast.radar.today.helpers.FragmentHelper;
import com.weather.forecast.radar.today.helpers.radar.RadarMapHelper;
import com.weather.forecast.radar.today.models.location.Address;
import com.weather.forecast.radar.today.models.radar.RadarType;
import com.weather.forecast.radar.today.weather.AppState;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

public class RadarActivity extends BaseActivity implements RadarView {

    @BindView(R.id.tv_address_radar)
    TextView tvAddressRadar;
    @BindView(R.id.tv_type_radar)
    TextView tvTypeRadar;
    @BindView(R.id.iv_drop_menu)
    ImageView ivDropMenu;
    @BindView(R.id.iv_close_radar)
    ImageView ivCloseRadar;
    @BindView(R.id.web_view_radar)
    WebView webViewRadar;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.rl_progress)
    RelativeLayout rlProgress;
    @BindView(R.id.fr_drop_menu_radar)
    FrameLayout frDropMenuRadar;
    @BindView(R.id.ll_ads_radar)
    LinearLayout llAdsRadar;
    @BindView(R.id.drawer_layout_radar)
    DrawerLayout drawerLayoutRadar;
    @BindView(R.id.iv_previous_radar)
    ImageView ivPreviousRadar;
    @BindView(R.id.iv_next_radar)
    ImageView ivNextRadar;
    private Context context;
    /**
     * True while the layer drop menu is shown. toggleDropMenu flips it, and onRadarTypeSelected
     * clears it because that path hides the menu without going through the toggle.
     */
    private boolean menuOpen = false;
    /**
     * Set by the first onPageFinished. Until then onAddressSelected loads the whole page instead
     * of panning, so a selection made while the first load is still running starts the page load
     * again.
     */
    private boolean pageLoaded = false;
    /**
     * Read from the "HIDE_RATE" extra and passed to the navigation menu fragment. It is false when
     * the extra is absent.
     */
    private boolean hideRate = false;
    /**
     * Set once MyLocationActivity reports a changed list. finishWithAddress then passes a marker back so
     * the caller knows the list changed.
     */
    private boolean addressListChanged = false;
    /**
     * Last coordinates sent to the map, reused by reload and the delayed re-centering. Both stay 0
     * until an address is selected, so an earlier reload centers on 0,0.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * After an address is selected this holds its formatted address text, which finishWithAddress returns
     * as "ADDRESS_NAME".
     */
    private String addressId;
    private AddressPicker radarPresenter;
    /**
     * Starts at the helper's default, but onCreate replaces it with the stored type. After that
     * only onRadarTypeSelected changes it, while the lifecycle event hooks read the stored
     * preference instead.
     */
    private String radarType = RadarMapHelper.DEFAULT_RADAR_TYPE;
    /**
     * Created lazily by scheduleProgressTimeout or onPageFinished. It carries the timeout task and
     * the first delayed re-centering, so onDestroy can clear both with one call.
     */
    private android.os.Handler handler;

    // Gives up on a page load that takes too long
    Runnable hideProgressTask = new Runnable() {
        @Override
        public void run() {
            // Posted 90 seconds after each handled page start and cancelled when a page finishes,
            // so it only runs if onPageFinished does not arrive in that window.
            if (webViewRadar != null) {
                webViewRadar.stopLoading();
                rlProgress.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);

        // Views are bound before any of them is touched. The extras are read before the picker is
        // built because the picker receives addressId, and the picker gets this view through
        // attachView before loadSavedSelection is called.
        ButterKnife.bind(this);
        context = this;
        radarType = PreferenceHelper.getRadarType(this.context);
        readIntentExtras();
        radarPresenter = new AddressPicker(this.context, addressId);
        radarPresenter.attachView(this);
        radarPresenter.loadSavedSelection();
        tvTypeRadar.setText(RadarMapHelper.getRadarTitle(this.context, radarType));
        // The navigation menu fragment receives hideRate and reports its events to
        // onNavigationEvent through setListener.
        NavigationMenuRadar navigationMenuRadar = NavigationMenuRadar.newInstance(hideRate);
        FragmentHelper.showFragment(navigationMenuRadar, false, "TAG_NAVIGATION_MENU", getSupportFragmentManager(), R.id.fr_navigation_menu_radar);
        navigationMenuRadar.setListener(this);
    }

    /**
     * Leaves addressId null and hideRate false when the intent has no extras or lacks those keys.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("ADDRESS_ID")) {
                addressId = getIntent().getStringExtra("ADDRESS_ID");
            }

            if (extras.containsKey("HIDE_RATE")) {
                hideRate = extras.getBoolean("HIDE_RATE");
            }
        }
    }

    @OnClick(R.id.btn_menu_radar)
    void onMenuClicked() {
        drawerLayoutRadar.openDrawer(GravityCompat.START);
    }

    @OnClick(R.id.tv_address_radar)
    void onOpenMyLocation() {
        Intent intent = new Intent(context, MyLocationActivity.class);
        // Request code 110 is also used by the MANAGER_LOCATION menu entry, so onActivityResult
        // handles both launches the same way.
        startActivityForResult(intent, 110);
    }

    @OnClick(R.id.iv_next_radar)
    void onNextAddress() {
        // Stepping to another address needs a connection. When offline the picker is not asked,
        // and only a toast is shown.
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
        } else {
            radarPresenter.selectNext();
        }
    }

    @OnClick(R.id.iv_previous_radar)
    void onPreviousAddress() {
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
        } else {
            radarPresenter.selectPrevious();
        }
    }

    @OnClick(R.id.fab_weather_forecast)
    void onShowWeatherForecast() {
        // When offline the activity stays open. Otherwise it returns the current address.
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
        } else {
            finishWithAddress();
        }
    }

    @OnClick(R.id.btn_radar_reload)
    void onReload() {
        // Re-centers on the last coordinates and reapplies the current layer without reloading the
        // page, then closes the drop menu.
        loadLocation(latitude, longitude);
        hideDropMenu();
    }


    @OnClick({R.id.iv_drop_menu, R.id.iv_close_radar})
    void onShowMenuRadarOverlayType() {
        toggleDropMenu();
    }

    @Override
    public void onRadarTypeSelected(RadarType radarType) {
        menuOpen = false;
        tvTypeRadar.setText(radarType.title);
        hideDropMenu();

        // Keeping the type in radarType makes every later loadLocation call reapply it.
        this.radarType = radarType.type;
        RadarMapHelper.applyRadarType(this.context, webViewRadar, radarType.type);
    }

    @Override
    public void onRefreshEvent() {
        super.onRefreshEvent();
        // Each lifecycle hook refreshes the layer only when the stored type is in its own set:
        // temperature here, wind, clouds or waves on start, pressure on load, and rain on stop.
        // For example, a stored wind type is refreshed on start but not here.
        if (PreferenceHelper.getRadarType(this.context).equals(RadarMapHelper.RadarLayer.TEMPERATURE.toString())) {
            RadarMapHelper.refreshRadarType(this.context, webViewRadar, RadarMapHelper.RadarLayer.TEMPERATURE.toString());
        }
    }

    @Override
    public void onStartEvent() {
        super.onStartEvent();
        // Compares against the stored preference, not the radarType field.
        if (PreferenceHelper.getRadarType(this.context).equals(RadarMapHelper.RadarLayer.WIND.toString()) ||
                PreferenceHelper.getRadarType(this.context).equals(RadarMapHelper.RadarLayer.CLOUDS.toString()) ||
                PreferenceHelper.getRadarType(this.context).equals(RadarMapHelper.RadarLayer.WAVES.toString())) {
            RadarMapHelper.refreshRadarType(this.context, webViewRadar, PreferenceHelper.getRadarType(this.context));
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (PreferenceHelper.getRadarType(this.context).equals(RadarMapHelper.RadarLayer.PRESSURE.toString())) {
            RadarMapHelper.refreshRadarType(this.context, webViewRadar, RadarMapHelper.RadarLayer.PRESSURE.toString());
        }
    }

    @Override
    public void onStopEvent() {
        super.onStopEvent();
        if (PreferenceHelper.getRadarType(this.context).equals(RadarMapHelper.RadarLayer.RAIN.toString())) {
            RadarMapHelper.refreshRadarType(this.context, webViewRadar, RadarMapHelper.RadarLayer.RAIN.toString());
        }
    }


    @Override
    public void onAddressSelected(Address address) {
        // The formatted address is both the label shown and the value finishWithAddress returns.
        // The layer title is re-read from preferences.
        addressId = address.getFormatted_address();
        tvAddressRadar.setText(address.getFormatted_address());
        tvTypeRadar.setText(RadarMapHelper.getRadarTitle(this.context, PreferenceHelper.getRadarType(this.context)));
        latitude = address.getGeometry().getLocation().getLat();
        longitude = address.getGeometry().getLocation().getLng();
        // The first selection loads the page with these coordinates in its URL. Later selections
        // only pan the loaded map.
        if (!pageLoaded) {
            loadRadarPage();
        } else {
            loadLocation(latitude, longitude);
        }
    }

    /**
     * Sends a JavaScript URL to the page, then reapplies radarType. For lat 21.03 and lng 105.85
     * the URL is "javascript:W.maps.setView([21.03,105.85])". Any exception is printed and
     * swallowed, but the coordinates have already been stored by then.
     */
    public void loadLocation(double lat, double lng) {
        try {
            this.latitude = lat;
            this.longitude = lng;
            String url = "javascript:" +
                    "W.maps.setView([" + lat + "," + lng + "])";
            webViewRadar.loadUrl(url);
            RadarMapHelper.applyRadarType(this.context, webViewRadar, radarType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setNavigationArrowsVisible(boolean visible) {
        // Both arrows always change visibility together.
        if (visible) {
            ivNextRadar.setVisibility(View.VISIBLE);
            ivPreviousRadar.setVisibility(View.VISIBLE);
        } else {
            ivNextRadar.setVisibility(View.GONE);
            ivPreviousRadar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNavigationEvent(NavigationTypes.NavigationEvent navigationEvent) {
        // The drawer is closed before the null check, so even a null event leaves it closed.
        if (drawerLayoutRadar.isDrawerOpen(GravityCompat.START)) {
            drawerLayoutRadar.closeDrawer(GravityCompat.START);
        }

        if (navigationEvent == null)
            return;
        if (navigationEvent == NavigationTypes.NavigationEvent.HOME) {
            // HOME returns the picker's first address text rather than the address currently
            // shown.
            addressId = radarPresenter.getFirstAddressText();
            finishWithAddress();
        } else if (navigationEvent == NavigationTypes.NavigationEvent.MANAGER_LOCATION) {
            Intent intent = new Intent(context, MyLocationActivity.class);
            startActivityForResult(intent, 110);
        } else if (navigationEvent == NavigationTypes.NavigationEvent.WEATHER_FORECAST) {
            finishWithAddress();
        }
    }


    public void finishWithAddress() {
        Intent mainIntent = new Intent();
        // ADDRESS_NAME is null when no address was passed in or selected. The list-changed marker
        // uses its key as its value, so callers only need to test for the key.
        mainIntent.putExtra("ADDRESS_NAME", addressId);

        if (addressListChanged) {
            mainIntent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
        }

        setResult(Activity.RESULT_OK, mainIntent);
        finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadRadarPage() {
        // JavaScript must be on for the page itself and for the javascript: URLs that loadLocation
        // sends later.
        webViewRadar.getSettings().setJavaScriptEnabled(true);

        // Builds the page URL from the current coordinates and layer. For example, latitude 10.5
        // and longitude 20.25 give "lat=10.5&lng=20.25&overlay=", followed by the helper's overlay
        // value and extra parameters.
        webViewRadar.loadUrl("https://radar.maps-provider.example/en/radar-mobile?lat=" + latitude + "&lng="
                + longitude + "&overlay=" + RadarMapHelper.getOverlay(radarType)
                + RadarMapHelper.getUrlParams(getActivityContext(), radarType));

        webViewRadar.setBackgroundColor(Color.TRANSPARENT);
        webViewRadar.getSettings().setGeolocationEnabled(true);
        webViewRadar.getSettings().setSupportZoom(true);
        webViewRadar.getSettings().setAllowContentAccess(true);
        try {
            // A failure while resuming the WebView is printed, and setup continues.
            webViewRadar.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }

        webViewRadar.setWebChromeClient(new WebChromeClient() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                try {
                    // Shows the load percentage; 45 becomes "45%".
                    tvProgress.setText(String.format("%d%%", newProgress));
                } catch (Exception ignored) {
                }
            }

            @Override
            public boolean onJsTimeout() {
                // On a script timeout the map is hidden and an offline toast is shown. The default
                // return value is kept.
                if (webViewRadar != null) {
                    webViewRadar.setVisibility(View.GONE);
                    UtilsLib.showToast(getActivityContext(), R.string.network_not_found);
                }
                return super.onJsTimeout();
            }
        });

        webViewRadar.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself, so the helper
                // decides which links stay inside the map.
                return RadarMapHelper.shouldOverrideUrl(getActivityContext(), url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // URLs the helper ignores leave the overlay, the map visibility and the timeout
                // untouched.
                if (RadarMapHelper.isIgnoredUrl(url))
                    return;

                super.onPageStarted(view, url, favicon);
                // The map stays hidden behind the overlay until onPageFinished, and the 90-second
                // timeout restarts with each handled page start.
                webViewRadar.setVisibility(View.INVISIBLE);
                rlProgress.setVisibility(View.VISIBLE);
                scheduleProgressTimeout();
                DebugLog.loge("\n" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                DebugLog.loge("\n" + url);
                try {
                    // The handler may not exist yet if no page start was handled, for example when
                    // every started URL was ignored.
                    if (handler == null) {
                        handler = new android.os.Handler();
                    }
                    // Cancelling here means hideProgressTask only runs for a load that does not
                    // finish within 90 seconds.
                    handler.removeCallbacks(hideProgressTask);

                } catch (Exception ignored) {
                }

                if (rlProgress != null) {
                    rlProgress.setVisibility(View.GONE);
                    webViewRadar.setVisibility(View.VISIBLE);
                }


                // After the first load, apply the temperature layer and re-center the map once the page has settled
                if (!pageLoaded) {
                    pageLoaded = true;

                    // The re-centering runs 2.5 s after the first finished load, and
                    // reloadLocation runs 1.5 s after that, about 4 s in total.
                    handler.postDelayed(this::retryTemperatureLayer, 2500);
                }
            }

            private void retryTemperatureLayer() {
                if (rlProgress != null) {
                    // Refreshes the temperature layer only when the current type is something
                    // else. The loadLocation call below then re-centers and reapplies radarType.
                    if (!radarType.equalsIgnoreCase(RadarMapHelper.RadarLayer.TEMPERATURE.toString())) {
                        RadarMapHelper.refreshRadarType(context, webViewRadar, RadarMapHelper.RadarLayer.TEMPERATURE.toString());
                    }

                    loadLocation(latitude, longitude);


                    // This second delayed call is posted on a new Handler rather than on the
                    // shared field.
                    Handler handler = new Handler();
                    handler.postDelayed(this::reloadLocation, 1500);
                }
            }

            private void reloadLocation() {
                loadLocation(latitude, longitude);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Keeps the platform default, which cancels the load on a certificate error.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors are only logged, with an empty message. The overlay stays until
                // onPageFinished or the timeout.
                super.onReceivedError(view, request, error);
                DebugLog.loge("");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                DebugLog.loge("");
            }
        });

    }

    private void toggleDropMenu() {
        // Opening needs a connection, but closing does not. When offline with the menu closed only
        // a toast appears; when offline with it open, it still closes.
        if (!menuOpen && !UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
        } else {
            menuOpen = !menuOpen;
            if (menuOpen) {
                showDropMenu();
            } else {
                hideDropMenu();
            }
        }
    }

    private void showDropMenu() {
        frDropMenuRadar.setVisibility(View.VISIBLE);
        ivCloseRadar.setVisibility(View.VISIBLE);
        ivDropMenu.setVisibility(View.GONE);

        if (frDropMenuRadar != null) {
            // A new menu view is added on each open, with this activity as its listener.
            // hideDropMenu removes all children, so repeated opens never stack menus.
            RadarDropMenuView radarDropMenuView = new RadarDropMenuView(getActivityContext(), this);
            frDropMenuRadar.addView(radarDropMenuView);
        }
    }

    private void hideDropMenu() {
        frDropMenuRadar.removeAllViews();
        frDropMenuRadar.setVisibility(View.GONE);
        ivCloseRadar.setVisibility(View.GONE);
        ivDropMenu.setVisibility(View.VISIBLE);
    }

    private void scheduleProgressTimeout() {
        if (handler == null) {
            handler = new Handler();
        }

        // Removing first keeps at most one timeout pending, so the 90000 ms window counts from the
        // latest page start.
        handler.removeCallbacks(hideProgressTask);
        handler.postDelayed(hideProgressTask, 90000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is requested on every resume, but only in production builds.
        if (BuildFlags.isProduction) {
            AdHelper.showAdView(llAdsRadar, AppState.bannerAdTop);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results for request 110 are handled. A changed list reselects the current
        // address and sets the marker that finishWithAddress returns. A formatted address in the
        // result is then selected after that.
        if (resultCode == Activity.RESULT_OK && requestCode == 110) {
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                addressListChanged = true;
                radarPresenter.selectByAddress(addressId);
            }
            if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                String formattedAddress = data.getStringExtra("KEY_FORMATTED_ADDRESS");
                radarPresenter.selectByAddress(formattedAddress);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first. Otherwise it uses the default when getBackStackEntryCount() is above zero,
        // or finishes through finishWithAddress so the caller still gets the address.
        if (drawerLayoutRadar.isDrawerOpen(GravityCompat.START)) {
            drawerLayoutRadar.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            finishWithAddress();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // removeCallbacksAndMessages(null) clears every post on the shared handler. Exceptions
            // are swallowed so super.onDestroy always runs.
            if (handler != null) handler.removeCallbacksAndMessages(null);
            radarPresenter.detachView();
            webViewRadar.stopLoading();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }


}
