package com.weather.forecast.radar.today.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.utility.SharedPreference;
import com.weather.forecast.radar.today.request.MoreAppsLoader;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.util.ArrayList;
import java.util.List;

public class AppLinks {
    public static String referrer = "";

    /**
     * Stored under the MORE_APPS_INFO key; nothing in this class reads it back.
     */
    public static void saveMoreAppsInfo(Context context, String info) {
        SharedPreference.setString(context, "MORE_APPS_INFO", info);
    }

    public static void openAppPage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets these intents start from a non-Activity context such as the application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            intent.setData(Uri.parse("market://details?id=com.weather.forecast.radar.today.live.forecast"));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.weather.forecast.radar.today.live.forecast"));
                context.startActivity(intent);
            } catch (Exception e1) {
            }
        }
    }

    public static void openMoreApps(Context context) {
        String webUrl = "dev?id=Example+Publisher";
        if (!referrer.isEmpty()) {
            webUrl = referrer;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setData(Uri.parse("market://" + webUrl));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/" + webUrl));
                context.startActivity(intent);
            } catch (Exception e1) {
            }
        }
    }

    public static void openProVersion(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setData(Uri.parse("market://details?id=com.weather.forecast.radar.today.live.forecast.pro"));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.weather.forecast.radar.today.live.forecast.pro"));
                context.startActivity(intent);
            } catch (Exception e1) {
            }
        }
    }

    public static void sendFeedbackEmail(Context context) {
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/email");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        // The subject is the report-problem label, a space, then the app name.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.lbl_report_problem) + " " + context.getString(com.utility.R.string.app_name));

        // Unlike the other openers, this has no catch, so any exception from startActivity reaches
        // the caller.
        context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.lbl_report_problem)));
    }

    public static void shareApp(Context context) {
        if (context == null) {
            return;
        }

        List<Intent> targetedShareIntents = new ArrayList<>();

        // Each entry is matched as a substring of a resolving activity's package or class name;
        // the order here decides which intent becomes the chooser's main one.
        String[] types = new String[]{
                "facebook",
                "twitter",
                "plus",
                "line",
                "zalo",
                "gmail"
        };

        for (String type : types) {
            Intent intent = buildShareIntent(context, type);
            if (intent != null) {
                targetedShareIntents.add(intent);
            }
        }

        if (!targetedShareIntents.isEmpty()) {
            try {
                // The first found intent becomes the chooser's base and the rest go in
                // EXTRA_INITIAL_INTENTS; e.g. with facebook, twitter and gmail found, facebook's
                // intent is the base and the other two appear as extra targets.
                Intent intent1 = Intent.createChooser(targetedShareIntents.remove(0), "Share app");
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
                context.startActivity(intent1);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns an ACTION_SEND intent pinned to the first matching activity's package, or null when
     * nothing resolves or nothing matches.
     */
    private static Intent buildShareIntent(Context context, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (type.equals("gmail")) {
            intent.setType("*/*");
        } else {
            intent.setType("text/plain");
        }

        PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> mInfo = pm.queryIntentActivities(intent, 0);
        if (mInfo.isEmpty()) {
            return null;
        }
        boolean found = false;
        for (ResolveInfo info : mInfo) {
            // Only the names are lowercased, so each type must be given in lowercase to match.
            if (info.activityInfo.packageName.toLowerCase().contains(type) ||
                    info.activityInfo.name.toLowerCase().contains(type)) {
                // Subject and text are set only on a match, so a returned intent always carries
                // the store link.
                intent.putExtra(Intent.EXTRA_SUBJECT, "Android Weather app");
                intent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.weather.forecast.radar.today.live.forecast");
                intent.setPackage(info.activityInfo.packageName);
                found = true;
                break;
            }
        }
        if (!found) {
            return null;
        } else {
            return intent;
        }
    }

    /**
     * With a referrer already known, the page opens at once; otherwise a progress dialog stays up
     * until the loader's callback stores the referrer, opens the page and hides the dialog.
     */
    public static void openMoreAppsAfterFetch(final Context context) {
        if (!TextUtils.isEmpty(referrer)) {
            openMoreApps(context);
            return;
        }

        WeatherUtils.showProgressDialog(context, context.getString(R.string.lbl_please_wait));
        MoreAppsLoader moreAppsLoader = new MoreAppsLoader(context, referrer -> {
            // Storing the result lets later calls skip the fetch and the dialog, provided the
            // loader returned a non-empty value.
            AppLinks.referrer = referrer;
            openMoreApps(context);
            WeatherUtils.hideProgressDialog();
        });
        moreAppsLoader.loadMoreApps();
    }
}
