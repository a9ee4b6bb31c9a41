/*
 * Exercises the home screen's navigation drawer under Robolectric, together with the settings and
 * screens it reaches. It covers unit settings and their effect on the shown page, language choice
 * and restart, rows that start store, share and email intents, and the notification toggles. Each
 * test starts TestServer in setUp, then home() saves two places, passes the first-run screen and
 * builds MainActivity. Helpers reach drawer rows through MainActivity's static navigationDrawer,
 * click and idle the looper, and take the next started intent from the activity or else the
 * application. Another helper picks rows in MaterialDialog lists after a manual layout.
 * WeatherUtils conversions and formatting are also checked directly against fixed inputs.
 */
package com.weather.forecast.radar.today;

import static com.weather.forecast.radar.today.TestServer.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.SharedPreference;
import com.weather.forecast.radar.today.activities.SettingActivity;
import com.weather.forecast.radar.today.database.Preference;
import com.weather.forecast.radar.today.database.PreferenceHelper;
import com.weather.forecast.radar.today.fragments.UnitSettingsDialogFragment;
import com.weather.forecast.radar.today.fragments.WeatherHomeFragment;
import com.weather.forecast.radar.today.helpers.LocaleWrapper;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.models.location.Address;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Application context from Robolectric, taken again before each test and used for preferences,
     * resources and services.
     */
    private Context context;

    /**
     * Runs before every test: TestServer is started first, then the context is taken from the
     * Robolectric application.
     */
    @Before
    public void setUp() throws Exception {
        TestServer.start();
        context = RuntimeEnvironment.getApplication();
    }


    /** Two saved places, the first-run screen's Done, and the home screen it starts. */
    private MainActivity home() throws Exception {
        Preference.saveAddress(context, place("Paris, France", 48.8566, 2.3522));
        Preference.saveAddress(context, place("Tokyo, Japan", 35.6762, 139.6503));
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.tvDone).performClick();
        Intent next = shadowOf(setting).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /**
     * Finds the row in the view of the fragment held by the static MainActivity.navigationDrawer
     * field, not through the activity passed in.
     */
    private static View drawer(MainActivity main, int id) {
        return MainActivity.navigationDrawer.getView().findViewById(id);
    }

    /**
     * Unlike the radar tests' click, the result of performClick is not asserted here, so a view
     * without a listener does not fail the call.
     */
    private static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Some starts are recorded on the activity and others on the application. This checks the
     * activity first, then the application, and returns null when neither has one left.
     */
    private static Intent nextStarted(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Clicks row `which` of the list in the latest MaterialDialog. */
    private static void pick(int which) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 2000);
        click(list.getLayoutManager().findViewByPosition(which));
    }

    /**
     * Returns the user-visible home page whose pressure text is non-empty, meaning its data is
     * bound. It returns null until then, so callers poll it through TestServer.idleUntil.
     */
    private static WeatherHomeFragment shownPage(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WeatherHomeFragment && f.getView() != null && f.getUserVisibleHint()
                    && ((TextView) f.getView().findViewById(R.id.tvPressure)).length() > 0) {
                return (WeatherHomeFragment) f;
            }
        }
        return null;
    }

    /**
     * Assumes shownPage finds a page; when it returns null, this throws NullPointerException.
     */
    private static String pageText(MainActivity main, int id) {
        return ((TextView) shownPage(main).getView().findViewById(id)).getText().toString();
    }

    /**
     * Records the Celsius temperature text and the default mbar pressure suffix. In the unit
     * dialog it then switches Fahrenheit on, picks row 1 of the wind list and row 1 of the
     * pressure list, and presses Done. The stored values come out as "true", Kmh, inHg and mm for
     * precipitation, which the dialog did not touch.
     */
    @Test
    public void unitSettingsDoneStoresTheUnitsAndTheHomePageShowsThem() throws Exception {
        MainActivity main = home();
        assertTrue(TestServer.idleUntil(() -> shownPage(main) != null));
        String celsius = pageText(main, R.id.tvTemperature);
        assertTrue(pageText(main, R.id.tvPressure).endsWith(context.getString(R.string.unit_mbar)));

        click(drawer(main, R.id.ll_unit_settings));
        // Advances the looper 600 ms so the delayed work that shows the unit dialog runs and the
        // fragment exists under the tag dialog.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        UnitSettingsDialogFragment dialog = (UnitSettingsDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(dialog);
        View root = dialog.getView();
        click(root.findViewById(R.id.tg_temperature));
        click(root.findViewById(R.id.rl_distance_format));
        pick(1); // km/h
        click(root.findViewById(R.id.rl_pressure_format));
        pick(1); // inHg
        // nothing is stored before Done
        assertFalse(WeatherUtils.isFahrenheitEnabled(context));
        click(root.findViewById(R.id.btn_done));

        assertEquals("true", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
        assertEquals("Kmh", SharedPreference.getString(context, "WIND_SPEED_UNIT", ""));
        assertEquals("inHg", SharedPreference.getString(context, "PRESSURE_UNIT", ""));
        assertEquals("mm", SharedPreference.getString(context, "PRECIPITATION_UNIT", ""));
        // The result is ignored: the condition never holds, so the call is used only for the
        // idling it does before it returns.
        TestServer.idleUntil(() -> false);
        // The page re-renders in the new units: the temperature text differs from the Celsius one,
        // and the pressure ends in the inHg unit.
        assertFalse(celsius.equals(pageText(main, R.id.tvTemperature)));
        assertTrue(pageText(main, R.id.tvPressure), pageText(main, R.id.tvPressure).endsWith(context.getString(R.string.unit_inHg)));
    }

    /**
     * Checks rounding: 32 °F gives 0 °C, and 0 °F gives −17.78, which rounds to −18; 1 inch is
     * 25.4 mm. An input of 10 formats as 16 km/h, 4 m/s, 9 knots, 15 ft/s and 10 mph, consistent
     * with an input in mph (10×1.609≈16.1, 10×0.447≈4.47, 10×0.869≈8.69, 10×1.467≈14.67). Pressure
     * 1013.25 formats as 1013 mbar by default, 760 mmHg (×0.750) and 1013 hPa.
     */
    @Test
    public void conversionsAndTheirRounding() {
        assertEquals(0, Math.round(WeatherUtils.fahrenheitToCelsius(32)));
        assertEquals(-18, Math.round(WeatherUtils.fahrenheitToCelsius(0)));
        assertEquals(25.4, WeatherUtils.inchToMillimeter(1), 1e-9);
        SharedPreference.setString(context, "WIND_SPEED_UNIT", "Kmh");
        assertEquals("16 " + context.getString(R.string.distance_km), WeatherUtils.formatWindSpeed(context, 10));
        SharedPreference.setString(context, "WIND_SPEED_UNIT", "Ms");
        assertEquals("4 " + context.getString(R.string.distance_ms), WeatherUtils.formatWindSpeed(context, 10));
        SharedPreference.setString(context, "WIND_SPEED_UNIT", "Knot");
        assertEquals("9 " + context.getString(R.string.distance_knot), WeatherUtils.formatWindSpeed(context, 10));
        SharedPreference.setString(context, "WIND_SPEED_UNIT", "Fts");
        assertEquals("15 " + context.getString(R.string.distance_fts), WeatherUtils.formatWindSpeed(context, 10));
        SharedPreference.setString(context, "WIND_SPEED_UNIT", "Mph");
        assertEquals("10 " + context.getString(R.string.distance_mi), WeatherUtils.formatWindSpeed(context, 10));
        assertEquals("1013 " + context.getString(R.string.unit_mbar), WeatherUtils.formatPressure(context, 1013.25));
        SharedPreference.setString(context, "PRESSURE_UNIT", "mmHg");
        assertEquals("760 " + context.getString(R.string.unit_mmHg), WeatherUtils.formatPressure(context, 1013.25));
        SharedPreference.setString(context, "PRESSURE_UNIT", "hPa");
        assertEquals("1013 " + context.getString(R.string.unit_hPa), WeatherUtils.formatPressure(context, 1013.25));
    }

    /**
     * Returns the first shown MaterialDialog that is still showing and has list items, skipping
     * other dialogs such as content-only ones; returns null while none is open.
     */
    private static MaterialDialog listDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof MaterialDialog && d.isShowing() && ((MaterialDialog) d).getItems() != null) {
                return (MaterialDialog) d;
            }
        }
        return null;
    }

    /**
     * The list starts with Auto, then English, and preselects Auto; choosing Français and
     * confirming stores fr at once. After 3.1 s of looper time MainActivity is restarted with
     * FLAG_ACTIVITY_CLEAR_TASK, and the rebuilt activity runs in the fr locale.
     */
    @Test
    public void choosingALanguageStoresItAndRestartsHomeInIt() throws Exception {
        MainActivity main = home();
        click(drawer(main, R.id.ll_languages_settings));
        assertTrue(TestServer.idleUntil(() -> listDialog() != null));
        MaterialDialog dialog = listDialog();
        List<CharSequence> items = dialog.getItems();
        assertEquals("Auto", items.get(0).toString());
        assertEquals("English", items.get(1).toString());
        assertEquals(0, dialog.getSelectedIndex());
        // indexOf calls equals on the String argument, so this finds the row only when the list
        // holds String items; a missing row would give -1.
        dialog.setSelectedIndex(items.indexOf("Français"));
        click(dialog.getActionButton(DialogAction.POSITIVE));
        assertEquals("fr", LocaleWrapper.getLanguage(context));

        // 3.1 s of looper time covers the delay before the restart intent is started.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        Intent restart = nextStarted(main);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // Reads the locale from the new activity's configuration, checking that the restarted
        // screen applies the stored language and not only the stored value.
        assertEquals("fr", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        ViewGroup row = again.findViewById(R.id.ll_languages_settings);
        // The row's label is its second child; with the French locale active it reads Langues.
        assertEquals("Langues", ((TextView) row.getChildAt(1)).getText().toString());
    }

    /**
     * With country code de and stored language it, Deutsch is placed third, after Auto and
     * English, and Italiano is preselected. Confirming the current choice must leave it stored and
     * start no explicit component.
     */
    @Test
    public void theLanguageListPutsTheCountrysLanguageThirdAndPreselectsTheCurrentOne() throws Exception {
        SharedPreference.setString(context, "KEY_COUNTRY_CODE_BY_IP", "de");
        LocaleWrapper.setLanguage(context, "it");
        MainActivity main = home();
        click(drawer(main, R.id.ll_languages_settings));
        assertTrue(TestServer.idleUntil(() -> listDialog() != null));
        MaterialDialog dialog = listDialog();
        List<CharSequence> items = dialog.getItems();
        assertEquals("Deutsch", items.get(2).toString());
        int current = items.indexOf("Italiano");
        assertEquals(current, dialog.getSelectedIndex());
        // choosing the current language again does nothing
        click(dialog.getActionButton(DialogAction.POSITIVE));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("it", LocaleWrapper.getLanguage(context));
        // Drains the started intents, activity first, then application, until none is left. Any
        // intent started must have a null component, which rules out a MainActivity restart.
        for (Intent started; (started = nextStarted(main)) != null; ) {
            assertNull(started.getComponent());
        }
    }

    /**
     * Each click is followed by exactly one nextStarted, so each row must have started its own
     * screen as the next recorded intent; class names are compared as strings.
     */
    @Test
    public void drawerRowsOpenTheirScreens() throws Exception {
        MainActivity main = home();
        click(drawer(main, R.id.llWeatherRadar));
        assertEquals("com.weather.forecast.radar.today.activities.radar.RadarActivity", nextStarted(main).getComponent().getClassName());
        click(drawer(main, R.id.ll_weather_widgets));
        assertEquals("com.weather.forecast.radar.today.widget_guide.AppWidgetsGuideActivity", nextStarted(main).getComponent().getClassName());
        click(drawer(main, R.id.llLocation));
        assertEquals("com.weather.forecast.radar.today.activities.MyLocationActivity", nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void rateAndProOpenTheStoreWithTheWebFallback() throws Exception {
        MainActivity main = home();
        click(drawer(main, R.id.llRate));
        assertEquals("market://details?id=com.weather.forecast.radar.today.live.forecast", nextStarted(main).getDataString());
        click(drawer(main, R.id.ll_get_full_version));
        assertEquals("market://details?id=com.weather.forecast.radar.today.live.forecast.pro", nextStarted(main).getDataString());
        // without a store app, the web page
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        browser("https");
        click(drawer(main, R.id.ll_get_full_version));
        assertEquals("https://play.google.com/store/apps/details?id=com.weather.forecast.radar.today.live.forecast.pro", nextStarted(main).getDataString());
    }

    /**
     * Registers a browser activity whose filter accepts ACTION_VIEW for the given scheme in the
     * default category, which implicit intents must match to resolve.
     */
    private void browser(String scheme) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme(scheme);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        android.content.ComponentName browser = new android.content.ComponentName("com.example.browser", "com.example.browser.Browser");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    @Test
    public void moreAppsOpensTheFetchedLink() throws Exception {
        MainActivity main = home();
        click(drawer(main, R.id.llMoreApp));
        // Other screens (the location permission request) may start meanwhile: wait for the store page.
        Intent[] store = new Intent[1];
        assertTrue(TestServer.idleUntil(() -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            // Only ACTION_VIEW intents count; other intents are polled off the queue and dropped.
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) store[0] = next;
            return store[0] != null;
        }));
        assertEquals("market://dev?id=Example+Apps", store[0].getDataString());
        assertEquals("dev?id=Example+Apps", SharedPreference.getString(context, "MORE_APPS_INFO", ""));
    }

    /**
     * A single ResolveInfo registered for text/plain ACTION_SEND is the only share target. The
     * chooser must wrap a share intent aimed at that package, with the app's store link as its
     * text.
     */
    @Test
    public void shareOffersTheInstalledShareTargets() throws Exception {
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "com.facebook.katana.ShareActivity";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), facebook);
        MainActivity main = home();
        click(drawer(main, R.id.llShare));
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", share.getPackage());
        assertEquals("http://play.google.com/store/apps/details?id=com.weather.forecast.radar.today.live.forecast", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Report a problem opens a chooser over a text/email intent whose first EXTRA_EMAIL entry is
     * the support address.
     */
    @Test
    public void reportAProblemOpensTheEmailChooser() throws Exception {
        MainActivity main = home();
        click(drawer(main, R.id.ll_report_problem));
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/email", email.getType());
        assertEquals("support@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /**
     * The gift icon on home stays GONE, and the drawer's auto-start info icon must show a
     * MaterialDialog whose content text equals lbl_enable_auto_start_content.
     */
    @Test
    public void autoStartInfoShowsItsTextAndTheGiftIconStaysHidden() throws Exception {
        MainActivity main = home();
        assertEquals(View.GONE, main.findViewById(R.id.iv_gift_home).getVisibility());
        click(drawer(main, R.id.iv_auto_start_description));
        // The news permission dialog may show too; the auto-start text is among the shown dialogs.
        boolean shown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // |= keeps shown true once any dialog matches; the null check skips dialogs without a
            // content view before getText is called.
            shown |= dialog instanceof MaterialDialog && ((MaterialDialog) dialog).getContentView() != null
                    && context.getString(R.string.lbl_enable_auto_start_content).equals(((MaterialDialog) dialog).getContentView().getText().toString());
        }
        assertTrue(shown);
    }

    /**
     * Blocks notifications through AppOpsManager, then clicks the daily alarm and ongoing toggles.
     * Each must show txt_enable_notification and leave its stored value unchanged, so the ongoing
     * flag stays false.
     */
    @Test
    public void notificationTogglesRefuseWhenNotificationsAreBlocked() throws Exception {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // OP_POST_NOTIFICATION is hidden from the public API, so its value is read by reflection
        // from the static field.
        int op = AppOpsManager.class.getDeclaredField("OP_POST_NOTIFICATION").getInt(null);
        // Setting MODE_IGNORED for this app's uid and package makes the notification op read as
        // blocked.
        shadowOf(appOps).setMode(op, context.getApplicationInfo().uid, context.getPackageName(), AppOpsManager.MODE_IGNORED);
        MainActivity main = home();
        // Idles 1.1 s before the stored daily value is read, so a later change can come only from
        // the click.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        String daily = PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context);
        click(drawer(main, R.id.tg_alarm));
        assertEquals(context.getString(R.string.txt_enable_notification), ShadowToast.getTextOfLatestToast());
        assertEquals(daily, PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context));
        // Resets the toasts so that the second check cannot pass on the first toast.
        ShadowToast.reset();
        click(drawer(main, R.id.tg_notifi_ongoing));
        assertEquals(context.getString(R.string.txt_enable_notification), ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context));
    }
}
