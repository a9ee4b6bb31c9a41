// Stand-in for com.utility.DebugLog (the maker's unpublished utility library): logs to logcat while DEBUG is on.
package com.utility;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "DebugLog";

    public static boolean DEBUG = true;

    public static void loge(String message) {
        if (DEBUG) {
            Log.e(TAG, String.valueOf(message));
        }
    }

    public static void loge(Object object) {
        if (DEBUG) {
            Log.e(TAG, String.valueOf(object));
        }
    }

    public static void loge(Throwable throwable) {
        if (DEBUG) {
            Log.e(TAG, String.valueOf(throwable), throwable);
        }
    }

    public static void logd(String message) {
        if (DEBUG) {
            Log.d(TAG, String.valueOf(message));
        }
    }
}
