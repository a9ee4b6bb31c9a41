package com.weather.forecast.radar.today.helpers;

import android.support.v4.app.g;
import android.support.v4.app.l;
import android.support.v4.app.r;

public class FragmentHelper {

    /**
     * Replaces whatever is in layoutId with fragment under tag; only when addToBackStack is false
     * is the back stack cleared first, on the same fm.
     */
    public static void showFragment(g fragment, boolean addToBackStack, String tag, l fm, int layoutId) {
        r ft = fm.a();
        ft.b(layoutId, fragment, tag);

        if (addToBackStack) {
            ft.a(tag);
        } else {
            clearBackStack(fm);
        }
        ft.c();
    }

    public static void clearBackStack(l fm) {
        // fm.d() is re-read on every pass; fm.a(null, 1) then runs only if it is still above zero.
        for (int i = 0; i < fm.d(); ++i) {
            fm.c();
        }
        if (fm.d() > 0) {
            fm.a(null, 1);
        }
    }
}
