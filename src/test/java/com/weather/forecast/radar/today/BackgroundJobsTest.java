/*
 * Robolectric tests that drive the app's background work end to end: job requests held by
 * JobManager, JobScheduler work captured by the WidgetJobsTest.RecordingJobScheduler shadow,
 * posted notifications, the lock-screen overlay's windows, and the boot receiver. setUp starts
 * TestServer and empties the static recorded-work list, so enqueued and runEnqueuedWork only see
 * work from the current test. A test usually saves a place with cached weather, triggers a helper,
 * broadcast or job, runs the enqueued service work, then inspects the NotificationManager,
 * WindowManager or dialog shadows. setLocalTime changes the default zone so the local clock reads
 * a chosen time, and restoreZone puts the zone back after every test.
 */
package com.weather.forecast.radar.today;

import static com.weather.forecast.radar.today.WidgetJobsTest.cacheWeather;
import static com.weather.forecast.radar.today.WidgetJobsTest.filledDot;
import static com.weather.forecast.radar.today.TestServer.place;
import static com.weather.forecast.radar.today.WidgetJobsTest.runEnqueuedWork;
import static com.weather.forecast.radar.today.WidgetJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.ToggleButton;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.utility.SharedPreference;
import com.weather.forecast.radar.today.activities.SettingActivity;
import com.weather.forecast.radar.today.database.ApplicationModules;
import com.weather.forecast.radar.today.database.Preference;
import com.weather.forecast.radar.today.database.PreferenceHelper;
import com.weather.forecast.radar.today.helpers.NotificationHelper;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.jobs.FrequencyUpdateJob;
import com.weather.forecast.radar.today.jobs.JobCreator;
import com.weather.forecast.radar.today.models.location.Address;
import com.weather.forecast.radar.today.models.weather.WeatherEntity;
import com.weather.forecast.radar.today.news.GetDataNewsService;
import com.weather.forecast.radar.today.news.WeatherNewsHelper;
import com.weather.forecast.radar.today.receiver.BootUpReceiver;
import com.weather.forecast.radar.today.receiver.ClockReceiver;
import com.weather.forecast.radar.today.receiver.ScreenStateReceiver;
import com.weather.forecast.radar.today.service.CheckScreenStateService;
import com.weather.forecast.radar.today.service.DailyNotificationService;
import com.weather.forecast.radar.today.service.LockScreenService;
import com.weather.forecast.radar.today.service.OngoingNotificationService;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/**
 * The shadow registered here records each enqueue call as an Object[] whose first element is the
 * JobInfo; enqueued reads that list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetJobsTest.RecordingJobScheduler.class)
public class BackgroundJobsTest {

    /** Runs the scheduled job with this tag as the job service would. */
    static Job.Result runJob(String tag) {
        // Takes the first request for the tag; if none is scheduled, iterator().next() throws
        // NoSuchElementException, so callers must schedule the job first.
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(tag).iterator().next();
        // JobProxy.Common needs a Context, so a created PlatformJobService supplies one, together
        // with a logger and the request's job id.
        JobProxy.Common common = new JobProxy.Common(Robolectric.buildService(PlatformJobService.class).create().get(), new JobCat("test"), request.getJobId());
        // Runs the pending request synchronously in the test thread and hands back the Result the
        // job reports, which tests compare with Job.Result.SUCCESS.
        return common.executeJobRequest(common.getPendingRequest(true, true), null);
    }

    /** Puts the device in the zone whose local time is now hour:minute (the clock itself can't be moved). */
    static void setLocalTime(int hour, int minute) {
        long now = System.currentTimeMillis();
        // Offset is target minutes of day minus the current UTC millis of day; e.g. UTC 10:30:00
        // and target 12:02 give 43,320,000 − 37,800,000 = 5,520,000 ms (+1h32m).
        long offset = (hour * 60L + minute) * 60000L - new DateTime(now, DateTimeZone.UTC).getMillisOfDay();
        // Adding or removing a whole day leaves the local time of day unchanged while keeping the
        // offset between −12h and +12h; e.g. target 23:00 at UTC 01:00 gives +22h, which becomes
        // −2h.
        if (offset > 12 * 3600000L) offset -= 24 * 3600000L;
        if (offset < -12 * 3600000L) offset += 24 * 3600000L;
        // Rounds the offset up to a whole minute so local time lands at or up to a minute after
        // hour:minute; e.g. UTC 10:30:30 gives 5,490,000, rounded to 5,520,000, so local time is
        // 12:02:30.
        DateTimeZone zone = DateTimeZone.forOffsetMillis((int) (Math.floorDiv(offset + 59999L, 60000L) * 60000L));
        // Both Joda and java.util defaults are set, so code using DateTime and code using Calendar
        // or SimpleDateFormat see the same zone.
        DateTimeZone.setDefault(zone);
        TimeZone.setDefault(zone.toTimeZone());
        // Confirms the shift took, by reading the hour through Joda's new default zone.
        assertEquals(hour, new DateTime(System.currentTimeMillis()).getHourOfDay());
    }

    @After
    public void restoreZone() {
        // Puts back the zone captured when the class loaded, so one test's setLocalTime cannot
        // leak into the next.
        TimeZone.setDefault(ZONE);
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(ZONE));
    }

    /**
     * Initialised at class load, before any test has called setLocalTime, so it holds the real
     * device zone.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    /**
     * True when any recorded JobInfo targets the given service class, compared by fully qualified
     * name.
     */
    static boolean enqueued(Class<?> service) {
        for (Object[] entry : WidgetJobsTest.RecordingJobScheduler.work) {
            if (((JobInfo) entry[0]).getService().getClassName().equals(service.getName())) return true;
        }
        return false;
    }

    /** Whether a visible text view under root shows this text. */
    static boolean shows(View root, String text) {
        // A text view counts only when isShown (it and every ancestor visible) and its text
        // contains the string, so a partial match is enough.
        if (root instanceof TextView) return root.isShown() && ((TextView) root).getText().toString().contains(text);
        // Depth-first search through children; views that are neither text views nor groups count
        // as not showing it.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static boolean scheduled(String tag) {
        // True when JobManager holds at least one request with this tag, whatever its timing.
        return !JobManager.instance().getAllJobRequestsForTag(tag).isEmpty();
    }

    /**
     * Fields are rebuilt in setUp for every test.
     */
    private Application app;
    private NotificationManager notifications;
    private Address london;

    @Before
    public void setUp() throws Exception {
        // The server is started before anything in the test fetches data.
        TestServer.start();
        // The work list is static, so without clearing it entries from earlier tests would make
        // enqueued return true.
        WidgetJobsTest.RecordingJobScheduler.work.clear();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // place builds an address with the given name and coordinates.
        london = place("London, United Kingdom", 51.5074, -0.1278);
    }

    private WeatherEntity savePlaceWithWeather() throws Exception {
        // The address is saved before caching its weather; the entity is then read back by name
        // through ApplicationModules, so tests compare against what the app itself loads.
        Preference.saveAddress(app, london);
        cacheWeather(app, london);
        return ApplicationModules.getInstants().getWeatherData(app, "London, United Kingdom");
    }

    @Test
    public void appStartRegistersCreatorSchedulesJobAndSetsUpWidgets() {
        // No setup call precedes these checks: Robolectric creates the Application before the
        // test, and its start alone must have scheduled the frequency job and registered
        // ClockReceiver.
        assertTrue(scheduled("job_frequency_update_tag"));
        // The creator must map the tag to a FrequencyUpdateJob, or JobManager could not run the
        // scheduled request.
        assertTrue(new JobCreator().create("job_frequency_update_tag") instanceof FrequencyUpdateJob);
        boolean clock = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // ORs over every registered receiver, so one ClockReceiver anywhere in the list is
            // enough.
            clock |= wrapper.getBroadcastReceiver() instanceof ClockReceiver;
        }
        assertTrue(clock);
    }

    @Test
    public void ongoingNotificationShowsFirstPlaceTemperatureAndTurnsOff() throws Exception {
        WeatherEntity weather = savePlaceWithWeather();
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, app);
        // Starting the ongoing notification schedules its job; the service work it enqueues is
        // then run to post the notification.
        NotificationHelper.startOngoingNotification(app);
        assertTrue(scheduled("job_ongoing_notification_tag"));
        runEnqueuedWork(OngoingNotificationService.class);

        // 1122 is the ongoing notification's id.
        Notification posted = shadowOf(notifications).getNotification(1122);
        assertNotNull(posted);
        // The cached temperature is in Fahrenheit; it is converted and rounded, e.g. 50°F gives
        // 10, so the text must start with "10°C (".
        int celsius = (int) Math.round(WeatherUtils.fahrenheitToCelsius(weather.getCurrently().getTemperature()));
        View content = posted.contentView.apply(app, null);
        assertTrue(text(content, R.id.tv_temperature).startsWith(celsius + "°C ("));
        assertEquals("London, United Kingdom", text(content, R.id.tv_address_name));
        // The small icon's resource name encodes the temperature: "f" plus the value, or "ft" plus
        // its magnitude below zero; e.g. 21 gives "f21" and −3 gives "ft3".
        String icon = (celsius < 0 ? "ft" : "f") + Math.abs(celsius);
        assertEquals(icon, app.getResources().getResourceEntryName(posted.getSmallIcon().getResId()));
        // Tapping the notification opens SettingActivity.
        assertEquals(SettingActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // Stopping must both cancel the posted notification and remove the scheduled job.
        NotificationHelper.stopOngoingNotification(app);
        assertNull(shadowOf(notifications).getNotification(1122));
        assertFalse(scheduled("job_ongoing_notification_tag"));
    }

    @Test
    public void dailyJobOfTheCurrentSlotPostsOnce() throws Exception {
        // At 12:02 local time, job _2 is the one whose run is expected to post.
        setLocalTime(12, 2);
        savePlaceWithWeather();
        NotificationHelper.scheduleDailyNotifications(app);
        // All daily jobs are scheduled together; _1 and _3 are checked here and _2 is run below.
        assertTrue(scheduled("DailyNotificationJob_1") && scheduled("DailyNotificationJob_3"));

        // Running job _2 reports SUCCESS and enqueues service work, which posts notification 1100
        // titled with the saved place.
        assertEquals(Job.Result.SUCCESS, runJob("DailyNotificationJob_2"));
        runEnqueuedWork(DailyNotificationService.class);
        Notification posted = shadowOf(notifications).getNotification(1100);
        assertEquals("London, United Kingdom", posted.extras.getString(Notification.EXTRA_TITLE));

        // After clearing notifications, running the same job again must post nothing, so each slot
        // notifies once.
        notifications.cancelAll();
        runJob("DailyNotificationJob_2");
        runEnqueuedWork(DailyNotificationService.class);
        assertNull(shadowOf(notifications).getNotification(1100));
    }

    @Test
    public void screenOnWithLockScreenShowsWeatherOverlay() throws Exception {
        WeatherEntity weather = savePlaceWithWeather();
        // Overlay permission is granted; without it the lock screen overlay cannot be shown.
        ShadowSettings.setCanDrawOverlays(true);
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        // Starting the watcher records a started-service intent, which is then used to build and
        // start the real CheckScreenStateService.
        BaseApplication.startCheckScreenService(app);
        Intent watcher = shadowOf(app).getNextStartedService();
        assertEquals(CheckScreenStateService.class.getName(), watcher.getComponent().getClassName());
        Robolectric.buildService(CheckScreenStateService.class, watcher).create().startCommand(0, 1);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Idling lets the screen-on receiver's work on the main looper run.
        ShadowLooper.idleMainLooper();
        // The system takes the audio focus back from the watcher's request.
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The listener from the watcher's last focus request is the one the loss is delivered to.
        AudioManager.OnAudioFocusChangeListener held = shadowOf(audio).getLastAudioFocusRequest().listener;
        held.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // On focus loss the listener must give up its request.
        assertEquals(held, shadowOf(audio).getLastAbandonedAudioFocusListener());
        // The screen-on handling starts LockScreenService, whose intent is used to start the real
        // service.
        Intent overlay = shadowOf(app).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), overlay.getComponent().getClassName());
        LockScreenService service = Robolectric.buildService(LockScreenService.class, overlay).create().startCommand(0, 1).get();
        WindowManager windows = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // Expected text is the rounded Celsius temperature, e.g. 10.4 gives "10".
        String temperature = String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weather.getCurrently().getTemperature())));
        // idleUntil keeps idling until some overlay window shows both the place name and the
        // temperature, returning false if it never does.
        assertTrue(TestServer.idleUntil(() -> {
            for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
                if (shows(view, "London, United Kingdom") && shows(view, temperature)) return true;
            }
            return false;
        }));
    }

    /** Starts the overlay as LockScreenReceiver does and returns its window once the pages show the place. */
    private View startOverlay(LockScreenService[] service) throws Exception {
        // Started without an intent; the array lets the caller keep the service while the lambda
        // below still needs it.
        service[0] = Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1).get();
        View[] root = new View[1];
        // Waits until a window containing the place name view exists; if several match, the last
        // one found is returned.
        assertTrue(TestServer.idleUntil(() -> {
            for (View view : windowViews(service[0])) {
                if (view.findViewById(R.id.tv_name_lock) != null) root[0] = view;
            }
            return root[0] != null;
        }));
        return root[0];
    }

    private static List<View> windowViews(LockScreenService service) {
        // The views currently added through the service's WindowManager; removed windows no longer
        // appear.
        return ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static void drag(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        // Coordinates are in the view's own space because events go straight to the view: down at
        // (0,10), move to (dx,10) after 50 ms, up there after 100 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, dx, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, dx, 10, 0));
    }

    private static boolean closed(LockScreenService service, View root) {
        // Closed means the service stopped itself and this window has been removed; either alone
        // is not enough.
        return shadowOf(service).isStoppedBySelf() && !windowViews(service).contains(root);
    }

    @Test
    public void overlayDetailsPageUnlockShareRateAndSettingsSwitchOff() throws Exception {
        WeatherEntity weather = savePlaceWithWeather();
        ShadowSettings.setCanDrawOverlays(true);
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "com.facebook.katana.ShareActivity";
        // Registers an activity for plain-text ACTION_SEND, so the share action has a target
        // package to resolve.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), facebook);
        LockScreenService[] service = new LockScreenService[1];

        // The second page: the place, today's details and the daily list.
        View root = startOverlay(service);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The overlay's audio focus listener is kept to check that closing it abandons focus.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        assertEquals(0, filledDot(root.findViewById(R.id.indicator_lock)));
        assertEquals("London, United Kingdom", ((TextView) root.findViewById(R.id.tv_name_lock)).getText().toString());
        assertEquals(Math.round(WeatherUtils.fahrenheitToCelsius(weather.getCurrently().getTemperature())), Integer.parseInt(text(root, R.id.tv_temperature_lock_details)));
        // The daily list shows one row per day in the cached daily data.
        assertEquals(weather.getDaily().getData().size(), ((RecyclerView) root.findViewById(R.id.rv_day_lock_details)).getAdapter().getItemCount());
        // A short drag puts the unlock bar back; a full one closes the overlay.
        ImageView unlock = root.findViewById(R.id.iv_unlock);
        // The bar must be laid out and drawn, otherwise drag distances based on its width would be
        // zero.
        assertTrue(unlock.getWidth() > 0 && unlock.getDrawable() != null);
        // A quarter-width drag must not close the overlay.
        drag(unlock, unlock.getWidth() / 4f);
        assertFalse(closed(service[0], root));
        // A drag across the full width closes it.
        drag(unlock, unlock.getWidth());
        assertTrue(closed(service[0], root));
        assertTrue(windowViews(service[0]).isEmpty());
        // Closing the overlay abandons the same focus listener that was requested when it opened.
        assertEquals(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());

        // Each startOverlay builds a fresh service, because the previous one stopped itself;
        // service[0] is replaced.
        root = startOverlay(service);
        root.findViewById(R.id.iv_share_details_lock).performClick();
        assertTrue(closed(service[0], root));
        // Share closes the overlay and opens a chooser wrapping a send intent aimed at the package
        // registered above.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("com.facebook.katana", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());

        root = startOverlay(service);
        root.findViewById(R.id.iv_rate_details_lock).performClick();
        assertTrue(closed(service[0], root));
        // Rate closes the overlay and opens the store page for the fixed package id.
        assertEquals("market://details?id=com.weather.forecast.radar.today.live.forecast", shadowOf(app).getNextStartedActivity().getDataString());

        // The gear opens the settings; its lock-screen switch turned off stops the lock screen.
        root = startOverlay(service);
        root.findViewById(R.id.iv_setting_lock).performClick();
        // The gear opens a settings dialog; it is recognised by showing the daily-notification
        // label.
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing() && shows(settings.getWindow().getDecorView(), app.getString(R.string.lbl_daily_notification)));
        // Toggling the lock switch and pressing done turns the preference off.
        settings.findViewById(R.id.tg_lock_screen_menu).performClick();
        settings.findViewById(R.id.tvDoneLock).performClick();
        // Idling lets the work that stops the watcher and closes the overlay run.
        ShadowLooper.idleMainLooper();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        // Turning the lock screen off stops the watcher service as well as closing this overlay.
        assertEquals(CheckScreenStateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(closed(service[0], root));
    }

    @Test
    public void drawerLockToggleTurnedOffStopsTheWatcherAndTheHomeLockIconTurnsItOnAndOff() throws Exception {
        savePlaceWithWeather();
        ShadowSettings.setCanDrawOverlays(true);
        // Passes through first-run setup with the lock switched on, so the drawer toggle starts
        // checked.
        MainActivity main = home(true);
        // The drawer is reached through MainActivity's static navigationDrawer field.
        ToggleButton toggle = MainActivity.navigationDrawer.getView().findViewById(R.id.tg_lock_screen);
        assertTrue(toggle.isChecked());
        // The overlay's unlock broadcast, the lock screen still on, leaves the toggle answering the user.
        app.sendBroadcast(new Intent("com.weather.forecast.radar.today.live.forecast.weather.unlock"));
        ShadowLooper.idleMainLooper();
        // Clicking the checked toggle asks for confirmation; the positive button turns the lock
        // screen off.
        toggle.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        // Turning it off from the drawer stops the watcher, as in the overlay's settings.
        assertEquals(CheckScreenStateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // A finger on the home lock icon turns it on, and again off after the confirmation.
        tap(main.findViewById(R.id.iv_lock_home));
        // With the lock screen off, one tap on the home icon turns it on with no confirmation.
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        // A second tap needs the confirmation dialog before it turns the lock screen off.
        tap(main.findViewById(R.id.iv_lock_home));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
    }

    /** The first-run screen, its lock switch turned on if asked, and the home it opens. */
    private static MainActivity home(boolean lock) {
        // setup() runs the activity through create, start and resume so its views can be clicked.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The lock switch is only clicked when asked, leaving it at its initial state otherwise.
        if (lock) setting.findViewById(R.id.tgLock_settings).performClick();
        setting.findViewById(R.id.tvDone).performClick();
        // MainActivity is built from the intent SettingActivity started, so whatever extras that
        // intent carries reach it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        // past the splash, whose end starts the location flow and the news prompt
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        return main;
    }

    /** A touch at the view's centre, dispatched from its window as a finger's would be. */
    private static void tap(View view) {
        // Window coordinates are used because the events go to the root view, which routes them to
        // the view under the point.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre of the view in its window; e.g. a 40×20 view at (100,200) gives (120,210).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A view performs its click through a posted runnable after ACTION_UP, so the looper must
        // be idled for the click to take effect.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void unlockShowsTodaysWeatherNewsOncePerDay() throws Exception {
        // Before 05:00 local time the clock is moved to 07:00, so the test runs at the same kind
        // of hour whatever time it really is.
        if (new DateTime(System.currentTimeMillis()).getHourOfDay() < 5) setLocalTime(7, 0);
        savePlaceWithWeather();
        ShadowSettings.setCanDrawOverlays(true);
        WeatherNewsHelper.setWeatherNewsEnabled(app, true);
        // Stores an old day as the last day news was shown, so today counts as not yet shown.
        SharedPreference.setString(app, "com.utilityFLAG_SHOW_WEATHER_NEWS", "01/01/2000");
        // Registers the receiver that reacts to unlocks.
        WeatherNewsHelper.registerScreenReceiver(app);

        // The unlock enqueues the news service, whose run posts notification 1101 with a title
        // ending in the place name.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        runEnqueuedWork(GetDataNewsService.class);
        Notification news = shadowOf(notifications).getNotification(1101);
        assertTrue(news.extras.getString(Notification.EXTRA_TITLE).endsWith("London, United Kingdom"));

        // A second unlock the same day must not enqueue the news service again.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        assertFalse(enqueued(GetDataNewsService.class));

        // The home's news prompt: granting the overlay from it leaves the lock screen off.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = home(false);
        // Clicks the positive action of every MaterialDialog shown, which includes the news
        // prompt.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MaterialDialog) ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        }
        // The permission is granted before the activity result arrives, so the result handler sees
        // overlay access.
        ShadowSettings.setCanDrawOverlays(true);
        // Delivers a successful result for the activity the prompt started; the lock screen must
        // still stay off.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
    }

    @Test
    public void bootRestoresOngoingNotificationAndDailyJobs() throws Exception {
        savePlaceWithWeather();
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, app);
        // The daily setting is stored as the string "true", not as a boolean.
        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", app);
        // Boot must enqueue the ongoing notification service and schedule all three daily jobs.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertTrue(enqueued(OngoingNotificationService.class));
        assertTrue(scheduled("DailyNotificationJob_1") && scheduled("DailyNotificationJob_2") && scheduled("DailyNotificationJob_3"));
        runEnqueuedWork(OngoingNotificationService.class);
        assertNotNull(shadowOf(notifications).getNotification(1122));

        // The system hands a manifest receiver a context that may not register receivers.
        WeatherNewsHelper.setWeatherNewsEnabled(app, true);
        ShadowSettings.setCanDrawOverlays(true);
        // Builds the platform's restricted receiver context by reflection; its registerReceiver
        // throws instead of registering.
        Constructor<?> restricted = Class.forName("android.app.ReceiverRestrictedContext").getDeclaredConstructor(Context.class);
        restricted.setAccessible(true);
        // Calls the receiver directly with the restricted context, as the system would for a
        // manifest receiver.
        new BootUpReceiver().onReceive((Context) restricted.newInstance(app), new Intent(Intent.ACTION_BOOT_COMPLETED));
        boolean screen = false;
        // Whatever the context, ScreenStateReceiver must end up registered on the application.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            screen |= wrapper.getBroadcastReceiver() instanceof ScreenStateReceiver;
        }
        assertTrue(screen);
    }
}
