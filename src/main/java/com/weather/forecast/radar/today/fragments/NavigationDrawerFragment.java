package com.weather.forecast.radar.today.fragments;

import a.b.i_2;
import a.b.j_2;
import a.b.k;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.r;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.b;
import com.afollestad.materialdialogs.f;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.forecast.radar.today.BaseApplication;
import com.weather.forecast.radar.today.BuildFlags;
import com.weather.forecast.radar.today.MainActivity;
import com.weather.forecast.radar.today.database.PreferenceHelper;
import com.weather.forecast.radar.today.helpers.AppLinks;
import com.weather.forecast.radar.today.helpers.AutoStartUtils;
import com.weather.forecast.radar.today.helpers.LocaleWrapper;
import com.weather.forecast.radar.today.helpers.NotificationChecker;
import com.weather.forecast.radar.today.helpers.NotificationHelper;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.jobs.OngoingNotificationJob;
import com.weather.forecast.radar.today.models.Event;
import com.weather.forecast.radar.today.news.WeatherNewsHelper;
import com.weather.forecast.radar.today.request.HttpFetcher;
import com.weather.forecast.radar.today.service.CheckScreenStateService;
import com.weather.forecast.radar.today.weather.listener.ResultListener;
import com.weather.forecast.radar.today.widget_guide.AppWidgetsGuideActivity;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.m;

public class NavigationDrawerFragment extends WeatherBaseFragment
        implements View.OnClickListener, ResultListener {

    public static DrawerLayout drawerLayout;
    public static View drawerAnchorView;
    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private static ActionBarDrawerToggle drawerToggle;
    Unbinder unbinder;
    private int selectedPosition = 1;
    private NavigationDrawerCallbacks callbacks;
    private boolean drawerLearned;
    private View rootView;
    /**
     * A flag to ignore all event while loading page
     */
    private boolean suppressChanges = true;
    /**
     * A flag to ignore programmatic toggle state change
     */
    private boolean programmaticChange = false;
    /**
     * Sets the flag first so the lock-screen listener treats the following setChecked as
     * programmatic. The flag is cleared only when that listener next fires, or at the end of x().
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            programmaticChange = true;
            lockScreenToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_LOCK_SCREEN", n())));
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", n())));
        }
    };
    @BindView(R.id.ll_auto_start_manager)
    LinearLayout llAutoStartManager;
    @BindView(R.id.rl_auto_start_manager)
    RelativeLayout rlAutoStartManager;
    private MainActivity mainActivity2;
    private ToggleButton lockScreenToggle;
    private ToggleButton ongoingNotificationToggle;
    private ToggleButton weatherNewsToggle;
    private ToggleButton darkBackgroundToggle;
    private ToggleButton dailyNotificationToggle;
    private ResultListener callback;
    private LinearLayout rateLayout;
    private View fullVersionView;
    private String lastSettingsSource;
    private NotificationChecker notificationChecker;

    public NavigationDrawerFragment() {
    }

    public void setResultListener(ResultListener callback) {
        this.callback = callback;
    }

    /**
     * Re-reads every toggle from stored settings. The lock listener skips these updates because of
     * programmaticChange. The weather news listener does nothing when the value matches the stored
     * state. The daily and dark background listeners still react to any real change.
     */
    @Override
    public void x() {
        super.x();

        programmaticChange = true;

        dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", n())));

        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", n()));

        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", n()));

        weatherNewsToggle.setChecked(WeatherNewsHelper.isWeatherNewsEnabled(l()));

        darkBackgroundToggle.setChecked(SharedPreference.getBoolean(l(), "KEY_DARK_BACKGROUND_ENABLE", false));

        // Cleared here as well, because the lock listener only clears the flag when the lock
        // toggle actually changes state.
        programmaticChange = false;
    }

    @Override
    public void a(Bundle bundle) {
        super.a(bundle);

        notificationChecker = new NotificationChecker(l());

        drawerLearned = PreferenceManager.getDefaultSharedPreferences(n()).getBoolean("navigation_drawer_learned", false);

        // Falls back to 1, the position the home entry selects in onClick.
        if (bundle != null) {
            selectedPosition = bundle.getInt("selected_navigation_drawer_position");
        }
        // The activity is kept so z() unregisters the receiver from the same context it was
        // registered on.
        mainActivity2 = (MainActivity) n();
        mainActivity2.registerReceiver(unlockReceiver, new IntentFilter("com.weather.forecast.radar.today.live.forecast.weather" + ".unlock")
        );
        d(true);
        // Paired with the unregister call in z(). Registration happens before the view exists, so
        // subscribers must cope with unbound views.
        org.greenrobot.eventbus.c.a().a(this);
    }

    @Override
    public void z() {
        mainActivity2.unregisterReceiver(unlockReceiver);
        org.greenrobot.eventbus.c.a().b(this);
        super.z();
    }

    @m(a = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        // weatherNewsToggle is assigned only in initViews, so this event can arrive while it is
        // still null.
        if (event == Event.WEATHER_NEWS_STATUS_CHANGED) {
            if (weatherNewsToggle != null)
                weatherNewsToggle.setChecked(WeatherNewsHelper.isWeatherNewsEnabled(l()));
        }
    }

    @Override
    public void e(Bundle outState) {
        super.e(outState);
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        d(true);

        initViews();

        // The activity reports lock-screen changes back through onResult.
        mainActivity2.setLockStateListener(this);

        return rootView;
    }

    @SuppressLint("ObsoleteSdkInt")
    public void initViews() {
        TextView tvVersion = rootView.findViewById(R.id.tv_version);

        // If the package lookup throws, the version label keeps its layout default.
        try {
            PackageInfo pInfo = l().getPackageManager().getPackageInfo(l().getPackageName(), 0);
            String version = pInfo.versionName;
            tvVersion.setText(o().getString(R.string.app_version) + " " + version);
        } catch (Exception ignored) {
        }

        LinearLayout llNavigation = rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = rootView.findViewById(R.id.llHome);
        LinearLayout llShare = rootView.findViewById(R.id.llShare);
        LinearLayout llReportProblem = rootView.findViewById(R.id.ll_report_problem);
        LinearLayout llMoreApp = rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = rootView.findViewById(R.id.llLocation);
        LinearLayout llGetFullVersion = rootView.findViewById(R.id.ll_get_full_version);
        LinearLayout llRadar = rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout llWidgets = rootView.findViewById(R.id.ll_weather_widgets);
        LinearLayout llUnitSettings = rootView.findViewById(R.id.ll_unit_settings);
        LinearLayout llLanguageSettings = rootView.findViewById(R.id.ll_languages_settings);
        rateLayout = rootView.findViewById(R.id.llRate);

        rlAutoStartManager.setVisibility(View.GONE);

        fullVersionView = rootView.findViewById(R.id.rl_get_full_version);
        lockScreenToggle = rootView.findViewById(R.id.tg_lock_screen);
        dailyNotificationToggle = rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = rootView.findViewById(R.id.tg_notifi_ongoing);
        weatherNewsToggle = rootView.findViewById(R.id.tg_daily_weather_news);
        darkBackgroundToggle = rootView.findViewById(R.id.tg_dark_background);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            llRadar.setVisibility(View.GONE);
        }
        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llReportProblem.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llGetFullVersion.setOnClickListener(this);
        llRadar.setOnClickListener(this);
        llWidgets.setOnClickListener(this);
        llUnitSettings.setOnClickListener(this);
        llLanguageSettings.setOnClickListener(this);

        // After this block only the clickability remains in effect, because the ongoing toggle's
        // checked state is replaced by the stored value two statements later.
        if (notificationChecker.areNotificationsEnabled()) {
            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        } else {
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }
        // Initial states are set before any listener is attached, so these calls schedule, save or
        // prompt nothing.
        dailyNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", n()));

        ongoingNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION_ONGOING", n())));

        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", n()));

        lockScreenToggle.setOnCheckedChangeListener(this::onLockScreenToggled);

        dailyNotificationToggle.setOnCheckedChangeListener(this::onDailyNotificationToggled);

        ongoingNotificationToggle.setOnCheckedChangeListener(this::onOngoingNotificationToggled);

        weatherNewsToggle.setOnCheckedChangeListener(this::onWeatherNewsToggled);

        darkBackgroundToggle.setOnCheckedChangeListener(this::onDarkBackgroundToggled);

        hideFullVersionButton();

        // Until this runs, 1000 ms later, the ongoing notification listener ignores every change.
        // No other listener checks suppressChanges.
        new Handler().postDelayed(this::stopSuppressingChanges, 1000);

    }

    /**
     * Hides the full version entry when the build flag is set.
     */
    public void hideFullVersionButton() {
        if (BuildFlags.isTestMode) {
            fullVersionView.setVisibility(View.GONE);
        }
    }

    private void onLockScreenToggled(CompoundButton compoundButton, boolean isChecked) {
        // Consumes a one-shot skip that was set before a programmatic setChecked.
        if (programmaticChange) {
            programmaticChange = false;
            return;
        }

        if (!isChecked) {
            // The toggle stays unchecked while the dialog is open. The cancel handler re-checks
            // it, and the confirm handler stores the off state.
            showLockScreenDisableDialog();
        } else {
            if (WeatherUtils.hasLockScreenPermission(n())) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, n());
                // callback must have been set through setResultListener before the user can turn
                // the lock screen on.
                callback.onResult(true, "LOCK_SETTINGS");
                onLockScreenEnabled();
            } else {
                // No permission yet. The next change to this toggle will be skipped by this
                // listener.
                programmaticChange = true;
                WeatherUtils.requestLockScreenPermission(n());
            }
        }
        ((MainActivity) l()).updateAutoStartWarning();
    }

    private void onDailyNotificationToggled(CompoundButton buttonView, boolean isChecked) {
        // If notifications are blocked, only a toast is shown. The toggle keeps the user's state,
        // but nothing is stored or scheduled.
        if (notificationChecker.areNotificationsEnabled()) {
            if (isChecked) {
                NotificationHelper.scheduleDailyNotifications(l());
                // Stored as the strings "true"/"false", because x() and unlockReceiver read this
                // key with parseBoolean.
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", n());
            } else {
                NotificationHelper.cancelDailyNotifications(l());
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", n());
            }
            ((MainActivity) l()).updateAutoStartWarning();
        } else
            Toast.makeText(n(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
    }

    private void onOngoingNotificationToggled(CompoundButton buttonView, boolean isChecked) {
        // Ignore initialization
        if (suppressChanges)
            return;

        if (notificationChecker.areNotificationsEnabled()) {
            if (isChecked) {
                // Checked before the preference is set to true below, so the job is scheduled only
                // when the feature was not already on.
                if (!WeatherUtils.isOngoingNotificationEnabled(l())) {
                    OngoingNotificationJob.schedule();
                }
                NotificationHelper.startOngoingNotification(l());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, n());
            } else {
                NotificationHelper.stopOngoingNotification(l());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, n());
            }
            ((MainActivity) l()).updateAutoStartWarning();
        } else
            Toast.makeText(n(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
    }

    private void onWeatherNewsToggled(CompoundButton compoundButton, boolean enableNews) {
        if (enableNews) {
            if (!WeatherNewsHelper.isWeatherNewsEnabled(l())) {
                WeatherNewsHelper.setWeatherNewsEnabled(l(), true);
                ((MainActivity) l()).ignoreBoolean(false);
            }
        } else {
            if (WeatherNewsHelper.isWeatherNewsEnabled(l())) {
                // openAppSettings is a one-shot flag on the activity. When it is set, news is
                // turned off without a dialog and the flag is cleared.
                if (((MainActivity) l()).openAppSettings) {
                    WeatherNewsHelper.setWeatherNewsEnabled(l(), false);
                    weatherNewsToggle.setChecked(false);
                    ((MainActivity) l()).openAppSettings = false;
                } else {
                    showNewsDisableDialog();
                }
            }
        }
    }

    private void onDarkBackgroundToggled(CompoundButton compoundButton, boolean enableDarkBackground) {
        if (enableDarkBackground) {
            SharedPreference.setBoolean(l(), "KEY_DARK_BACKGROUND_ENABLE", true);
            // Both branches post the same event, so subscribers learn the new state from the
            // preference. The preference is written before the post.
            org.greenrobot.eventbus.c.a().c(Event.DARK_BACKGROUND_ENABLE);
        } else {
            SharedPreference.setBoolean(l(), "KEY_DARK_BACKGROUND_ENABLE", false);
            org.greenrobot.eventbus.c.a().c(Event.DARK_BACKGROUND_ENABLE);
        }
        WeatherUtils.updateWidgets(l());
    }

    private void stopSuppressingChanges() {
        suppressChanges = false;
    }

    public void showAutoStartManager() {
        if (rlAutoStartManager != null)
            rlAutoStartManager.setVisibility(View.VISIBLE);
    }

    public void hideAutoStartManager() {
        // The auto-start panel stays visible while any background feature is on.
        if (WeatherUtils.isOngoingNotificationEnabled(l())
                || WeatherUtils.isLockScreenEnabled(l())
                || WeatherUtils.isDailyNotificationEnabled(l())
                || WeatherUtils.isWeatherNewsEnabled(l())) {
            DebugLog.loge("RETURN when has at less one background running function have enabled");
            return;
        }

        if (rlAutoStartManager != null)
            rlAutoStartManager.setVisibility(View.GONE);
    }

    public void updateRateButton(boolean isRate) {
        // isRate true hides the rate entry, and false shows it.
        if (rateLayout != null)
            if (isRate) {
                rateLayout.setVisibility(View.GONE);
            } else {
                rateLayout.setVisibility(View.VISIBLE);
            }
    }

    public void showNewsDisableDialog() {
        // Re-checks the toggle so it stays on until the user confirms. The resulting listener call
        // sees news still enabled and does nothing.
        weatherNewsToggle.setChecked(true);
        new f.a_2(l()).a(R.string.lbl_daily_weather_news)
                .b(R.string.lbl_confirm_turn_off_weather_news)
                .d(R.string.txt_turn_off).b(this::onNewsDisableConfirmed).c(R.string.txt_keep).b().show();

    }

    private void onNewsDisableConfirmed(f dialog, b which) {
        WeatherNewsHelper.setWeatherNewsEnabled(l(), false);
        weatherNewsToggle.setChecked(false);
    }

    private void onLockScreenEnabled() {
        Toast.makeText(l(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();

        BaseApplication.startCheckScreenService(context);
    }

    private void showLockScreenDisableDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(l());
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(l().getString(R.string.txt_turn_off), this::onLockScreenDisableConfirmed);
        builder.setNegativeButton(l().getString(R.string.txt_keep), this::onLockScreenDisableCancelled);
        // Not cancelable, so one of the two handlers always runs. Otherwise the toggle could
        // remain off while the stored setting stays on.
        builder.setCancelable(false);
        builder.show();
    }

    private void onLockScreenDisableConfirmed(DialogInterface dialogInterface, int i) {
        n().stopService(new Intent(n(), CheckScreenStateService.class));
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, n());
        callback.onResult(false, "LOCK_SETTINGS");
        ((MainActivity) l()).updateAutoStartWarning();
    }

    private void onLockScreenDisableCancelled(DialogInterface dialogInterface, int i) {
        // Without the flag, re-checking would run the enable path again: it would save the
        // setting, show the toast and start the service.
        programmaticChange = true;
        lockScreenToggle.setChecked(true);
    }

    private static boolean allowSelection(f dialog, View view, int i, CharSequence text) {
        // Accepts every choice.
        return true;
    }

    private void showUnitSettingsDialog() {
        r ft = p().a();
        // Any fragment already shown under the "dialog" tag is removed first, so only one unit
        // dialog exists.
        android.support.v4.app.g prev = p().a("dialog");
        if (prev != null) {
            ft.a(prev);
        }
        ft.a((String) null);
        // onClick calls closeDrawer before this, and the dialog appears 500 ms afterwards.
        int delay = 500;

        new Handler().postDelayed(() -> NavigationDrawerFragment.showDialogFragment(ft), delay);
    }

    private static void showDialogFragment(r ft) {
        UnitSettingsDialogFragment.newInstance().a(ft, "dialog");
    }

    /**
     * Displays the supported languages and applies the selected one.
     */
    private void showLanguageDialog(final String countryCode) {
        String[] languageKeys = l().getResources().getStringArray(R.array.key_language_support);

        List<String> languageNames = new ArrayList<>();

        // Language key of the detected country
        String countryLangKey = WeatherUtils.getLanguageKeyByCountry(l(), countryCode);

        boolean countryInList = false;

        String autoText = l().getString(R.string.lbl_auto);
        // The raw "auto" label is the default. The match below ignores case, so it still finds the
        // capitalized entry at position 0.
        String usedLanguageValue = autoText;

        for (String languageKey : languageKeys) {

            // A key such as "pt-BR" becomes language "pt" with country "BR". A key without "-" is
            // a language only.
            String[] splitLanguageKey = languageKey.split("-");
            Locale locale;
            if (splitLanguageKey.length > 1)
                locale = new Locale(splitLanguageKey[0], splitLanguageKey[1]);
            else
                locale = new Locale(languageKey);

            // Runs before the "en" skip, so English as the current language is still recognized.
            if (languageKey.equalsIgnoreCase(LocaleWrapper.getLanguage(l()))) {
                usedLanguageValue = locale.getDisplayName(locale);
            }

            // don't put language "en" in list, because we will always
            // add it to top position of list
            if (languageKey.equalsIgnoreCase("en"))
                continue;

            // The country's language is promoted only when it is one of the supported keys.
            if (languageKey.equalsIgnoreCase(countryLangKey)) {
                countryInList = true;
            }

            String languageName = locale.getDisplayName(locale);

            languageName = WeatherUtils.capitalize(languageName);

            // add language name to list
            languageNames.add(languageName);
        }

        // sort list
        Collections.sort(languageNames);

        // add language of the detected country to top of list
        if (!countryLangKey.equalsIgnoreCase("en") && countryInList)
            languageNames.add(0, WeatherUtils.capitalize(new Locale(countryLangKey)
                    .getDisplayName(new Locale(countryLangKey))));

        // add English language to top of list
        String englishName = new Locale("en").getDisplayName(new Locale("en"));
        englishName = WeatherUtils.capitalize(englishName);
        languageNames.add(0, englishName);


        // add auto to top of list
        autoText = l().getString(R.string.lbl_auto);
        autoText = WeatherUtils.capitalize(autoText);
        languageNames.add(0, autoText);

        int index = 0;

        // The first match wins. With duplicates this is the promoted entry near the top.
        for (int i = 0; i < languageNames.size(); i++) {

            String languageName = languageNames.get(i);

            if (languageName.equalsIgnoreCase(usedLanguageValue)) {
                index = i;
                break;
            }
        }


        int strFinalIndex = index;

        LocaleWrapper.getLanguage(l());

        new f.a_2(l()).a(R.string.lbl_select_language).a(languageNames)
                .a(index, NavigationDrawerFragment::allowSelection).c(R.string.Done)
                .a((f dialog, b which) -> {
                    // Choosing the entry already in use does nothing. Position 0 stores "auto",
                    // and any other position is mapped back to a key by display name.
                    if (dialog.h() != strFinalIndex) {
                        if (dialog.h() == 0) {
                            LocaleWrapper.setLanguage(l(), "auto");
                            restartAppDialog();
                        } else {
                            String languageName = languageNames.get(dialog.h());
                            for (String aLanguageKey : languageKeys) {
                                String[] splitLanguageKey = aLanguageKey.split("-");
                                Locale locale;
                                if (splitLanguageKey.length > 1)
                                    locale = new Locale(splitLanguageKey[0], splitLanguageKey[1]);
                                else
                                    locale = new Locale(aLanguageKey);

                                // Compared with equalsIgnoreCase against the uncapitalized display
                                // name, so capitalize in the list does not break the match.
                                if (languageName.equalsIgnoreCase(locale.getDisplayName(locale))) {
                                    LocaleWrapper.setLanguage(l(), aLanguageKey);

                                    restartAppDialog();

                                    break;
                                }
                            }
                        }
                    }
                }).c();
    }

    /**
     * The restart notice has no buttons. It stays up for 3000 ms, then restartApp dismisses it and
     * relaunches.
     */
    private void restartAppDialog() {
        f dialog = new f.a_2(l())
                .b(R.string.msg_restart_to_change_config).a(false).b(false).c();
        int delay = 3000;

        new Handler().postDelayed(() -> restartApp(dialog), delay);
    }

    private void restartApp(f dialog) {
        dialog.dismiss();

        // The ongoing notification and the widgets are rebuilt after the language change.
        if (ongoingNotificationToggle.isChecked()) {
            NotificationHelper.startOngoingNotification(l());
        }
        WeatherUtils.updateWidgets(l());
        Intent intent = new Intent(l(), MainActivity.class);
        // NEW_TASK with CLEAR_TASK finishes the existing activities, so MainActivity starts fresh.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        l().startActivity(intent);
    }

    @SuppressLint("CheckResult")
    void detectCountryAndShowLanguages() {
        // The SIM source comes first, then the IP source. Empty codes are dropped by isNotEmpty,
        // "US" is passed as the fallback value, and an error also leads to "US".
        i_2.a(countryBySim(), countryByIp())
                .a(NavigationDrawerFragment::isNotEmpty)
                .b("US")
                .b(a.b.i.a_2.b())
                .a(a.b.a.b.a_2.a())
                .a(this::onCountryDetected, this::onCountryError);
    }

    private static boolean isNotEmpty(String s) throws Exception {
        return !TextUtils.isEmpty(s);
    }

    private void onCountryDetected(String countryCode) throws Exception {
        showLanguageDialog(countryCode);
    }

    private void onCountryError(Throwable throwable) throws Exception {
        showLanguageDialog("US");
    }

    public i_2<String> countryByIp() {
        return i_2.a((k<String>) this::fetchCountryByIp);
    }

    private void fetchCountryByIp(j_2 emitter) throws Exception {
        fetch:
        {
            try {
                // A cached code skips the network request entirely.
                String fetchedCountry = SharedPreference.getString(l(), "KEY_COUNTRY_CODE_BY_IP", "");
                if (!fetchedCountry.isEmpty()) {
                    emitter.a(fetchedCountry);
                    break fetch;
                }
            } catch (Exception e) {
                // An empty string is emitted, and isNotEmpty filters it out.
                emitter.a("");
                break fetch;
            }

            try {
                HttpFetcher myFetcher = new HttpFetcher();
                String ip = myFetcher.fetchUrl("http://gsp1.apple.com/pep/gcc");
                // Only a non-empty response is cached. A null response throws at toLowerCase and
                // is caught, so nothing is emitted.
                if (ip != null && !ip.isEmpty()) {
                    SharedPreference.setString(l(), "KEY_COUNTRY_CODE_BY_IP", ip);
                }
                emitter.a(ip.toLowerCase());
            } catch (Exception e) {
                // nothing is emitted when the lookup fails
            }
        }
        // Every path through the labelled block reaches this call.
        emitter.L_();
    }

    private i_2<String> countryBySim() {
        return i_2.a((k<String>) this::fetchCountryBySim);
    }

    private void fetchCountryBySim(j_2 emitter) throws Exception {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) l().getSystemService(Context.TELEPHONY_SERVICE);
            String tmpCountryCode = telephonyManager.getSimCountryIso();
            // Only two-letter ISO codes are accepted. They are lowercased with Locale.US so the
            // result does not depend on the device locale.
            if (tmpCountryCode != null && tmpCountryCode.length() == 2) {
                emitter.a(tmpCountryCode.toLowerCase(Locale.US));
            } else {
                // The network country fallback is skipped on CDMA phones.
                if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                    tmpCountryCode = telephonyManager.getNetworkCountryIso();
                    if (tmpCountryCode != null && tmpCountryCode.length() == 2) {
                        emitter.a(tmpCountryCode.toLowerCase(Locale.US));
                    }
                }
            }
        } catch (Exception e) {
            // Emits an empty string, which isNotEmpty removes.
            emitter.a("");
        }
        emitter.L_();
    }


    private void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.i(drawerAnchorView);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llLocation: {
                closeDrawer();
                // Locks the drawer closed while position 0 is shown.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                selectPosition(0, true);
                break;
            }
            case R.id.llHome:
                selectPosition(1, true);
                closeDrawer();
                break;
            case R.id.llShare:
                closeDrawer();
                AppLinks.shareApp(n());
                break;

            case R.id.ll_report_problem:
                closeDrawer();
                AppLinks.sendFeedbackEmail(l());
                break;

            case R.id.llRate:
                closeDrawer();
                WeatherUtils.rateApp(l());
                break;

            case R.id.llMoreApp:
                closeDrawer();
                AppLinks.openMoreAppsAfterFetch(l());
                break;
            case R.id.ll_get_full_version:
                closeDrawer();
                AppLinks.openProVersion(l());
                break;
            case R.id.llWeatherRadar:
                closeDrawer();
                if (l() instanceof MainActivity)
                    ((MainActivity) l()).openRadar();
                break;
            case R.id.ll_weather_widgets:
                closeDrawer();
                a(new Intent(l(), AppWidgetsGuideActivity.class));
                break;
            case R.id.ll_unit_settings:
                closeDrawer();
                showUnitSettingsDialog();
                break;
            case R.id.ll_languages_settings:
                closeDrawer();
                detectCountryAndShowLanguages();
                break;
            case R.id.iv_auto_start_description:
                showAutoStartDialog();
                break;
        }
    }

    private void showAutoStartDialog() {
        new f.a_2(l()).b(R.string.lbl_enable_auto_start_content)
                .c(R.string.lbl_ok_got_it).b().show();
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Stored in static fields, so every instance shares the last drawer passed to setUp.
        NavigationDrawerFragment.drawerAnchorView = n().findViewById(fragmentId);
        NavigationDrawerFragment.drawerLayout = drawerLayout;

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        drawerToggle = new ActionBarDrawerToggle(
                n(),
                /* host Activity */
                NavigationDrawerFragment.drawerLayout,
                /* DrawerLayout object */
                toolbar,
                R.string.navigation_drawer_open,
                /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close
                /* "close drawer" description for accessibility */
        ) {
            @Override
            public void b(View drawerView) {
                super.b(drawerView);
                if (!NavigationDrawerFragment.this.t()) {
                    return;
                }
                NavigationDrawerFragment.this.n().e();
            }

            @Override
            public void a(View drawerView) {
                super.a(drawerView);
                if (!NavigationDrawerFragment.this.t()) {
                    return;
                }

                // Written once, on the first call after the flag was false.
                if (!drawerLearned) {
                    drawerLearned = true;
                    PreferenceManager.getDefaultSharedPreferences(NavigationDrawerFragment.this.n()).edit().putBoolean("navigation_drawer_learned", true).apply();
                }
                NavigationDrawerFragment.this.n().e();
            }
        };

        // Configure the toggle from the drawer layout's message queue.
        NavigationDrawerFragment.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.a(false);
                drawerToggle.a();
            }
        });

    }

    @Override
    public void a(Activity activity) {
        super.a(activity);
        try {
            // The host must implement NavigationDrawerCallbacks. Any other host fails here rather
            // than at the first item click.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void e() {
        super.e();
        // Cleared here, and selectPosition checks for null before calling it.
        callbacks = null;
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        super.a(menu, inflater);
    }

    @Override
    public boolean a(MenuItem item) {
        // The drawer toggle handles the item first, and other items fall through to the
        // superclass.
        return drawerToggle.a(item) || super.a(item);
    }

    public void selectPosition(int position, boolean closeDrawer) {
        selectedPosition = position;
        if (NavigationDrawerFragment.drawerLayout != null && closeDrawer) {
            NavigationDrawerFragment.drawerLayout.i(NavigationDrawerFragment.drawerAnchorView);
        }
        // When no host is attached, the position is still stored but nobody is told.
        if (callbacks != null) {
            callbacks.onDrawerItemSelected(selectedPosition);
        }
    }


    @Override
    public void onResult(boolean isLock, String from) {
        // Sets and clears the flag around setChecked, so a state reported by the activity is not
        // handled as a user action.
        programmaticChange = true;
        lockScreenToggle.setChecked(isLock);
        programmaticChange = false;
        lastSettingsSource = from;
    }

    @Override
    public void A_() {
        super.A_();
    }

    @Override
    public void z_() {
        super.z_();
    }

    @Override
    public void F_() {
        super.F_();
    }

    @Override
    public void h() {
        super.h();
        // Releases the ButterKnife bindings made when the view was inflated.
        unbinder.unbind();
    }

    @OnClick(R.id.iv_auto_start_description)
    public void onViewClicked() {
        // l() must return a MainActivity here. requireNonNull throws if it is null.
        AutoStartUtils.showAutoStartSettings(l(), ((MainActivity) Objects.requireNonNull(l())).autoStartListener);
    }

    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onDrawerItemSelected(int position);
    }
}
