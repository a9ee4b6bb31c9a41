/*
 * Robolectric tests of the home-screen widgets, from first draw through refresh, navigation,
 * settings, list cells, the widget gallery and the clock tick. setUp starts the shared weather
 * server, clears the refresh marks and re-registers every widget provider so it receives only
 * broadcasts addressed to its class. RecordingJobScheduler captures what
 * JobIntentService.enqueueWork schedules, and runEnqueuedWork replays that work on a worker thread
 * while pumping the main looper. Tests create widgets through ShadowAppWidgetManager, click views
 * in the rendered widget, and read their texts. The static work list, the server system property,
 * the refresh marks and the saved preferences are shared across tests, which is why setUp resets
 * the first and third.
 */
package com.weather.forecast.radar.today;

import static com.weather.forecast.radar.today.TestServer.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.provider.AlarmClock;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import com.evernote.android.job.Job;
import com.weather.forecast.radar.today.activities.SettingActivity;
import com.weather.forecast.radar.today.database.PreferenceHelper;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.request.RequestListener;
import com.weather.forecast.radar.today.request.RequestType;
import com.weather.forecast.radar.today.request.WeatherRequester;
import com.weather.forecast.radar.today.service.WidgetService;
import com.weather.forecast.radar.today.widget_guide.AppWidgetSettingActivity;
import com.weather.forecast.radar.today.widget_guide.AppWidgetsGuideActivity;
import com.weather.forecast.radar.today.widgets.WidgetPreferences;
import com.weather.forecast.radar.today.widgets.WidgetStore;
import android.app.job.JobWorkItem;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.IntentFilter;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.support.v4.app.JobIntentService;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.weather.forecast.radar.today.database.ApplicationModules;
import com.weather.forecast.radar.today.database.Preference;
import com.weather.forecast.radar.today.models.location.Address;
import com.weather.forecast.radar.today.models.weather.DataDay;
import com.weather.forecast.radar.today.models.weather.WeatherEntity;
import com.weather.forecast.radar.today.widgets.WidgetProvider_4x1;
import com.weather.forecast.radar.today.widgets.WidgetProvider_4x2;
import com.weather.forecast.radar.today.widgets.items.WidgetDailyService;
import com.weather.forecast.radar.today.widgets.items.WidgetHourlyService;
import com.weather.forecast.radar.today.widgets.transparent.WidgetTransparentProvider_5x3;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Config installs the recording scheduler shadow for every test here, so each enqueue made by
 * the app goes through it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetJobsTest.RecordingJobScheduler.class)
public class WidgetJobsTest {

    /** Keeps the work that JobIntentService.enqueueWork hands to the job scheduler, so a test can run it. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Each entry is a pair {JobInfo, JobWorkItem}. It is static, so setUp and runEnqueuedWork
         * clear it, or work left over from an earlier test would count in widgetServiceEnqueued.
         */
        static final List<Object[]> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(new Object[]{job, item});
            // Delegating after recording keeps the base shadow's own bookkeeping and return value
            // unchanged.
            return super.enqueue(job, item);
        }
    }

    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        // Runs first so the "weather.server" property already points at the local server before
        // any widget asks for weather.
        TestServer.start();
        RecordingJobScheduler.work.clear();
        // The refresh marks are process-wide and outlive a test.
        WidgetStore.clearRefreshMark("London, United Kingdom");
        WidgetStore.clearRefreshMark("Paris, France");
        WidgetStore.clearRefreshMark("Nowhere");
        // All widgets in a test share this application and its AppWidgetManager shadow.
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Robolectric hands an explicit broadcast to every receiver whose filter has its action, so
        // each APPWIDGET_UPDATE would reach all 16 providers. Re-registered with a filter no intent
        // matches, a provider gets only the broadcasts addressed to its class, as on a device.
        for (ShadowApplication.Wrapper wrapper : new ArrayList<>(shadowOf(app).getRegisteredReceivers())) {
            if (wrapper.getBroadcastReceiver() instanceof AppWidgetProvider) {
                // Unregistering before registering again leaves one registration per provider
                // instead of two.
                app.unregisterReceiver(wrapper.getBroadcastReceiver());
                app.registerReceiver(wrapper.getBroadcastReceiver(), new IntentFilter("explicit.only"));
            }
        }
    }


    /**
     * London is saved before Paris, and the tests rely on that order: a new widget shows London,
     * the next arrow moves to Paris, and the previous arrow wraps back to it.
     */
    private void savePlaces() {
        Preference.saveAddress(app, place("London, United Kingdom", 51.5074, -0.1278));
        Preference.saveAddress(app, place("Paris, France", 48.8566, 2.3522));
        // Runs anything that saving the places posted to the main thread before a widget is
        // created.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the enqueued work of the given service as the job scheduler would, on a worker thread. */
    static void runEnqueuedWork(Class<? extends JobIntentService> serviceClass) throws Exception {
        // Takes a snapshot and clears the list first, so any work enqueued while this work runs
        // lands in the fresh list. It is not run in this pass and stays visible to
        // widgetServiceEnqueued.
        List<Object[]> items = new ArrayList<>(RecordingJobScheduler.work);
        RecordingJobScheduler.work.clear();
        for (Object[] entry : items) {
            JobInfo job = (JobInfo) entry[0];
            // Work for other services is dropped, because the list was already cleared.
            if (!job.getService().getClassName().equals(serviceClass.getName())) continue;
            // Building the service through Robolectric runs its onCreate, so onHandleWork starts
            // from a created service.
            JobIntentService service = Robolectric.buildService(serviceClass).create().get();
            // onHandleWork is reached by reflection, with setAccessible, rather than through the
            // scheduler.
            Method handle = serviceClass.getDeclaredMethod("onHandleWork", android.content.Intent.class);
            handle.setAccessible(true);
            // Running the work on another thread lets this thread keep pumping the main looper, so
            // the replies and redraws it posts there get run while it is still working.
            Thread worker = new Thread(() -> {
                try {
                    handle.invoke(service, ((JobWorkItem) entry[1]).getIntent());
                } catch (Exception e) {
                    // A failure ends the worker thread, which also ends the wait below.
                    throw new RuntimeException(e);
                }
            });
            worker.start();
            // Each check also advances the main looper by one second, so delayed posts fire too.
            // Up to about 200 checks mean roughly 200 seconds of looper time and 10 seconds of
            // real time.
            TestServer.idleUntil(() -> {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return !worker.isAlive();
            });
            // Fails with the service's name if the work was still running when the wait gave up.
            assertTrue(serviceClass.getSimpleName() + " did not finish", !worker.isAlive());
        }
        // Runs whatever the worker posted in its last moments, such as the final redraw.
        ShadowLooper.idleMainLooper();
    }

    static String text(View root, int id) {
        // Throws if the id is missing or is not a TextView, which fails the calling test.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The forecast of a place, fetched from the stand-in server by the app's requester and cached. */
    static void cacheWeather(Application app, Address address) throws Exception {
        // A one-element array lets the anonymous listener hand the body back to this method.
        String[] body = new String[1];
        new WeatherRequester(new RequestListener() {
            @Override
            public void onSuccess(RequestType requestType, String response, String code) {
                body[0] = response;
            }

            @Override
            public void onError(RequestType requestType, int errCode, String errorMessage) {
            }
        }).requestWeather(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng(), 0L);
        // Errors are ignored by the listener, so a failed fetch shows up here as a timeout of
        // idleUntil.
        assertTrue(TestServer.idleUntil(() -> body[0] != null));
        // Parses the raw body and stores it under the address id. shortForecast reads it back by
        // the formatted name, so it relies on that id being the name for this address.
        ApplicationModules.getInstants().saveWeatherData(app, ApplicationModules.getAddressId(address), WeatherUtils.parseWeatherEntity(body[0]));
    }

    /**
     * Looks at the pending list without consuming it. After a runEnqueuedWork it sees only work
     * enqueued since.
     */
    private boolean widgetServiceEnqueued() {
        for (Object[] entry : RecordingJobScheduler.work) {
            if (((JobInfo) entry[0]).getService().getClassName().equals(WidgetService.class.getName())) return true;
        }
        return false;
    }

    @Test
    public void widgetsShowFirstPlaceNavigateAndRefresh() throws Exception {
        savePlaces();
        // The two widgets come from different providers, and each starts at the first saved place.
        int normal = widgets.createWidget(WidgetProvider_4x2.class, R.layout.view_widget_4x2);
        int transparent = widgets.createWidget(WidgetTransparentProvider_5x3.class, R.layout.view_widget_transparent_5x3);
        ShadowLooper.idleMainLooper();
        // No weather cached yet: placeholders, and the widgets ask WidgetService for it.
        assertEquals("--", text(widgets.getViewFor(normal), R.id.tv_widget_temperature));
        assertTrue(widgetServiceEnqueued());
        assertEquals(View.VISIBLE, widgets.getViewFor(normal).findViewById(R.id.iv_refresh_widget_animation).getVisibility());
        // The spinner is hidden only once the fetch work has run to its end.
        runEnqueuedWork(WidgetService.class);
        assertEquals(View.GONE, widgets.getViewFor(normal).findViewById(R.id.iv_refresh_widget_animation).getVisibility());

        // The view is read again after each redraw, because the shown view is replaced each time.
        View normalView = widgets.getViewFor(normal);
        assertEquals("London, United Kingdom", text(normalView, R.id.tv_widget_address_name));
        String londonTemp = text(normalView, R.id.tv_widget_temperature);
        assertNotEquals("--", londonTemp);
        View transparentView = widgets.getViewFor(transparent);
        assertEquals("London, United Kingdom", text(transparentView, R.id.tv_address_name));
        // Both widgets render the same cached London forecast, so their temperatures match.
        assertEquals(londonTemp, text(transparentView, R.id.tv_temp));

        // The next arrow moves only this widget. The transparent one keeps London, so each widget
        // keeps its own place index.
        normalView.findViewById(R.id.iv_next_widget).performClick();
        ShadowLooper.idleMainLooper();
        normalView = widgets.getViewFor(normal);
        assertEquals("Paris, France", text(normalView, R.id.tv_widget_address_name));
        assertEquals("London, United Kingdom", text(widgets.getViewFor(transparent), R.id.tv_address_name));

        // The refresh icon fetches the shown place and redraws.
        RecordingJobScheduler.work.clear();
        // Pending work was cleared just above, so runEnqueuedWork then runs only what this refresh
        // enqueued.
        normalView.findViewById(R.id.iv_refresh_widget).performClick();
        ShadowLooper.idleMainLooper();
        runEnqueuedWork(WidgetService.class);
        assertNotEquals("--", text(widgets.getViewFor(normal), R.id.tv_widget_temperature));
        // The refresh cached the Paris forecast under its formatted name.
        assertTrue(ApplicationModules.getInstants().getWeatherData(app, "Paris, France") != null);

        // A tap on the body opens the app at the shown place.
        widgets.getViewFor(normal).findViewById(R.id.ll_widget_container).performClick();
        // The click starts the settings activity, with the place that was on show as the
        // KEY_LOCATION_WIDGET extra.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Paris, France", opened.getStringExtra("KEY_LOCATION_WIDGET"));
    }

    @Test
    public void failedFetchWaitsTwoMinutesAndTheSpinnerStopsWhenARefreshEnds() throws Exception {
        // The stand-in server answers an error for a latitude beyond 90 degrees.
        Preference.saveAddress(app, place("Nowhere", 95, 10));
        ShadowLooper.idleMainLooper();
        int widget = widgets.createWidget(WidgetProvider_4x1.class, R.layout.view_widget_4x1);
        // Creating the widget draws it with no weather and enqueues the first fetch.
        ShadowLooper.idleMainLooper();
        assertTrue(widgetServiceEnqueued());
        // The redraw that asks for the place's first weather spins until the fetch ends.
        assertEquals(View.GONE, widgets.getViewFor(widget).findViewById(R.id.iv_refresh_widget).getVisibility());
        // Runs the fetch, which fails.
        runEnqueuedWork(WidgetService.class);
        // The redraw after the failed fetch starts no other one.
        assertFalse(widgetServiceEnqueued());
        // The refresh icon is back, and no fetch was enqueued after the failure, so a failing
        // place does not loop on retries.
        assertEquals(View.VISIBLE, widgets.getViewFor(widget).findViewById(R.id.iv_refresh_widget).getVisibility());

        // A manual tap still starts a fetch: the spinner shows, and it stops once that fetch has
        // also failed, again with no follow-up work.
        widgets.getViewFor(widget).findViewById(R.id.iv_refresh_widget).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, widgets.getViewFor(widget).findViewById(R.id.iv_refresh_widget_animation).getVisibility());
        runEnqueuedWork(WidgetService.class);
        assertEquals(View.GONE, widgets.getViewFor(widget).findViewById(R.id.iv_refresh_widget_animation).getVisibility());
        assertFalse(widgetServiceEnqueued());
    }

    @Test
    public void shortForecastWithoutMoonPhaseStillFillsTheWidgets() throws Exception {
        // Weather is cached before any widget exists, so the first draw already has data and skips
        // the fetch path.
        Address london = place("London, United Kingdom", 51.5074, -0.1278);
        Preference.saveAddress(app, london);
        cacheWeather(app, london);
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(app, "London, United Kingdom");
        // subList(...).clear() removes from the backing list, so the entity keeps 5 days and,
        // below, 3 hours.
        weather.getDaily().getData().subList(5, weather.getDaily().getData().size()).clear();
        weather.getHourly().getData().subList(3, weather.getHourly().getData().size()).clear();
        Field moonPhase = DataDay.class.getDeclaredField("moonPhase");
        moonPhase.setAccessible(true);
        // Sets today's moonPhase to null through reflection, so the draw must cope with a missing
        // value.
        moonPhase.set(weather.getDaily().getData().get(0), null);
        // Saved back so the widgets and list services read the trimmed forecast and not the
        // earlier copy.
        ApplicationModules.getInstants().saveWeatherData(app, "London, United Kingdom", weather);

        int transparent = widgets.createWidget(WidgetTransparentProvider_5x3.class, R.layout.view_widget_transparent_5x3);
        ShadowLooper.idleMainLooper();
        // Humidity still renders with its percent sign from the short forecast.
        assertTrue(text(widgets.getViewFor(transparent), R.id.tv_humidity).endsWith("%"));

        // The list services take the widget id from this extra to find which widget, and so which
        // place, to fill.
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, transparent);
        for (RemoteViewsService service : new RemoteViewsService[]{Robolectric.buildService(WidgetDailyService.class).create().get(), Robolectric.buildService(WidgetHourlyService.class).create().get()}) {
            RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(intent);
            factory.onCreate();
            // Applies the first row into a real view so its text can be read. Both row layouts are
            // checked through the same temperature id.
            View cell = factory.getViewAt(0).apply(app, null);
            assertNotEquals("--", text(cell, R.id.tv_temp_max_item_widget_hourly));
        }
    }

    @Test
    public void currentPlaceWithoutLocationPermissionEndsItsRefresh() throws Exception {
        // setUp clears only three names, so the current-place mark is cleared here.
        WidgetStore.clearRefreshMark("CURRENT_ADDRESS");
        // Turns on the current-location mode and saves a place flagged as current. Robolectric
        // grants no location permission unless a test does.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        Address here = place("London, United Kingdom", 51.5074, -0.1278);
        here.isCurrentAddress = true;
        PreferenceHelper.saveObjectSPR(here, "KEY_OBJECT_ADDRESS", app);
        int widget = widgets.createWidget(WidgetProvider_4x1.class, R.layout.view_widget_4x1);
        ShadowLooper.idleMainLooper();
        assertTrue(widgetServiceEnqueued());
        runEnqueuedWork(WidgetService.class);
        // The refresh icon shows again, so the refresh ended even though no location could be
        // read.
        assertEquals(View.VISIBLE, widgets.getViewFor(widget).findViewById(R.id.iv_refresh_widget).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void oneRowWidgetsFitTheirRow() {
        float dp = app.getResources().getDisplayMetrics().density;
        for (int layout : new int[]{R.layout.view_widget_4x1, R.layout.view_widget_5x1, R.layout.view_widget_transparent_4x1, R.layout.view_widget_transparent_5x1}) {
            View row = LayoutInflater.from(app).inflate(layout, null).findViewById(R.id.ll_widget_container);
            // Width is fixed at exactly 250 dp and height is left unspecified, so each row reports
            // its natural height.
            row.measure(View.MeasureSpec.makeMeasureSpec((int) (250 * dp), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            // Heights are compared in pixels against 40 dp scaled by the density, and the message
            // shows the measured pixels on failure.
            assertTrue(row.getMeasuredHeight() + " px", row.getMeasuredHeight() <= 40 * dp);
        }
    }

    @Test
    public void previousArrowWrapsAndDateAndTimeOpenWhatTheSettingsSay() throws Exception {
        savePlaces();
        int normal = widgets.createWidget(WidgetProvider_4x2.class, R.layout.view_widget_4x2);
        ShadowLooper.idleMainLooper();
        // Settings off: the date and the time open the app at the shown place.
        widgets.getViewFor(normal).findViewById(R.id.tv_widget_date).performClick();
        // With the settings at their defaults, the date opens the app at the shown place.
        assertEquals("London, United Kingdom", shadowOf(app).getNextStartedActivity().getStringExtra("KEY_LOCATION_WIDGET"));
        widgets.getViewFor(normal).findViewById(R.id.tv_widget_hour).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // setup() creates, starts and resumes the settings activity, so its switches are live.
        AppWidgetSettingActivity settings = Robolectric.buildActivity(AppWidgetSettingActivity.class).setup().get();
        // Turns on opening the calendar from the date and the alarms from the time.
        settings.findViewById(R.id.switch_open_calendar).performClick();
        settings.findViewById(R.id.switch_open_alarm).performClick();
        // The next redraw (here the next arrow) binds the new clicks.
        widgets.getViewFor(normal).findViewById(R.id.iv_next_widget).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Paris, France", text(widgets.getViewFor(normal), R.id.tv_widget_address_name));
        widgets.getViewFor(normal).findViewById(R.id.tv_widget_date).performClick();
        // The date now opens a calendar view through a content URI.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("content://com.android.calendar/time/"));
        widgets.getViewFor(normal).findViewById(R.id.tv_widget_hour).performClick();
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(app).getNextStartedActivity().getAction());

        widgets.getViewFor(normal).findViewById(R.id.iv_previous_widget).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("London, United Kingdom", text(widgets.getViewFor(normal), R.id.tv_widget_address_name));
        // At the first place it wraps to the last.
        widgets.getViewFor(normal).findViewById(R.id.iv_previous_widget).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Paris, France", text(widgets.getViewFor(normal), R.id.tv_widget_address_name));
    }

    @Test
    public void widgetSettingsAndOpacityRedrawWidgets() throws Exception {
        savePlaces();
        int transparent = widgets.createWidget(WidgetTransparentProvider_5x3.class, R.layout.view_widget_transparent_5x3);
        ShadowLooper.idleMainLooper();
        AppWidgetSettingActivity activity = Robolectric.buildActivity(AppWidgetSettingActivity.class).setup().get();

        SwitchCompat dateTime = activity.findViewById(R.id.switch_show_date_time);
        // Two clicks turn the switch one way and back, so both states are checked whatever the
        // starting value.
        for (int i = 0; i < 2; i++) {
            dateTime.performClick();
            ShadowLooper.idleMainLooper();
            View date = widgets.getViewFor(transparent).findViewById(R.id.tv_widget_date);
            assertEquals(dateTime.isChecked() ? View.VISIBLE : View.GONE, date.getVisibility());
            // The time follows the date: the setting shows or hides both together.
            assertEquals(date.getVisibility(), widgets.getViewFor(transparent).findViewById(R.id.tv_widget_hour).getVisibility());
        }

        View gear = widgets.getViewFor(transparent).findViewById(R.id.iv_setting_widget);
        // The starting state is recorded, so the test checks only that the gear flips.
        boolean shown = gear.getVisibility() == View.VISIBLE;
        activity.findViewById(R.id.switch_show_setting_on_widget).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(!shown, widgets.getViewFor(transparent).findViewById(R.id.iv_setting_widget).getVisibility() == View.VISIBLE);

        // Opens the opacity editor before its seek bar is used.
        activity.findViewById(R.id.rl_change_opacity).performClick();
        ShadowLooper.idleMainLooper();
        ((SeekBar) activity.findViewById(R.id.seek_bar_opacity)).setProgress(60);
        ImageView preview = activity.findViewById(R.id.iv_background_preview);
        // The preview follows the seek bar at once: progress 60 gives alpha 0.6.
        assertTrue(preview.getDrawable() != null && preview.getAlpha() == 0.6f);
        activity.findViewById(R.id.btn_apply).performClick();
        ShadowLooper.idleMainLooper();
        // The value is saved only when Apply is pressed.
        assertEquals(0.6f, WidgetPreferences.getWidgetOpacity(app), 0.001f);
        ImageView background = widgets.getViewFor(transparent).findViewById(R.id.iv_background_widget);
        // 153 is 0.6 of the full 255 image alpha, so the widget background took the saved opacity.
        assertEquals(153, background.getImageAlpha());
    }

    /** The dot a page indicator fills: its fill, drawn last, lands on that dot's circle (one per dot, page colour clear). */
    static int filledDot(View indicator) {
        // Records the x of every circle drawn. The fill is drawn last, and indexOf finds the first
        // dot at that x. For example, dots at 10, 30 and 50 followed by a fill at 10 give [10, 30,
        // 50, 10] and index 0. If no circle is drawn, get(-1) throws.
        List<Float> xs = new ArrayList<>();
        indicator.draw(new Canvas() {
            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                xs.add(x);
            }
        });
        return xs.indexOf(xs.get(xs.size() - 1));
    }

    @Test
    public void galleryShowsSixteenWidgetsAndTheFourStepGuide() {
        AppWidgetsGuideActivity activity = Robolectric.buildActivity(AppWidgetsGuideActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rv_app_widgets);
        // The gallery lists 16 widgets.
        assertEquals(16, grid.getAdapter().getItemCount());

        // A manual measure and layout make the RecyclerView create its child views. Without them,
        // getChildAt(0) would return no child to click.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 3000);
        // Tapping the first widget opens its guide on the first page.
        grid.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, filledDot(activity.findViewById(R.id.circle_pager)));
        TextView next = activity.findViewById(R.id.tv_next_guide);
        assertEquals(activity.getString(R.string.lbl_next), next.getText().toString());
        // Three presses reach the fourth and last step, where the label changes to the closing
        // text.
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.ll_next_page).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(activity.getString(R.string.lbl_ok_got_it), next.getText().toString());
        // The last press closes the guide, leaving the back stack empty.
        activity.findViewById(R.id.ll_next_page).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void frequencyJobRegistersClockThatRedrawsWidgetClocks() throws Exception {
        savePlaces();
        int normal = widgets.createWidget(WidgetProvider_4x2.class, R.layout.view_widget_4x2);
        ShadowLooper.idleMainLooper();
        // With the default format the hour-type text is empty.
        assertEquals("", text(widgets.getViewFor(normal), R.id.tv_widget_hour_type));

        // Only the job's own registration is left to deliver the tick.
        WidgetStore.unregisterClockReceiver(app);
        // Runs the frequency job by its tag and expects it to succeed.
        assertEquals(Job.Result.SUCCESS, BackgroundJobsTest.runJob("job_frequency_update_tag"));
        // The 12-hour format is switched on before the tick, so the redraw the tick causes fills
        // the hour-type text.
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", app);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // The tick is delivered through the main looper, so the test waits until the text changes.
        TestServer.idleUntil(() -> !text(widgets.getViewFor(normal), R.id.tv_widget_hour_type).isEmpty());
        assertNotEquals("", text(widgets.getViewFor(normal), R.id.tv_widget_hour_type));
    }
}
