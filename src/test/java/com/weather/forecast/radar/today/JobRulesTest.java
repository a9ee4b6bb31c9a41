/*
 * Robolectric tests that pin down the rules behind the app's background work: which 4x2 widget
 * layout a screen height picks, how a widget steps through saved places, when widgets refresh, how
 * hourly widget cells page, when the daily and ongoing notifications post, when weather news may
 * show, and what a boot restores. Most tests save a place, cache its weather through
 * WidgetJobsTest.cacheWeather, then change that cached entity with editCache or move the local
 * clock with setLocalTime before calling the code under test. Work that services enqueue is
 * recorded by the RecordingJobScheduler shadow and run with runEnqueuedWork.
 */
package com.weather.forecast.radar.today;

import static com.weather.forecast.radar.today.BackgroundJobsTest.enqueued;
import static com.weather.forecast.radar.today.BackgroundJobsTest.scheduled;
import static com.weather.forecast.radar.today.BackgroundJobsTest.setLocalTime;
import static com.weather.forecast.radar.today.WidgetJobsTest.cacheWeather;
import static com.weather.forecast.radar.today.TestServer.place;
import static com.weather.forecast.radar.today.WidgetJobsTest.runEnqueuedWork;
import static com.weather.forecast.radar.today.WidgetJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.utility.SharedPreference;
import com.weather.forecast.radar.today.database.ApplicationModules;
import com.weather.forecast.radar.today.database.Preference;
import com.weather.forecast.radar.today.database.PreferenceHelper;
import com.weather.forecast.radar.today.helpers.DateFormatter;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.models.location.Address;
import com.weather.forecast.radar.today.models.weather.WeatherEntity;
import com.weather.forecast.radar.today.news.WeatherNewsHelper;
import com.weather.forecast.radar.today.receiver.BootUpReceiver;
import com.weather.forecast.radar.today.receiver.ScreenStateReceiver;
import com.weather.forecast.radar.today.service.CheckScreenStateService;
import com.weather.forecast.radar.today.service.DailyNotificationService;
import com.weather.forecast.radar.today.service.OngoingNotificationService;
import com.weather.forecast.radar.today.service.WidgetService;
import com.weather.forecast.radar.today.widgets.WidgetNavigator;
import com.weather.forecast.radar.today.widgets.WidgetProvider_4x2;
import com.weather.forecast.radar.today.widgets.WidgetStore;
import com.weather.forecast.radar.today.widgets.items.WidgetHourlyService;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.TimeZone;

import org.joda.time.DateTimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetJobsTest.RecordingJobScheduler.class)
public class JobRulesTest {
    /**
     * Preference key of the weather cache: a JSON object whose values are each place's entity,
     * stored as a JSON string under the place's id.
     */
    private static final String WEATHER_DATA = "com.weather.forecast.radar.today.live.forecastWEATHER_DATA";
    /**
     * Captured when the class loads, before any test changes the zone, so restoreZone can put it
     * back.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    private Application app;
    private Address london;
    private Address paris;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // The recorded work list is static, so it is emptied here and work enqueued by an earlier
        // test cannot satisfy this test's enqueued checks.
        WidgetJobsTest.RecordingJobScheduler.work.clear();
        // The refresh marks are process-wide and outlive a test.
        WidgetStore.clearRefreshMark("London, United Kingdom");
        WidgetStore.clearRefreshMark("Paris, France");
        app = RuntimeEnvironment.getApplication();
        // Fresh place objects for each test; saving them to storage is left to the tests that need
        // them.
        london = place("London, United Kingdom", 51.5074, -0.1278);
        paris = place("Paris, France", 48.8566, 2.3522);
    }

    @After
    public void restoreZone() {
        // Both the Java and the Joda default zones are reset, so a zone set by one test cannot
        // shift the clock seen by the next.
        TimeZone.setDefault(ZONE);
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(ZONE));
    }

    /** Rewrites the cached entity of a place: its current temperature (°F) and its save time. */
    private void editCache(String id, Double fahrenheit, long updatedTime) throws Exception {
        // The id must already be cached, as getString throws on a missing key; the "{}" default
        // only covers an empty preference.
        JSONObject root = new JSONObject(SharedPreference.getString(app, WEATHER_DATA, "{}"));
        JsonObject entity = new JsonParser().parse(root.getString(id)).getAsJsonObject();
        // A null temperature leaves the cached value alone and only the save time changes.
        if (fahrenheit != null) entity.getAsJsonObject("currently").addProperty("temperature", fahrenheit);
        entity.addProperty("updatedTime", updatedTime);
        // The entity goes back as a string, keeping the string-in-object layout this cache uses.
        root.put(id, entity.toString());
        SharedPreference.setString(app, WEATHER_DATA, root.toString());
    }

    @Test
    public void widgetLayoutVariantFollowsScreenHeight() {
        WidgetProvider_4x2 provider = new WidgetProvider_4x2();
        // Only the height changes between steps, tallest first: 840dp gives the note8 layout,
        // 760dp s8, 700dp hl and 600dp the plain layout.
        RuntimeEnvironment.setQualifiers("w400dp-h840dp");
        assertEquals(R.layout.view_widget_4x2_note8, provider.getLayoutId(app));
        RuntimeEnvironment.setQualifiers("w400dp-h760dp");
        assertEquals(R.layout.view_widget_4x2_s8, provider.getLayoutId(app));
        RuntimeEnvironment.setQualifiers("w400dp-h700dp");
        assertEquals(R.layout.view_widget_4x2_hl, provider.getLayoutId(app));
        RuntimeEnvironment.setQualifiers("w400dp-h600dp");
        assertEquals(R.layout.view_widget_4x2, provider.getLayoutId(app));
    }

    @Test
    public void widgetPlaceNavigationClampsAndWraps() {
        Preference.saveAddress(app, london);
        Preference.saveAddress(app, paris);
        WidgetNavigator navigator = new WidgetNavigator();
        // Position -1 is clamped to the first place, London; position 7, past the end of two
        // places, is clamped to the last, Paris, and that index 1 is stored for widget 5.
        assertEquals("London, United Kingdom", navigator.selectAddress(app, -1, 5).getFormatted_address());
        assertEquals("Paris, France", navigator.selectAddress(app, 7, 5).getFormatted_address());
        assertEquals(1, WidgetStore.getWidgetAddressPosition(app, 5));
        // Next from the last index 1 wraps to 0, and previous from 0 wraps back to 1.
        navigator.showNextAddress(app, 5, WidgetProvider_4x2.class);
        assertEquals(0, WidgetStore.getWidgetAddressPosition(app, 5));
        navigator.showPreviousAddress(app, 5, WidgetProvider_4x2.class);
        assertEquals(1, WidgetStore.getWidgetAddressPosition(app, 5));
        // A widget with no stored place goes back to the last one.
        navigator.showPreviousAddress(app, 6, WidgetProvider_4x2.class);
        assertEquals("Paris, France", WidgetStore.getWidgetAddressId(app, 6));
    }

    @Test
    public void widgetRefreshesOnlyStaleDataAndAtMostEveryTwoMinutes() throws Exception {
        Preference.saveAddress(app, london);
        cacheWeather(app, london);
        ShadowLooper.idleMainLooper();
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider_4x2.class, R.layout.view_widget_4x2);
        assertFalse(enqueued(WidgetService.class));

        // Making the cache 31 minutes old is what turns the next refresh into a WidgetService job;
        // with fresh weather none was enqueued.
        editCache("London, United Kingdom", null, System.currentTimeMillis() - 31 * 60 * 1000L);
        WeatherUtils.refreshWidgets(app);
        ShadowLooper.idleMainLooper();
        assertTrue(enqueued(WidgetService.class));
        // The enqueued refresh leaves a mark on the place, so it is no longer due.
        assertFalse(WidgetStore.isRefreshDue("London, United Kingdom"));

        WidgetJobsTest.RecordingJobScheduler.work.clear();
        // While the mark stands, a second refresh of the same stale data enqueues nothing;
        // clearing the mark makes the place due again.
        WeatherUtils.refreshWidgets(app);
        ShadowLooper.idleMainLooper();
        assertFalse(enqueued(WidgetService.class));
        WidgetStore.clearRefreshMark("London, United Kingdom");
        assertTrue(WidgetStore.isRefreshDue("London, United Kingdom"));
    }

    @Test
    public void widgetHourlyCellsPageThroughTheForecast() throws Exception {
        Preference.saveAddress(app, london);
        cacheWeather(app, london);
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(app, "London, United Kingdom");
        Intent intent = new Intent(app, WidgetHourlyService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9);
        WidgetHourlyService service = Robolectric.buildService(WidgetHourlyService.class, intent).create().get();
        android.widget.RemoteViewsService.RemoteViewsFactory cells = service.onGetViewFactory(intent);
        cells.onCreate();
        // The entity's offset is in hours, as a string; "1.0" gives 3,600,000 ms, so each cell's
        // time shows in the place's zone, not the device's.
        int offset = (int) (Float.parseFloat(weather.getOffset()) * 3600000f);
        View first = cells.getViewAt(0).apply(app, null);
        long time = weather.getHourly().getData().get(0).getTime() * 1000L;
        assertEquals(DateFormatter.formatDateWithOffset(time, offset, "HH:mm"), text(first, R.id.tv_day_item_widget_hourly));
        // Cached temperatures are in °F; the cell shows them converted to °C and rounded.
        assertEquals(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weather.getHourly().getData().get(0).getTemperature()))),
                text(first, R.id.tv_temp_max_item_widget_hourly));

        // With widget 9 marked for the next page, the first cell shows hour index 5, so paging
        // skips the five hours already shown.
        WidgetStore.hourlyNextPageWidgetIds.add("9");
        cells.onDataSetChanged();
        time = weather.getHourly().getData().get(5).getTime() * 1000L;
        assertEquals(DateFormatter.formatDateWithOffset(time, offset, "HH:mm"), text(cells.getViewAt(0).apply(app, null), R.id.tv_day_item_widget_hourly));

        // Once the cache is empty, a reload still gives cells, but they show "--" for the
        // temperature.
        SharedPreference.setString(app, WEATHER_DATA, "{}");
        cells.onDataSetChanged();
        assertEquals("--", text(cells.getViewAt(0).apply(app, null), R.id.tv_temp_max_item_widget_hourly));
    }

    /**
     * Clears every posted notification first, so a post from an earlier call cannot be read as
     * this one's; notification id 1100 is the daily one.
     */
    private boolean dailyPosts(int slotHour) throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        DailyNotificationService.enqueueWork(app, new Intent().putExtra("HOUR_OF_DAY", slotHour));
        runEnqueuedWork(DailyNotificationService.class);
        return shadowOf(manager).getNotification(1100) != null;
    }

    @Test
    public void dailyNotificationPostsInItsSlotOncePerSlot() throws Exception {
        Preference.saveAddress(app, london);
        cacheWeather(app, london);
        // With setLocalTime(18, 6) the slot-18 job does not post; after setLocalTime(18, 3), slot
        // 12 does not post, slot 18 posts, and a second slot-18 run stays silent.
        setLocalTime(18, 6);
        assertFalse(dailyPosts(18));
        setLocalTime(18, 3);
        assertFalse(dailyPosts(12));
        assertTrue(dailyPosts(18));
        assertFalse(dailyPosts(18));
    }

    @Test
    public void ongoingSmallIconIsNamedForTheClampedTemperature() throws Exception {
        Preference.saveAddress(app, london);
        cacheWeather(app, london);
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, app);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The icon name follows the °C value: 23°F is -5°C and gives "ft5"; 212°F is 100°C,
        // clamped to "f99"; -220°F is -140°C, clamped to "ft130".
        double[] fahrenheit = {23, 212, -220};
        String[] icons = {"ft5", "f99", "ft130"};
        for (int i = 0; i < fahrenheit.length; i++) {
            // A fresh save time each round, so the service reads the edited temperature.
            editCache("London, United Kingdom", fahrenheit[i], System.currentTimeMillis());
            OngoingNotificationService.startOngoingNotification(app, new Intent());
            runEnqueuedWork(OngoingNotificationService.class);
            assertEquals(icons[i], app.getResources().getResourceEntryName(shadowOf(manager).getNotification(1122).getSmallIcon().getResId()));
        }
    }

    @Test
    public void weatherNewsShowsOnceADayFromFiveAndInTheRandomWindow() {
        setLocalTime(10, 0);
        // Neither call at 10:00 shows news; backdating the daily flag to an earlier day lets the
        // next check pass.
        assertFalse(WeatherNewsHelper.canShowWeatherNews(app));
        assertFalse(WeatherNewsHelper.canShowWeatherNews(app));
        SharedPreference.setString(app, "com.utilityFLAG_SHOW_WEATHER_NEWS", "01/01/2000");
        assertTrue(WeatherNewsHelper.canShowWeatherNews(app));
        // Turning the feature off blocks it even with the flag backdated, and at 4:30 it stays
        // blocked after turning it back on.
        WeatherNewsHelper.setWeatherNewsEnabled(app, false);
        assertFalse(WeatherNewsHelper.canShowWeatherNews(app));
        WeatherNewsHelper.setWeatherNewsEnabled(app, true);
        setLocalTime(4, 30);
        assertFalse(WeatherNewsHelper.canShowWeatherNews(app));

        SharedPreference.setLong(app, "wtnews_random", 1L);
        // With 120 random minutes the window starts at 7:00, five o'clock plus 120 minutes: 6:59
        // is refused, 7:00 allowed and 9:01 refused again.
        SharedPreference.setInt(app, "com.utilityRANDOM_MINUTES", 120);
        setLocalTime(6, 59);
        assertFalse(WeatherNewsHelper.canShowWeatherNews(app));
        setLocalTime(7, 0);
        assertTrue(WeatherNewsHelper.canShowWeatherNews(app));
        setLocalTime(9, 1);
        assertFalse(WeatherNewsHelper.canShowWeatherNews(app));
    }

    private boolean newsReceiverRegistered() {
        // The news receiver counts as registered when any registered receiver is a
        // ScreenStateReceiver.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof ScreenStateReceiver) return true;
        }
        return false;
    }

    @Test
    public void bootRestoresOnlyWhatIsTurnedOn() {
        // With default settings a boot starts no service, enqueues no ongoing notification,
        // schedules no daily job and registers no news receiver.
        new BootUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertFalse(enqueued(OngoingNotificationService.class));
        assertFalse(scheduled("DailyNotificationJob_1"));
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(newsReceiverRegistered());

        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        // The lock screen setting and the overlay permission together start
        // CheckScreenStateService and register the news receiver; the ongoing and daily
        // notifications stay off because their own settings are still off.
        ShadowSettings.setCanDrawOverlays(true);
        new BootUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(CheckScreenStateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(newsReceiverRegistered());
        assertFalse(enqueued(OngoingNotificationService.class));
        assertFalse(scheduled("DailyNotificationJob_1"));
    }
}
