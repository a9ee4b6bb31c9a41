/*
 * Wraps Firebase Remote Config behind a lazily created single instance. fetch initialises Firebase
 * on first use and requests values with a one-hour cache, which drops to zero in developer mode or
 * beta builds. On success it activates the values and copies "wtnews_random" into shared
 * preferences. The readers return false or 0 until initialisation succeeds; after that they return
 * the XML defaults or the last activated values.
 */
package com.weather.forecast.radar.today.gdpr.remoteconfig;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.forecast.radar.today.BuildFlags;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

public class RemoteConfigManager {
    private FirebaseRemoteConfig remoteConfig;
    private static RemoteConfigManager instance;

    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            instance = new RemoteConfigManager();
        }
        return instance;
    }


    /**
     * Returns false when any step throws; if that happens before remoteConfig is assigned, the
     * next fetch tries initialisation again.
     */
    private boolean initRemoteConfig(Context context) {
        try {
            FirebaseApp.initializeApp(context.getApplicationContext());
            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSetting = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false)
                    .build();
            remoteConfig.setConfigSettings(configSetting);
            remoteConfig.setDefaults(R.xml.remote_config_defaults);
            return true;
        } catch (Exception e) {
            DebugLog.loge(e);
            return false;
        }
    }

    public void fetch(Context context) {
        if (remoteConfig == null) {
            if (!initRemoteConfig(context)) {
                return;
            }
        }

        long cacheExpiration = 3600; // 1 hour in seconds.
        // If your app is using developer mode, cacheExpiration is set to 0, so each fetch will
        // retrieve values from the service.
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() || BuildFlags.isBeta) {
            cacheExpiration = 0;
        }
        DebugLog.loge("Before Fetch Remote Data" +
                "\nisEnableCubiqSDK: " + isCuebiqEnabled()+
                "\nMustShowGDPRComplianceValue: "+getMustShowGdprCompliance());
        // The listener runs asynchronously, so values read right after fetch still come from the
        // earlier state.
        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(task->onFetchComplete(context, task));
    }


    private void onFetchComplete(Context context, Task<Void> task) {

        if (task.isSuccessful()) {
            if (remoteConfig!=null)
                remoteConfig.activateFetched();
            DebugLog.loge("Fetch Succeeded" +
                    "\nisEnableCubiqSDK: " + isCuebiqEnabled()+
                    "\nMustShowGDPRComplianceValue: "+getMustShowGdprCompliance());
            // Storing the value in preferences lets isWtNewsRandomEnabled answer without remote
            // config and keeps the last fetched value across launches.
            SharedPreference.setLong(context, "wtnews_random", remoteConfig.getLong("wtnews_random"));


        } else {
            DebugLog.loge("Fetch Failed");
        }
    }

    public boolean isWtNewsRandomEnabled(Context context) {
        // True only when the stored value is exactly 1; with no fetch yet, the default 0 gives
        // false.
        return SharedPreference.getLong(context, "wtnews_random", 0L) == 1;
    }

    public boolean isCuebiqEnabled() {
        // The key read depends on isWf2Live, and the value must equal 1.
        return remoteConfig != null && (WeatherUtils.isWf2Live() ?
                remoteConfig.getLong("enable_cuebiq_sdk_wf2_live_new") == 1 :
                remoteConfig.getLong("enable_cuebiq_sdk") == 1);
    }

    public long getMustShowGdprCompliance() {
        // CuebiqInitializer acts on 1 and 0 only, and 0 is also what comes back before
        // initialisation.
        return remoteConfig != null ? remoteConfig.getLong("must_show_GDPR_compliance") : 0;
    }


}
