package com.weather.forecast.radar.today;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import com.github.mikephil.charting.charts.LineChart;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weather.forecast.radar.today.activities.MyLocationActivity;
import com.weather.forecast.radar.today.activities.SearchLocationActivity;
import com.weather.forecast.radar.today.activities.SettingActivity;
import com.weather.forecast.radar.today.widget_guide.AppWidgetSettingActivity;
import com.weather.forecast.radar.today.widget_guide.AppWidgetsGuideActivity;
import com.weather.forecast.radar.today.database.Preference;
import com.weather.forecast.radar.today.database.PreferenceHelper;
import com.utility.SharedPreference;
import com.weather.forecast.radar.today.fragments.DailyWeatherFragment;
import com.weather.forecast.radar.today.fragments.HourlyListFragment;
import com.weather.forecast.radar.today.fragments.HourlyWeatherFragment;
import com.weather.forecast.radar.today.fragments.WeatherHomeFragment;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.models.location.Address;
import com.weather.forecast.radar.today.models.location.Geometry;
import com.weather.forecast.radar.today.models.location.Location;
import com.weather.forecast.radar.today.request.HttpFetcher;
import com.weather.forecast.radar.today.request.UrlBuilder;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import standin.server.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private static final double[][] PLACES = {{48.8566, 2.3522}, {35.6762, 139.6503}};
    private static final String[] NAMES = {"Paris, France", "Tokyo, Japan"};

    private static final String WEATHER_DATA = "com.weather.forecast.radar.today.live.forecastWEATHER_DATA";

    private Context context;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        context = RuntimeEnvironment.getApplication();
        for (int i = 0; i < PLACES.length; i++) {
            Address address = new Address(NAMES[i], false);
            address.setGeometry(new Geometry(new Location(PLACES[i][0], PLACES[i][1])));
            Preference.saveAddress(context, address);
        }
    }

    /** Runs the first-run screen (optionally ticking Fahrenheit), clicks Done and sets up the MainActivity it starts. */
    private MainActivity firstRun(boolean fahrenheit) throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        if (fahrenheit) {
            setting.findViewById(R.id.tgTemperature_setting).performClick();
            // the wind unit list: index 0 is Mph
            setting.findViewById(R.id.rl_wind_speed_format).performClick();
            RecyclerView units = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
            units.measure(0, 0);
            units.layout(0, 0, 500, 1000);
            units.getChildAt(0).performClick();
        }
        setting.findViewById(R.id.tvDone).performClick();
        Intent next = Shadows.shadowOf(setting).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(setting.isFinishing());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** The home screen the first-run screen started, past a permission request the open home may make meanwhile. */
    private static Intent startedHome(SettingActivity setting) {
        Intent next = Shadows.shadowOf(setting).getNextStartedActivity();
        while (next.getComponent() == null) next = Shadows.shadowOf(setting).getNextStartedActivity();
        return next;
    }

    /** Moves the pager to item and waits until that page shows weather. */
    private View showPage(MainActivity main, int item) throws Exception {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        pager.setCurrentItem(item);
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        View[] page = new View[1];
        assertTrue(TestServer.idleUntil(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof WeatherHomeFragment && f.getView() != null && f.isMenuVisible()
                        && text(f.getView(), R.id.tvMaxTemperature).length() > 0) {
                    page[0] = f.getView();
                    return true;
                }
            }
            return false;
        }));
        return page[0];
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tvTitle)).getText().toString();
    }

    /** today's forecast as the server computes it for the place */
    private static JsonObject serverToday(double lat, double lng) {
        String body = WeatherUtils.decode(new HttpFetcher().fetchUrl(UrlBuilder.forecastUrl(lat, lng)));
        return new JsonParser().parse(body).getAsJsonObject().getAsJsonObject("daily")
                .getAsJsonArray("data").get(0).getAsJsonObject();
    }

    private static long celsius(double fahrenheit) {
        return Math.round((fahrenheit - 32) * 5 / 9);
    }

    // Jobs 2, 3, 5: first run -> Done -> home pager; current location first, then the saved places,
    // each page with its own place's weather from the server, in °C.
    @Test
    public void firstRunOpensHomeWithEachSavedPlaceWeatherInCelsius() throws Exception {
        MainActivity main = firstRun(false);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // current location, two places, the ad page, and the two mirror pages
        assertEquals(6, pager.getAdapter().getCount());
        // the pager was set up with its page color listener: the ad page darkens the background
        pager.setCurrentItem(4);
        ShadowLooper.idleMainLooper();
        assertEquals(main.getColor(R.color.dark), ((ColorDrawable) main.findViewById(R.id.ivHome).getBackground()).getColor());
        for (int i = 0; i < PLACES.length; i++) {
            View page = showPage(main, i + 2);
            assertEquals(NAMES[i], title(main));
            JsonObject today = serverToday(PLACES[i][0], PLACES[i][1]);
            assertEquals("C", text(page, R.id.tvTypeTemperature));
            assertEquals(String.valueOf(celsius(today.get("temperatureMax").getAsDouble())),
                    text(page, R.id.tvMaxTemperature));
            assertEquals(String.valueOf(celsius(today.get("temperatureMin").getAsDouble())),
                    text(page, R.id.tvMinTemperature));
            // the hourly strip and the daily strip with its bars
            int hours = ((RecyclerView) page.findViewById(R.id.rvHour)).getAdapter().getItemCount();
            assertTrue(hours > 0);
            // the hourly chart draws the same hours' temperatures
            LineChart chart = page.findViewById(R.id.line_chart_hourly);
            assertEquals(hours, chart.getData().getDataSetByIndex(0).getEntryCount());
            assertEquals(8, ((RecyclerView) page.findViewById(R.id.rvDay)).getAdapter().getItemCount());
            assertEquals(8, ((RecyclerView) page.findViewById(R.id.rvChartDaily)).getAdapter().getItemCount());
            // the details grid shows the place's values
            assertTrue(page.findViewById(R.id.tvHumidity).isShown());
        }
    }

    // Job 2: Fahrenheit chosen on the first run shows °F; the next launch skips to the home screen.
    @Test
    public void fahrenheitFirstRunShowsFahrenheitAndNextLaunchSkipsSettings() throws Exception {
        MainActivity main = firstRun(true);
        View page = showPage(main, 3);
        assertEquals(NAMES[1], title(main));
        JsonObject today = serverToday(PLACES[1][0], PLACES[1][1]);
        assertEquals("F", text(page, R.id.tvTypeTemperature));
        assertEquals(String.valueOf(Math.round(today.get("temperatureMax").getAsDouble())),
                text(page, R.id.tvMaxTemperature));
        assertTrue(text(page, R.id.tv_rain_probability).endsWith(" " + main.getString(R.string.distance_mi)));

        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Intent next = startedHome(again);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    // Job 2: the first-run screen pre-checks Fahrenheit when the IP lookup names a Fahrenheit
    // country (New York), and leaves it unchecked for Celsius countries (London).
    @Test
    public void firstRunPreChecksFahrenheitFromTheIpCountry() throws Exception {
        String london = System.getProperty("weather.server");
        WeatherServer newYork = WeatherServer.start(0, "New York");
        try {
            System.setProperty("weather.server", newYork.getUrl());
            SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
            ToggleButton temperature = setting.findViewById(R.id.tgTemperature_setting);
            assertTrue(TestServer.idleUntil(temperature::isChecked));
        } finally {
            System.setProperty("weather.server", london);
            newYork.stop();
        }
        // a new install in London: the lookup fetches its own key, then answers GB
        PreferenceHelper.saveApiKeyFindLocation(context, "");
        boolean[] located = new boolean[1];
        BaseApplication.getInstance().getRequestQueue().addRequestFinishedListener(
                request -> located[0] |= "GET_ADDRESS_FROM_NETWORK".equals(request.getTag()));
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(TestServer.idleUntil(() -> located[0]));
        assertFalse(((ToggleButton) setting.findViewById(R.id.tgTemperature_setting)).isChecked());
    }

    private static Fragment shown(MainActivity main) {
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void back(MainActivity main) {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    // Jobs 7, 8 and back (job 19, first branch): more hours and more days open their lists; back
    // pops each list and shows the pager again.
    @Test
    public void moreHoursAndMoreDaysOpenTheirListsAndBackPopsThem() throws Exception {
        MainActivity main = firstRun(false);
        View page = showPage(main, 2);
        page.findViewById(R.id.llMoreHour).performClick();
        Fragment hours = shown(main);
        assertTrue(hours instanceof HourlyListFragment);
        ListView hourRows = (ListView) hours.getView().findViewById(R.id.lvHour);
        assertEquals(48, hourRows.getAdapter().getCount());
        // a row shows its values
        assertTrue(hourRows.getChildAt(0).findViewById(R.id.tvHumidity).isShown());
        // a row's detail link opens the item dialog
        hourRows.getAdapter().getView(0, null, hourRows).findViewById(R.id.tv_detail_weather_item).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        back(main);
        assertNull(shown(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.pager).getVisibility());
        page.findViewById(R.id.llMoreDay).performClick();
        Fragment days = shown(main);
        assertTrue(days instanceof DailyWeatherFragment);
        assertEquals(8, ((ListView) days.getView().findViewById(R.id.lvDay)).getAdapter().getCount());
    }

    // Job 9: a weekday of the daily strip opens its hourly forecast (type 5 request), cached by day.
    @Test
    public void weekdayOpensItsHourlyForecastAndCachesIt() throws Exception {
        MainActivity main = firstRun(false);
        SharedPreference.setString(context, "DATE_FORMAT", "SYSTEM_DATE_FORMAT");
        View page = showPage(main, 2);
        RecyclerView days = (RecyclerView) page.findViewById(R.id.rvDay);
        days.measure(0, 0);
        days.layout(0, 0, 2000, 400);
        days.getChildAt(1).findViewById(R.id.tv_day_of_week).performClick();
        Fragment day = shown(main);
        assertTrue(day instanceof HourlyWeatherFragment);
        ListView rows = (ListView) day.getView().findViewById(R.id.lvHour);
        assertTrue(TestServer.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0));
        assertEquals(24, rows.getAdapter().getCount());
        // the title dates the day in the system format and the place's own zone, not the device's
        java.text.DateFormat date = android.text.format.DateFormat.getMediumDateFormat(context);
        date.setTimeZone(java.util.TimeZone.getTimeZone("Europe/Paris"));
        String tomorrow = date.format(java.util.Date.from(java.time.ZonedDateTime.now(java.time.ZoneId.of("Europe/Paris")).plusDays(1).toInstant()));
        assertEquals(main.getString(R.string.title_hourly_weather) + " " + tomorrow, text(day.getView(), R.id.tv_hourly_time));
        String cache = SharedPreference.getString(context,
                "com.weather.forecast.radar.today.live.forecastHOURLY_WEATHER_DATA_BY_TIME", "{}");
        assertTrue(cache.contains("_" + NAMES[0] + "\""));
    }

    // Job 10: the current and detail links open their dialogs.
    @Test
    public void detailLinksOpenTheirDialogs() throws Exception {
        MainActivity main = firstRun(false);
        View page = showPage(main, 2);
        page.findViewById(R.id.tv_detail_currently).performClick();
        Dialog current = ShadowDialog.getLatestDialog();
        assertTrue(current.isShowing());
        assertEquals(text(page, R.id.tvMaxTemperature), text(current.getWindow().getDecorView(), R.id.tvMaxTemperature));
        // the rain chance keeps its field; the wind speed follows the wind direction
        assertEquals(text(page, R.id.tv_chance_of_rain), text(current.getWindow().getDecorView(), R.id.tv_rain_probability));
        assertTrue(text(current.getWindow().getDecorView(), R.id.tvWind).endsWith(" " + main.getString(R.string.distance_km)));
        current.dismiss();
        page.findViewById(R.id.tv_detail_weather_detail).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail != current && detail.isShowing());
        assertEquals(text(page, R.id.tvHumidity), text(detail.getWindow().getDecorView(), R.id.tvHumidity));
    }

    // Job 19: back on the home page asks with the exit dialog; 'never show again' makes the next
    // back finish at once.
    @Test
    public void backShowsExitDialogAndNeverShowAgainFinishesNextTime() throws Exception {
        MainActivity main = firstRun(false);
        showPage(main, 2);
        back(main);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(main.isFinishing());
        ((CheckBox) exit.findViewById(R.id.cb_never_show_again)).setChecked(true);
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    // Job 20: a place opened from a widget opens the home pager on its page.
    @Test
    public void widgetPlaceOpensOnItsPage() throws Exception {
        firstRun(false);
        Intent launch = new Intent(context, SettingActivity.class).putExtra("KEY_LOCATION_WIDGET", NAMES[1]);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, launch).setup().get();
        Intent next = startedHome(setting);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        // The places load in the background; the selection runs a second after start, as on a device.
        TestServer.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() >= 5);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(3, pager.getCurrentItem());
    }

    // Job 26: the drawer's dark background toggle darkens the home screen's background, behind
    // its content; the drawer's header reads the app's version.
    @Test
    public void darkBackgroundToggleDarkensHome() throws Exception {
        MainActivity main = firstRun(false);
        assertEquals(View.GONE, main.ivDarkBackground.getVisibility());
        main.findViewById(R.id.tg_dark_background).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, main.ivDarkBackground.getVisibility());
        ViewGroup home = (ViewGroup) main.ivDarkBackground.getParent();
        assertTrue(home.indexOfChild(main.ivDarkBackground) < home.indexOfChild((View) main.findViewById(R.id.pager).getParent()));
        assertEquals(main.getString(R.string.app_version) + " 1.0", text(main.findViewById(R.id.drawer_layout), R.id.tv_version));
    }

    // The other screens that read the setting draw the dark background behind their content.
    @Test
    public void darkBackgroundSitsBehindTheOtherScreensContent() {
        SharedPreference.setBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", true);
        AppWidgetSettingActivity settings = Robolectric.buildActivity(AppWidgetSettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_change_opacity).performClick();
        ShadowLooper.idleMainLooper();
        View opacity = ((ViewGroup) settings.findViewById(R.id.fragment_container)).getChildAt(0);
        for (View root : new View[]{settings.findViewById(R.id.toolbar).getRootView(), opacity,
                Robolectric.buildActivity(MyLocationActivity.class).setup().get().findViewById(R.id.rv_my_location).getRootView(),
                Robolectric.buildActivity(SearchLocationActivity.class).setup().get().findViewById(R.id.container_search),
                Robolectric.buildActivity(AppWidgetsGuideActivity.class).setup().get().findViewById(R.id.rv_app_widgets).getRootView()}) {
            View dark = root.findViewById(R.id.iv_dark_background);
            assertEquals(View.VISIBLE, dark.getVisibility());
            assertEquals(0, ((ViewGroup) dark.getParent()).indexOfChild(dark));
        }
    }

    private long cachedTime(String id) throws Exception {
        JSONObject cache = new JSONObject(SharedPreference.getString(context, WEATHER_DATA, "{}"));
        return cache.has(id) ? new JSONObject(cache.getString(id)).getLong("updatedTime") : 0;
    }

    // Job 5: pull to refresh reuses a cache younger than 15 minutes and fetches again once it is
    // older, renewing the cache.
    @Test
    public void pullToRefreshFetchesAgainOnceTheCacheIsOld() throws Exception {
        MainActivity main = firstRun(false);
        showPage(main, 2);
        WeatherHomeFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WeatherHomeFragment && f.isMenuVisible()) {
                home = (WeatherHomeFragment) f;
            }
        }
        long saved = cachedTime(NAMES[0]);
        assertTrue(saved > 0);
        home.onRefresh();
        TestServer.idleUntil(() -> false);
        assertEquals(saved, cachedTime(NAMES[0]));

        JSONObject cache = new JSONObject(SharedPreference.getString(context, WEATHER_DATA, "{}"));
        JSONObject entity = new JSONObject(cache.getString(NAMES[0]));
        long old = System.currentTimeMillis() - 20 * 60 * 1000;
        entity.put("updatedTime", old);
        cache.put(NAMES[0], entity.toString());
        SharedPreference.setString(context, WEATHER_DATA, cache.toString());
        home.onRefresh();
        assertTrue(TestServer.idleUntil(() -> {
            try {
                return cachedTime(NAMES[0]) > old + 60 * 1000;
            } catch (Exception e) {
                return false;
            }
        }));
    }

    // Offline (jobs 3, 5): the network dialog appears, and a place without cached weather shows
    // the 'network not found' toast.
    @Test
    public void offlineShowsNetworkDialogAndToast() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.tvDone).performClick();
        Intent next = Shadows.shadowOf(setting).getNextStartedActivity();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertEquals(main.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
    }

    // Job 3: with no place and current location off, the pager's single page (the ad page) is a
    // real page: back from the Wi-Fi settings, it is bound and shows its ads view.
    @Test
    public void singlePageIsBoundBackFromWifiSettings() throws Exception {
        for (String name : NAMES) Preference.removeAddressInDB(context, name);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, context);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = manager.getActiveNetworkInfo();
        Shadows.shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        // the network dialog's Settings button
        assertTrue(main.openWifiSettingsIfDisconnected());
        Intent wifi = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(manager).setActiveNetworkInfo(online);
        Shadows.shadowOf(main).receiveResult(wifi, android.app.Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        Fragment page = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WeatherHomeFragment).findFirst().get();
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.ll_adsview).getVisibility());
    }

    // Job 3: connectivity regained rebuilds the pager from storage; swiping then still shows the
    // places' weather.
    @Test
    public void connectivityRegainedRebuildsPagerAndSwipingGoesOn() throws Exception {
        MainActivity main = firstRun(false);
        showPage(main, 2);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        View page = showPage(main, 3);
        assertEquals(NAMES[1], title(main));
        assertTrue(text(page, R.id.tvMaxTemperature).length() > 0);
    }
}
