// Stand-in for the maker's unpublished exit rate-and-feedback prompt (com.newstuff.lib, class a as the app
// calls it): shows nothing, so the app's own exit dialog runs; the language field and the done flag keep
// their values.
package com.newstuff.lib;

import android.app.Activity;

public class a {
    public static String a;

    private static boolean done;

    public static boolean a(Activity activity, int type, String email, String appName) {
        return false;
    }

    public static boolean a() {
        return done;
    }

    public static void a(boolean value) {
        done = value;
    }
}
