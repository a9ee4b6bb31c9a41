// Stand-in for the maker's unpublished prompt library start-up call (com.newstuff.lib.b): does nothing.
package com.newstuff.lib;

import android.app.Activity;

public class b {
    public static void a(Activity activity) {
    }
}
