/*
 * Drives RadarActivity and the home screen under Robolectric to check the radar screen: which
 * place and layer it shows, the page URL it loads into its WebView, the arrow, menu and drawer
 * controls, and the result it hands back. Before each test, setUp starts TestServer and takes the
 * application context. Each test then saves places through Preference and builds activities,
 * either opening the radar for a place name or going through the first-run screen to the home
 * screen. Assertions read the WebView's last loaded URL, view texts and visibilities, and the
 * result code and intent that the shadow activity records.
 */
package com.weather.forecast.radar.today;

import static com.weather.forecast.radar.today.TestServer.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.weather.forecast.radar.today.activities.SettingActivity;
import com.weather.forecast.radar.today.activities.radar.RadarActivity;
import com.weather.forecast.radar.today.database.Preference;
import com.weather.forecast.radar.today.database.PreferenceHelper;
import com.weather.forecast.radar.today.fragments.WeatherHomeFragment;
import com.weather.forecast.radar.today.models.location.Address;
import com.utility.SharedPreference;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;


@RunWith(RobolectricTestRunner.class)
public class RadarJobsTest {

    /**
     * Common prefix of every full radar page URL that RadarActivity loads; tests append the
     * latitude and the rest of the query, so the lat value follows this string directly.
     */
    private static final String PAGE = "https://radar.maps-provider.example/en/radar-mobile?lat=";
    /**
     * Application context from Robolectric, taken again in setUp before each test and used for
     * preferences, string resources and broadcasts.
     */
    private Context context;

    /**
     * Runs before every test: TestServer is started first, then the context is taken from the same
     * Robolectric application the activities below run in.
     */
    @Before
    public void setUp() throws Exception {
        TestServer.start();
        context = RuntimeEnvironment.getApplication();
    }


    /**
     * Saves two places in a fixed order, Paris then Tokyo. The arrow tests rely on this order:
     * next from Paris lands on Tokyo, and next from Tokyo wraps back to Paris. The names also
     * serve as the ADDRESS_ID that openRadar passes.
     */
    private void savePlaces() {
        Preference.saveAddress(context, place("Paris, France", 48.8566, 2.3522));
        Preference.saveAddress(context, place("Tokyo, Japan", 35.6762, 139.6503));
    }

    /**
     * Builds RadarActivity through the full setup lifecycle, with the place name as ADDRESS_ID and
     * HIDE_RATE false, and returns the resumed, visible activity.
     */
    private static RadarActivity openRadar(String addressId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RadarActivity.class)
                .putExtra("ADDRESS_ID", addressId).putExtra("HIDE_RATE", false);
        return Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
    }

    /**
     * Reads the URL last loaded into the radar WebView from its Robolectric shadow. A javascript:
     * URL here means the page was updated in place rather than reloaded.
     */
    private static String lastUrl(Activity radar) {
        return shadowOf((WebView) radar.findViewById(R.id.web_view_radar)).getLastLoadedUrl();
    }

    private static String text(Activity radar, int id) {
        return ((TextView) radar.findViewById(id)).getText().toString();
    }

    /**
     * The first load's URL holds the place's coordinates, the temp overlay and the default units
     * (°C percent-encoded as %C2%B0C, km/h as km%2Fh). After the page is marked finished, next,
     * next and previous run Tokyo, Paris, Tokyo. Back then returns RESULT_OK with the place shown
     * last as ADDRESS_NAME.
     */
    @Test
    public void radarLoadsThePlaceCyclesWithTheArrowsAndReturnsTheShownPlace() {
        savePlaces();
        RadarActivity radar = openRadar("Paris, France");
        assertEquals("Paris, France", text(radar, R.id.tv_address_radar));
        assertEquals(context.getString(R.string.lbl_radar_temperature), text(radar, R.id.tv_type_radar));
        assertEquals(PAGE + "48.8566&lng=2.3522&overlay=temp&metricTemp=%C2%B0C&metricWind=km%2Fh&metricRain=mm&metricPressure=hPa",
                lastUrl(radar));
        assertEquals(View.VISIBLE, radar.findViewById(R.id.iv_next_radar).getVisibility());

        WebView webView = radar.findViewById(R.id.web_view_radar);
        ShadowWebView shadowWebView = shadowOf(webView);
        assertNotNull(shadowWebView.getWebViewClient());
        // The shadow WebView never finishes a page by itself, so onPageFinished is called by hand
        // to reach the loaded state that the following javascript: assertion depends on.
        shadowWebView.getWebViewClient().onPageFinished(webView, lastUrl(radar));
        click(radar.findViewById(R.id.iv_next_radar));
        assertEquals("Tokyo, Japan", text(radar, R.id.tv_address_radar));
        // once the page is there, a new place only moves the map and reapplies the layer
        assertEquals("javascript:W.store.set('overlay','temp');", lastUrl(radar));
        click(radar.findViewById(R.id.iv_next_radar));
        assertEquals("Paris, France", text(radar, R.id.tv_address_radar));
        click(radar.findViewById(R.id.iv_previous_radar));
        assertEquals("Tokyo, Japan", text(radar, R.id.tv_address_radar));

        // Back finishes the activity and sets its result; the code and intent are read from the
        // shadow because no caller receives them here.
        radar.onBackPressed();
        assertTrue(radar.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(radar).getResultCode());
        assertEquals("Tokyo, Japan", shadowOf(radar).getResultIntent().getStringExtra("ADDRESS_NAME"));
    }

    /** Clicks and runs the main looper, which also re-enables ButterKnife's debounced clicks. */
    private static void click(View view) {
        // performClick returns true only when a click listener ran, so this fails for a view with
        // no listener.
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }

    /**
     * With a single saved place there is nothing to cycle to, so both arrows are GONE rather than
     * merely invisible.
     */
    @Test
    public void onePlaceHidesTheArrows() {
        Preference.saveAddress(context, place("Paris, France", 48.8566, 2.3522));
        RadarActivity radar = openRadar("Paris, France");
        assertEquals(View.GONE, radar.findViewById(R.id.iv_next_radar).getVisibility());
        assertEquals(View.GONE, radar.findViewById(R.id.iv_previous_radar).getVisibility());
    }

    /**
     * Picking the second cell of the layer menu stores WIND, relabels the type, hides the menu and
     * pushes the layer to the page by JavaScript. A second RadarActivity opened on Tokyo then
     * reads the stored layer, so its full URL carries overlay=wind.
     */
    @Test
    public void aLayerChosenFromTheMenuIsSavedAppliedAndRestored() {
        savePlaces();
        RadarActivity radar = openRadar("Paris, France");
        assertEquals(View.GONE, radar.findViewById(R.id.iv_close_radar).getVisibility());
        click(radar.findViewById(R.id.iv_drop_menu));
        ViewGroup menu = radar.findViewById(R.id.fr_drop_menu_radar);
        assertEquals(View.VISIBLE, menu.getVisibility());
        RecyclerView grid = menu.findViewById(R.id.rv_drop_menu);
        // The RecyclerView gets an exact 720×1200 measure and layout by hand so that it creates
        // item views; findViewByPosition returns null for positions that are not laid out.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1200);
        // Six layer choices are expected in the menu grid.
        assertEquals(6, grid.getAdapter().getItemCount());
        // two columns: WIND is the second cell of the first row
        View wind = grid.getLayoutManager().findViewByPosition(1);
        assertNotNull(wind);
        wind.findViewById(R.id.view_type_radar_item).performClick();

        assertEquals("WIND", PreferenceHelper.getRadarType(context));
        assertEquals(context.getString(R.string.lbl_radar_wind), text(radar, R.id.tv_type_radar));
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals("javascript:W.store.set('overlay','wind');", lastUrl(radar));

        RadarActivity again = openRadar("Tokyo, Japan");
        assertEquals(context.getString(R.string.lbl_radar_wind), text(again, R.id.tv_type_radar));
        assertTrue(lastUrl(again), lastUrl(again).startsWith(PAGE + "35.6762&lng=139.6503&overlay=wind&"));
    }

    /**
     * Stored unit settings replace the defaults in the query: Fahrenheit gives metricTemp=%C2%B0F,
     * wind Mph appears lowercase as mph, and rain in and pressure inHg pass through as stored.
     * Fahrenheit is saved through PreferenceHelper, while the other three go through
     * SharedPreference.
     */
    @Test
    public void thePageUrlCarriesTheUnitsOfTheSettings() {
        savePlaces();
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", context);
        SharedPreference.setString(context, "WIND_SPEED_UNIT", "Mph");
        SharedPreference.setString(context, "PRESSURE_UNIT", "inHg");
        SharedPreference.setString(context, "PRECIPITATION_UNIT", "in");
        RadarActivity radar = openRadar("Paris, France");
        assertEquals(PAGE + "48.8566&lng=2.3522&overlay=temp&metricTemp=%C2%B0F&metricWind=mph&metricRain=in&metricPressure=inHg",
                lastUrl(radar));
    }

    /**
     * Opens the radar on Tokyo, then uses the drawer's Home row: the activity finishes with the
     * first saved place, Paris, as ADDRESS_NAME, not the place on screen. Before that, a click on
     * the lock-screen toggle after the unlock broadcast must leave KEY_LOCK_SCREEN true.
     */
    @Test
    public void theSideMenuHomeReturnsTheFirstPlace() {
        savePlaces();
        // Reports the draw-over-other-apps permission as granted before the lock-screen toggle is
        // used.
        ShadowSettings.setCanDrawOverlays(true);
        RadarActivity radar = openRadar("Tokyo, Japan");
        // An unlock broadcast that finds the lock toggle as stored leaves it answering the user.
        context.sendBroadcast(new Intent("com.weather.forecast.radar.today.live.forecast.weather.unlock"));
        // Delivers the unlock broadcast to its registered receivers before the toggle is clicked.
        ShadowLooper.idleMainLooper();
        radar.findViewById(R.id.fr_navigation_menu_radar).findViewById(R.id.tg_lock_screen).performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        click(radar.findViewById(R.id.fr_navigation_menu_radar).findViewById(R.id.llHome));
        assertTrue(radar.isFinishing());
        assertEquals("Paris, France", shadowOf(radar).getResultIntent().getStringExtra("ADDRESS_NAME"));
    }

    /**
     * Tapping the address label starts MyLocationActivity for a result. A RESULT_OK reply with
     * KEY_FORMATTED_ADDRESS set to Tokyo, followed by looper idling, makes the radar switch to
     * Tokyo.
     */
    @Test
    public void theAddressLabelOpensThePlacesListAndItsResultReselects() {
        savePlaces();
        RadarActivity radar = openRadar("Paris, France");
        click(radar.findViewById(R.id.tv_address_radar));
        // getNextStartedActivityForResult removes the entry it returns, so it is read once and its
        // intent reused; receiveResult matches the reply to the request by that intent.
        Intent started = shadowOf(radar).getNextStartedActivityForResult().intent;
        assertEquals("com.weather.forecast.radar.today.activities.MyLocationActivity", started.getComponent().getClassName());
        shadowOf(radar).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("KEY_FORMATTED_ADDRESS", "Tokyo, Japan"));
        ShadowLooper.idleMainLooper();
        assertEquals("Tokyo, Japan", text(radar, R.id.tv_address_radar));
    }

    /** The first-run screen's Done, then the home screen it starts. */
    private static MainActivity home() {
        // The intent that Done starts is only recorded by the shadow, not launched, so
        // MainActivity is built from it by hand.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.tvDone).performClick();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
    }

    // Job 6 and the way back from job 13: the home card shows the placeholder, then the radar page
    // for the place; tapping it opens the radar, and back from there selects the place shown last.
    @Test
    public void homeCardShowsThePlaceOpensTheRadarAndBackSelectsTheShownPlace() throws Exception {
        savePlaces();
        MainActivity main = home();
        ViewPager pager = main.findViewById(R.id.pager);
        // Moves the pager to index 2, then advances the main looper by 700 ms so that posted and
        // delayed tasks due by then run.
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        // One-element array so the lambda can hand the found view out, since a lambda may only
        // capture effectively final locals.
        View[] page = new View[1];
        // Polls until a WeatherHomeFragment is menu-visible, has a view and shows a non-empty max
        // temperature, meaning its data is bound. If several match, the last one in the fragment
        // list wins.
        assertTrue(TestServer.idleUntil(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof WeatherHomeFragment && f.isMenuVisible() && f.getView() != null
                        && text(f.getView(), R.id.tvMaxTemperature).length() > 0) {
                    page[0] = f.getView();
                }
            }
            return page[0] != null;
        }));
        ImageView placeholder = page[0].findViewById(R.id.iv_fake_radar_map);
        // Waits until the placeholder image has a drawable, then requires it to be visible.
        assertTrue(TestServer.idleUntil(() -> placeholder.getDrawable() != null));
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        // A further 2 s of looper time lets the card load its radar page. The URL has the same
        // form as the radar screen's, but a different host and no overlay parameter.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals("https://radar.forecast-maps.example/en/radar-mobile?lat=48.8566&lng=2.3522"
                        + "&metricTemp=%C2%B0C&metricWind=km%2Fh&metricRain=mm&metricPressure=hPa",
                shadowOf((WebView) page[0].findViewById(R.id.web_radar_address)).getLastLoadedUrl());

        // Tapping the overlay above the card's WebView starts RadarActivity for a result; building
        // the radar from that intent opens it on Paris.
        page[0].findViewById(R.id.tv_overlay_web_radar).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RadarActivity.class.getName(), started.intent.getComponent().getClassName());
        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class, started.intent).setup().get();
        assertEquals("Paris, France", text(radar, R.id.tv_address_radar));
        click(radar.findViewById(R.id.iv_next_radar));
        radar.onBackPressed();
        // Hands the radar's recorded result back to MainActivity as if it had returned. After one
        // next click the result names Tokyo, and the pager moves from index 2 to 3.
        shadowOf(main).receiveResult(started.intent, shadowOf(radar).getResultCode(), shadowOf(radar).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(3, pager.getCurrentItem());
    }

    /**
     * Overload that takes a root View instead of an Activity, used on fragment views.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // Job 13's start: the drawer's radar entry refuses offline, and with no place at all; with no
    // place the home pager shows the add-location page.
    @Test
    public void openingTheRadarNeedsANetworkAndAPlace() {
        // home() runs here with no place saved, unlike the other home test.
        MainActivity main = home();
        shadowOf(main).clearNextStartedActivities();
        // Keeps the current network info so it can be restored after the offline check.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // A null active network means no connection: the drawer's radar row must show
        // network_not_found and start nothing.
        shadowOf(manager).setActiveNetworkInfo(null);
        main.findViewById(R.id.llWeatherRadar).performClick();
        assertEquals(main.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        shadowOf(manager).setActiveNetworkInfo(online);
        // With the network back, but KEY_CURRENT_LOCATION false and no saved place, the same row
        // shows lbl_location_not_found instead.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, context);
        main.findViewById(R.id.llWeatherRadar).performClick();
        assertEquals(main.getString(R.string.lbl_location_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the sticky connectivity broadcast that a device delivers after the receiver's registration
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // isShown requires the view and every ancestor to be visible, so this checks that the
        // add-location page is really on screen.
        assertTrue(empty.findViewById(R.id.ll_adsview).isShown());
    }
}
