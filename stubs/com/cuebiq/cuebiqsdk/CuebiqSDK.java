// Stand-in for com.cuebiq.cuebiqsdk.CuebiqSDK (Cuebiq location SDK): the calls do nothing.
package com.cuebiq.cuebiqsdk;

import android.app.Activity;

public class CuebiqSDK {
    public static void initGDPRCompliance(Activity activity, String title, int requestCode) {
    }

    public static void userGaveGDPRConsent(Activity activity) {
    }
}
