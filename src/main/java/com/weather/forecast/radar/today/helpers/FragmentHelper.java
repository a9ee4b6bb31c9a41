/*
 * Replaces the fragment in a container and either pushes the change onto the back stack or empties
 * the stack first.
 */
package com.weather.forecast.radar.today.helpers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentHelper {

    public static void showFragment(Fragment fragment, boolean addToBackStack, String tag, FragmentManager fm, int layoutId) {
        FragmentTransaction ft = fm.beginTransaction();
        // replace removes whatever fragments are currently in layoutId.
        ft.replace(layoutId, fragment, tag);

        if (addToBackStack) {
            ft.addToBackStack(tag);
        } else {
            // Without addToBackStack the stack is emptied before commit, so Back cannot return to
            // earlier fragments; commitAllowingStateLoss avoids a throw after state is saved, but
            // the change may be lost on restore.
            clearBackStack(fm);
        }
        ft.commitAllowingStateLoss();
    }

    public static void clearBackStack(FragmentManager fm) {
        // fm.getBackStackEntryCount() is re-read on every pass; the inclusive fm.popBackStack(null, ...) then runs only if it is still above zero.
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStackImmediate();
        }
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
