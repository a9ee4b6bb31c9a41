/*
 * Sets up the Cuebiq SDK's consent handling from remote config values. Nothing happens while the
 * SDK flag is off. A compliance value of 1 starts the SDK's GDPR compliance flow, 0 records
 * consent directly, and any other value leaves the SDK untouched.
 */
package com.weather.forecast.radar.today.gdpr;

import android.app.Activity;

import com.cuebiq.cuebiqsdk.CuebiqSDK;
import com.utility.DebugLog;
import com.weather.forecast.radar.today.gdpr.remoteconfig.RemoteConfigManager;

public class CuebiqInitializer {

    public static void initCuebiq(Activity activity) {
        DebugLog.loge("\nisEnableCubiqSDK: " + RemoteConfigManager.getInstance().isCuebiqEnabled()+
                "\nMustShowGDPRComplianceValue: "+RemoteConfigManager.getInstance().getMustShowGdprCompliance());
        // Before remote config is initialised this flag reads false, so the method returns here.
        if (!RemoteConfigManager.getInstance().isCuebiqEnabled()) {
            return;
        }
        if (RemoteConfigManager.getInstance().getMustShowGdprCompliance() == 1L) {
            CuebiqSDK.initGDPRCompliance(activity,
                    "Cuebiq GDPR Compliance",
                    112);
        } else if (RemoteConfigManager.getInstance().getMustShowGdprCompliance() == 0L) {
            CuebiqSDK.userGaveGDPRConsent(activity);
        }
    }

}
