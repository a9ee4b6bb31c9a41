package com.weather.forecast.radar.today.helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.SharedPreference;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

/**
 * Some device makers stop background work unless the app is allowed in their auto-start screen.
 * Whether the user allowed it cannot be read, so the app counts it as allowed once the user has
 * opened that screen from the app.
 */
public final class AutoStartUtils {
    private static final String KEY_AUTO_START_OPENED = "KEY_AUTO_START_OPENED";

    private static final ComponentName[] AUTO_START_SCREENS = {
            new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            new ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity")
    };

    private AutoStartUtils() {
    }

    /**
     * The device maker's auto-start screen, or null when this device has none.
     */
    private static Intent getAutoStartIntent(Context context) {
        PackageManager pm = context.getPackageManager();
        for (ComponentName component : AUTO_START_SCREENS) {
            Intent intent = new Intent().setComponent(component);
            if (pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                return intent;
            }
        }
        return null;
    }

    public static boolean shouldShowEnableAutoStart(Context context) {
        return getAutoStartIntent(context) != null;
    }

    public static boolean isAutoStartEnabled(Context context) {
        return !shouldShowEnableAutoStart(context) || SharedPreference.getBoolean(context, KEY_AUTO_START_OPENED, false);
    }

    public static boolean isAutoStartBlocked(Context context) {
        return !isAutoStartEnabled(context);
    }

    /**
     * While auto-start is blocked the widgets' clock and location name can go stale, so they are
     * hidden by default.
     */
    public static boolean shouldHideWidgetDetails(Context context) {
        return isAutoStartBlocked(context);
    }

    /**
     * Explains why auto-start is needed; the positive button opens the settings screen.
     */
    public static void showAutoStartDialog(Context context, MaterialDialog.SingleButtonCallback onDone) {
        new MaterialDialog.Builder(context)
                .content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.button_settings)
                .negativeText(R.string.button_cancel)
                .onPositive((dialog, which) -> showAutoStartSettings(context, onDone))
                .show();
    }

    /**
     * Opens the device maker's auto-start screen and records that it was opened; the listener is
     * then told (it hides the warning).
     */
    public static void showAutoStartSettings(Context context, MaterialDialog.SingleButtonCallback listener) {
        Intent intent = getAutoStartIntent(context);
        if (intent == null) {
            return;
        }
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            SharedPreference.setBoolean(context, KEY_AUTO_START_OPENED, true);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (listener != null) {
            listener.onClick(null, DialogAction.POSITIVE);
        }
    }
}
