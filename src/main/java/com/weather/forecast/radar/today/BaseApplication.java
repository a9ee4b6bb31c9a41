/*
 * Sets up process-wide state when the app starts. It keeps a static running flag and builds a
 * Volley request queue on first use. onCreate stores the instance, then stops early, killing the
 * process, when resources are unavailable. Only after that check does it schedule background jobs,
 * register receivers and refresh widgets. Depending on stored settings, it also starts the ongoing
 * notification and a screen-state foreground service.
 */
package com.weather.forecast.radar.today;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.blankj.utilcode.util.Utils;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobManagerCreateException;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.weather.forecast.radar.today.database.PreferenceHelper;
import com.weather.forecast.radar.today.helpers.NotificationHelper;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.jobs.FrequencyUpdateJob;
import com.weather.forecast.radar.today.jobs.JobCreator;
import com.weather.forecast.radar.today.jobs.OngoingNotificationJob;
import com.weather.forecast.radar.today.news.WeatherNewsHelper;
import com.weather.forecast.radar.today.service.CheckScreenStateService;
import com.weather.forecast.radar.today.widgets.WidgetStore;

public class BaseApplication extends MultiDexApplication{
    public static final String logTag = "BaseApplication";
    /**
     * Static flag changed only by startRunning and stopRunning and read through isRunning; nothing
     * here ties it to the Application lifecycle.
     */
    private static boolean running;
    public static boolean debugMode;
    private static BaseApplication instance;

    private RequestQueue requestQueue;
    public static boolean isRunning(){
        return running;
    }

    public static void startRunning() {
        BaseApplication.running = true;
    }

    public static void stopRunning() {
        BaseApplication.running = false;
    }

    /**
     * Returns the instance stored by onCreate; if called before onCreate has run, it builds one
     * with the plain constructor, outside the framework's startup, so that object has no attached
     * context.
     */
    public static synchronized BaseApplication getInstance() {
        if(instance == null){
            instance = new BaseApplication();
        }
        return instance;
    }

    /**
     * Created on first use from the application context and then reused, so every request added
     * through addToRequestQueue shares one queue.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * A null or empty tag falls back to logTag, so every queued request carries a tag that can be
     * used to cancel requests as a group.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? logTag : tag);
        getRequestQueue().add(req);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance returns this object to any code run later in onCreate.
        instance = this;
        DebugLog.DEBUG=false;
        Utils.init(this);
        // When resources are null, everything below is skipped, so no jobs, receivers or widget
        // refreshes are set up.
        if(isAppReplacing()) return;
        try {
            // The creator is registered before FrequencyUpdateJob is scheduled; if either throws
            // JobManagerCreateException, the rest of onCreate still runs.
            JobManager.create(this).addJobCreator(new JobCreator());
            FrequencyUpdateJob.schedule();
        } catch (JobManagerCreateException e) {
            e.printStackTrace();
        }
        // Runs before the preference-driven steps below.
        SharedPreference.setPreferenceMode(this, SharedPreference.PreferenceMode.MODE_PRIVATE);
        WeatherNewsHelper.syncPreferences(this);
        // The screen receiver is registered only when the news setting is on and the overlay
        // permission is granted.
        if (WeatherNewsHelper.isWeatherNewsEnabled(this) && RuntimePermissions.checkOverlayPermission(this))
            WeatherNewsHelper.registerScreenReceiver(this);
        WidgetStore.registerClockReceiver(this);
        WeatherUtils.refreshWidgets(this);
        // On API 21 and above a power-save receiver is also registered, and the widgets are
        // refreshed a second time after it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WidgetStore.registerPowerSaveReceiver(this);
            WeatherUtils.refreshWidgets(this);
        }

        // Only when the stored KEY_NOTIFICATION_ONGOING flag is true is the notification shown at
        // once and its job scheduled.
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            NotificationHelper.startOngoingNotification(this);
            OngoingNotificationJob.schedule();
        }

        if (WeatherUtils.shouldCheckScreenState(this)) {
            startCheckScreenService(this);
        }

    }
    /**
     * ContextCompat.startForegroundService uses startForegroundService on API 26 and above and
     * startService below; any exception is logged rather than passed to the caller.
     */
    public static void startCheckScreenService(Context context) {
        try {
            android.support.v4.content.ContextCompat.startForegroundService(context,new Intent(context, CheckScreenStateService.class));
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
    // Resources are missing while the app is being replaced; the process is killed then
    private boolean isAppReplacing(){
        // killProcess ends the process, so returning true only makes onCreate stop if the kill has
        // not yet taken effect.
        if(getResources()==null){
            DebugLog.loge("app is replacing...kill");
            android.os.Process.killProcess(android.os.Process.myPid());
            return true;
        }
        return false;
    }
}
