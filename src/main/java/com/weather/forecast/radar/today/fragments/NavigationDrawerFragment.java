/*
 * Builds the app's navigation drawer: menu rows that open screens, dialogs or links, and toggles
 * for lock screen, daily notification, ongoing notification, weather news and dark background.
 * onCreate registers an unlock broadcast receiver and the EventBus subscriber. onCreateView binds
 * the views, and initViews loads each toggle from stored preferences before attaching its
 * listener. Each listener writes the preference back and starts or stops the matching
 * notification, job or service. The suppressChanges and programmaticChange flags keep listeners
 * from acting on setChecked calls the code itself makes. The host must call setUp to wire the
 * drawer and toolbar, and setResultListener before the lock-screen toggle is used; the language
 * row chains country detection into a picker and an app restart.
 */
package com.weather.forecast.radar.today.fragments;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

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
import android.support.v4.app.FragmentTransaction;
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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
import com.weather.forecast.radar.today.request.UrlBuilder;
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
import org.greenrobot.eventbus.Subscribe;

/**
 * Registers itself as the click listener for every drawer row, and as a ResultListener so the host
 * can push lock-screen state back through onResult.
 */
public class NavigationDrawerFragment extends WeatherBaseFragment
        implements View.OnClickListener, ResultListener {

    /**
     * Static and written only by setUp; closeDrawer, selectPosition and the location row read
     * them, so a later setUp call replaces them for every instance.
     */
    public static DrawerLayout drawerLayout;
    public static View drawerAnchorView;
    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private static ActionBarDrawerToggle drawerToggle;
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;
    /**
     * Defaults to 1, the index the home row passes to selectPosition; it is saved in
     * onSaveInstanceState and restored in onCreate.
     */
    private int selectedPosition = 1;
    /**
     * Set in onAttach and cleared in onDetach, so selectPosition checks it for null before
     * forwarding.
     */
    private NavigationDrawerCallbacks callbacks;
    /**
     * Loaded in onCreate and set true by the first drawer open in setUp, which also persists it
     * under the same key.
     */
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
     * Sets the flag first, when the toggle is about to change, so the lock-screen listener treats the
     * following setChecked as programmatic. The flag is cleared when that listener next fires, or at
     * the end of onResume().
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        // The flag is set only when the lock toggle differs from the stored value, because
        // setChecked fires the listener only on a real change. For example, toggle on and stored
        // off gives true; setChecked(false) fires the listener, which clears the flag and returns.
        // If the values are equal no listener fires and the flag stays false. The daily toggle is
        // set without the flag, so on a change its listener runs and writes back the same stored
        // value.
        @Override
        public void onReceive(Context context, Intent intent) {
            programmaticChange = lockScreenToggle.isChecked() != PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity());
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        }
    };
    @BindView(R.id.ll_auto_start_manager)
    LinearLayout llAutoStartManager;
    /**
     * Hidden in initViews, shown by showAutoStartManager and hidden again by hideAutoStartManager
     * only when no background feature is enabled.
     */
    @BindView(R.id.rl_auto_start_manager)
    RelativeLayout rlAutoStartManager;
    /**
     * Cast from getActivity() in onCreate, so the host must be a MainActivity or onCreate throws
     * ClassCastException.
     */
    private MainActivity hostActivity;
    private ToggleButton lockScreenToggle;
    private ToggleButton ongoingNotificationToggle;
    private ToggleButton weatherNewsToggle;
    private ToggleButton darkBackgroundToggle;
    private ToggleButton dailyNotificationToggle;
    /**
     * Set only through setResultListener. Both lock-screen paths that call it use it without a
     * null check, so it must be set before the user can flip that toggle.
     */
    private ResultListener callback;
    private LinearLayout rateLayout;
    private View fullVersionView;
    private String lastSettingsSource;
    /**
     * Created in onCreate and used by initViews and the two notification listeners, so onCreate
     * must run before the view is built.
     */
    private NotificationChecker notificationChecker;

    public NavigationDrawerFragment() {
    }

    public void setResultListener(ResultListener callback) {
        this.callback = callback;
    }

    @Override
    public void onResume() {
        super.onResume();

        // programmaticChange is read only by the lock-screen listener. The daily and news
        // listeners run normally if these calls change their toggles, and the ongoing listener is
        // held back only by suppressChanges during its first second.
        programmaticChange = true;

        dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));

        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));

        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));

        weatherNewsToggle.setChecked(WeatherNewsHelper.isWeatherNewsEnabled(getContext()));

        darkBackgroundToggle.setChecked(SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false));

        // Needed because the lock listener clears the flag only when it fires, which it does not
        // when the stored value already matches the toggle.
        programmaticChange = false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        notificationChecker = new NotificationChecker(getContext());

        // Read from the default SharedPreferences, the same store onDrawerOpened writes to.
        drawerLearned = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned", false);

        // Restores the drawer position saved by onSaveInstanceState, so a recreated fragment
        // reports the same selection.
        if (bundle != null) {
            selectedPosition = bundle.getInt("selected_navigation_drawer_position");
        }
        // The activity is kept so onDestroy() unregisters the receiver from the same context it was
        // registered on.
        hostActivity = (MainActivity) getActivity();
        hostActivity.registerReceiver(unlockReceiver, new IntentFilter("com.weather.forecast.radar.today.live.forecast.weather" + ".unlock")
        );
        // Enables the options menu so onOptionsItemSelected is called and can hand items to
        // drawerToggle.
        setHasOptionsMenu(true);
        // Paired with the unregister call in onDestroy(). Registration happens before the view exists, so
        // subscribers must cope with unbound views.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Uses the activity kept in onCreate, the same context the receiver was registered on.
        hostActivity.unregisterReceiver(unlockReceiver);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread. The toggle is re-read from WeatherNewsHelper; if that changes it,
     * onWeatherNewsToggled finds the requested and stored states equal and does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event == Event.WEATHER_NEWS_STATUS_CHANGED) {
            // The toggle is null until initViews runs, because the subscriber is registered in
            // onCreate, before any view exists.
            if (weatherNewsToggle != null)
                weatherNewsToggle.setChecked(WeatherNewsHelper.isWeatherNewsEnabled(getContext()));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife binds before initViews runs because initViews uses the bound
        // rlAutoStartManager.
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        setHasOptionsMenu(true);

        initViews();

        // Registers this fragment as the host's lock-state listener, relying on hostActivity set
        // in onCreate.
        hostActivity.setLockStateListener(this);

        return rootView;
    }

    @SuppressLint("ObsoleteSdkInt")
    public void initViews() {
        TextView tvVersion = rootView.findViewById(R.id.tv_version);

        // If the package lookup fails the version text is left as the layout defines it.
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String version = pInfo.versionName;
            tvVersion.setText(getResources().getString(R.string.app_version) + " " + version);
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

        // Starts hidden; showAutoStartManager makes it visible later.
        rlAutoStartManager.setVisibility(View.GONE);

        fullVersionView = rootView.findViewById(R.id.rl_get_full_version);
        lockScreenToggle = rootView.findViewById(R.id.tg_lock_screen);
        dailyNotificationToggle = rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = rootView.findViewById(R.id.tg_notifi_ongoing);
        weatherNewsToggle = rootView.findViewById(R.id.tg_daily_weather_news);
        darkBackgroundToggle = rootView.findViewById(R.id.tg_dark_background);

        // The radar row is hidden below API 21 (Lollipop).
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
        rootView.findViewById(R.id.iv_auto_start_description).setOnClickListener(this);

        if (notificationChecker.areNotificationsEnabled()) {
            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        } else {
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }
        // These setChecked calls come before the listeners are attached below, so they only load
        // stored state and trigger no scheduling or dialogs.
        dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));

        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));

        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));

        lockScreenToggle.setOnCheckedChangeListener(this::onLockScreenToggled);

        dailyNotificationToggle.setOnCheckedChangeListener(this::onDailyNotificationToggled);

        ongoingNotificationToggle.setOnCheckedChangeListener(this::onOngoingNotificationToggled);

        weatherNewsToggle.setOnCheckedChangeListener(this::onWeatherNewsToggled);

        darkBackgroundToggle.setOnCheckedChangeListener(this::onDarkBackgroundToggled);

        hideFullVersionButton();

        // The Handler is created on the thread running initViews, the main thread during
        // onCreateView. For 1000 ms the ongoing-notification listener ignores every change,
        // including the one onResume makes.
        new Handler().postDelayed(this::stopSuppressingChanges, 1000);

    }

    /**
     * Hides the full version entry when the build flag is set.
     */
    public void hideFullVersionButton() {
        // Checked once per initViews call; the view stays visible unless the flag is set.
        if (BuildFlags.isTestMode) {
            fullVersionView.setVisibility(View.GONE);
        }
    }

    /**
     * programmaticChange is a one-shot flag: the first listener call after it is set clears it and
     * does nothing else.
     */
    private void onLockScreenToggled(CompoundButton compoundButton, boolean isChecked) {
        if (programmaticChange) {
            programmaticChange = false;
            return;
        }

        // Unchecking does not save anything yet; the confirm dialog decides whether the preference
        // becomes false or the toggle is restored.
        if (!isChecked) {
            showLockScreenDisableDialog();
        } else {
            // Lock screen is saved as enabled only when overlay permission is already held.
            // Otherwise the preference stays unchanged, and the next programmatic setChecked is
            // swallowed while the permission screen is open.
            if (WeatherUtils.hasOverlayPermission(getActivity())) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                callback.onResult(true, "LOCK_SETTINGS");
                onLockScreenEnabled();
            } else {
                programmaticChange = true;
                WeatherUtils.requestOverlayPermission(getActivity());
            }
        }
        ((MainActivity) getContext()).updateAutoStartWarning();
    }

    /**
     * If system notifications are off, only a toast is shown: the preference and schedule stay as
     * they were, even though the toggle may now show another state.
     */
    private void onDailyNotificationToggled(CompoundButton buttonView, boolean isChecked) {
        if (notificationChecker.areNotificationsEnabled()) {
            if (isChecked) {
                // Scheduling happens before the preference write, so the string "true" is stored
                // only after the alarm has been set up.
                NotificationHelper.scheduleDailyNotifications(getContext());
                // Stored as the strings "true"/"false", because onResume() and unlockReceiver read this
                // key with parseBoolean.
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", getActivity());
            } else {
                NotificationHelper.cancelDailyNotifications(getContext());
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", getActivity());
            }
            ((MainActivity) getContext()).updateAutoStartWarning();
        } else
            Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
    }

    /**
     * Also guarded by suppressChanges, so during the first 1000 ms after initViews the stored
     * state loaded by initViews and onResume starts no notification.
     */
    private void onOngoingNotificationToggled(CompoundButton buttonView, boolean isChecked) {
        // Ignore initialization
        if (suppressChanges)
            return;

        if (notificationChecker.areNotificationsEnabled()) {
            if (isChecked) {
                // The job is scheduled only when WeatherUtils reports the ongoing notification as
                // not yet enabled. The notification itself is started on every check.
                if (!WeatherUtils.isOngoingNotificationEnabled(getContext())) {
                    OngoingNotificationJob.schedule();
                }
                NotificationHelper.startOngoingNotification(getContext());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
            } else {
                NotificationHelper.stopOngoingNotification(getContext());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
            }
            ((MainActivity) getContext()).updateAutoStartWarning();
        } else
            Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
    }

    /**
     * Enabling stores the flag only if news was off, then asks the host to check the permission
     * news needs. Disabling does nothing if news is already off.
     */
    private void onWeatherNewsToggled(CompoundButton compoundButton, boolean enableNews) {
        if (enableNews) {
            if (!WeatherNewsHelper.isWeatherNewsEnabled(getContext())) {
                WeatherNewsHelper.setWeatherNewsEnabled(getContext(), true);
                ((MainActivity) getContext()).checkNewsPermission(false);
            }
        } else {
            if (WeatherNewsHelper.isWeatherNewsEnabled(getContext())) {
                // When the host's openAppSettings flag is set, news is turned off without a dialog
                // and the flag is reset. The setChecked(false) finds the toggle already unchecked,
                // so the listener does not fire again.
                if (((MainActivity) getContext()).openAppSettings) {
                    WeatherNewsHelper.setWeatherNewsEnabled(getContext(), false);
                    weatherNewsToggle.setChecked(false);
                    ((MainActivity) getContext()).openAppSettings = false;
                } else {
                    showNewsDisableDialog();
                }
            }
        }
    }

    /**
     * Both branches post the same DARK_BACKGROUND_ENABLE event, so subscribers must read
     * KEY_DARK_BACKGROUND_ENABLE to learn the new value; widgets are refreshed either way.
     */
    private void onDarkBackgroundToggled(CompoundButton compoundButton, boolean enableDarkBackground) {
        if (enableDarkBackground) {
            SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", true);
            org.greenrobot.eventbus.EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
        } else {
            SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
            org.greenrobot.eventbus.EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
        }
        WeatherUtils.refreshWidgets(getContext());
    }

    /**
     * Posted once by initViews 1000 ms after the view is built, and never set back to true.
     */
    private void stopSuppressingChanges() {
        suppressChanges = false;
    }

    public void showAutoStartManager() {
        if (rlAutoStartManager != null)
            rlAutoStartManager.setVisibility(View.VISIBLE);
    }

    public void hideAutoStartManager() {
        // Returns early if any of the four background features is on, so the auto-start row is
        // hidden only when all of them are off.
        if (WeatherUtils.isOngoingNotificationEnabled(getContext())
                || WeatherUtils.isLockScreenEnabled(getContext())
                || WeatherUtils.isDailyNotificationEnabled(getContext())
                || WeatherUtils.isWeatherNewsEnabled(getContext())) {
            DebugLog.loge("RETURN when has at less one background running function have enabled");
            return;
        }

        if (rlAutoStartManager != null)
            rlAutoStartManager.setVisibility(View.GONE);
    }

    /**
     * isRate true hides the rate row, false shows it; before initViews runs, rateLayout is null
     * and nothing happens.
     */
    public void updateRateButton(boolean isRate) {
        if (rateLayout != null)
            if (isRate) {
                rateLayout.setVisibility(View.GONE);
            } else {
                rateLayout.setVisibility(View.VISIBLE);
            }
    }

    public void showNewsDisableDialog() {
        // The toggle is checked again before the dialog, so "keep" needs no action. This
        // setChecked(true) reaches onWeatherNewsToggled, which finds news still enabled and does
        // nothing.
        weatherNewsToggle.setChecked(true);
        new MaterialDialog.Builder(getContext()).title(R.string.lbl_daily_weather_news)
                .content(R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(R.string.txt_turn_off).onNegative(this::onNewsDisableConfirmed).positiveText(R.string.txt_keep).build().show();

    }

    /**
     * Stores false before unchecking, so the listener triggered by setChecked(false) finds news
     * already disabled and skips the dialog.
     */
    private void onNewsDisableConfirmed(MaterialDialog dialog, DialogAction which) {
        WeatherNewsHelper.setWeatherNewsEnabled(getContext(), false);
        weatherNewsToggle.setChecked(false);
    }

    private void onLockScreenEnabled() {
        // Runs only after KEY_LOCK_SCREEN has been saved as true and the callback has been told.
        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();

        BaseApplication.startCheckScreenService(context);
    }

    private void showLockScreenDisableDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getContext().getString(R.string.txt_turn_off), this::onLockScreenDisableConfirmed);
        builder.setNegativeButton(getContext().getString(R.string.txt_keep), this::onLockScreenDisableCancelled);
        // Not cancelable, so one of the two buttons always runs and the toggle and preference are
        // brought back in step.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Stops the screen-state service, saves false and notifies the callback, which leads to
     * onResult setting the toggle to false.
     */
    private void onLockScreenDisableConfirmed(DialogInterface dialogInterface, int i) {
        getActivity().stopService(new Intent(getActivity(), CheckScreenStateService.class));
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
        callback.onResult(false, "LOCK_SETTINGS");
        ((MainActivity) getContext()).updateAutoStartWarning();
    }

    private void onLockScreenDisableCancelled(DialogInterface dialogInterface, int i) {
        // The flag is set first, so the listener swallows this setChecked(true) instead of
        // repeating the overlay check and the service start.
        programmaticChange = true;
        lockScreenToggle.setChecked(true);
    }

    /**
     * Returns true so any radio choice is accepted; the choice is read later through
     * getSelectedIndex in onPositive.
     */
    private static boolean allowSelection(MaterialDialog dialog, View view, int i, CharSequence text) {
        return true;
    }

    /**
     * Any fragment already tagged "dialog" is removed in the same transaction, so only one
     * unit-settings dialog is shown. The dialog is shown from a Handler 500 ms after the drawer is
     * told to close.
     */
    private void showUnitSettingsDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        android.support.v4.app.Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        int delay = 500;

        new Handler().postDelayed(() -> NavigationDrawerFragment.showDialogFragment(ft), delay);
    }

    private static void showDialogFragment(FragmentTransaction ft) {
        UnitSettingsDialogFragment.newInstance().show(ft, "dialog");
    }

    /**
     * Displays the supported languages and applies the selected one.
     */
    private void showLanguageDialog(final String countryCode) {
        // Each key is a language code, or a language and region joined by "-". For example,
        // "pt-BR" splits into Locale("pt", "BR") and "fr" into Locale("fr").
        String[] languageKeys = getContext().getResources().getStringArray(R.array.key_language_support);

        List<String> languageNames = new ArrayList<>();

        // Language key of the detected country
        String countryLangKey = WeatherUtils.getLanguageKeyByCountry(getContext(), countryCode);

        boolean countryInList = false;

        String autoText = getContext().getString(R.string.lbl_auto);
        // Stays as the raw auto label when the stored language matches no key, so "Auto" is
        // preselected.
        String usedLanguageValue = autoText;

        for (String languageKey : languageKeys) {

            String[] splitLanguageKey = languageKey.split("-");
            Locale locale;
            if (splitLanguageKey.length > 1)
                locale = new Locale(splitLanguageKey[0], splitLanguageKey[1]);
            else
                locale = new Locale(languageKey);

            // The current language is matched before the "en" skip, so English can still be found
            // as the current choice.
            if (languageKey.equalsIgnoreCase(LocaleWrapper.getLanguage(getContext()))) {
                usedLanguageValue = locale.getDisplayName(locale);
            }

            // don't put language "en" in list, because we will always
            // add it to top position of list
            if (languageKey.equalsIgnoreCase("en"))
                continue;

            // Only non-English keys reach this point, so countryInList is true only for a
            // non-English country language present in the array.
            if (languageKey.equalsIgnoreCase(countryLangKey)) {
                countryInList = true;
            }

            // Each name is written in its own language, for example a German key shows "Deutsch",
            // so the list reads the same in any app locale.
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
        // The final order is Auto, English, then the detected country's language if any, then the
        // sorted rest; the country language also stays in the sorted part.
        englishName = WeatherUtils.capitalize(englishName);
        languageNames.add(0, englishName);


        // add auto to top of list
        autoText = getContext().getString(R.string.lbl_auto);
        autoText = WeatherUtils.capitalize(autoText);
        languageNames.add(0, autoText);

        int index = 0;

        // equalsIgnoreCase lets the uncapitalized usedLanguageValue match the capitalized list
        // entry. If nothing matches, index stays 0, the Auto entry.
        for (int i = 0; i < languageNames.size(); i++) {

            String languageName = languageNames.get(i);

            if (languageName.equalsIgnoreCase(usedLanguageValue)) {
                index = i;
                break;
            }
        }


        // A copy of index that the onPositive lambda can capture.
        int finalIndex = index;

        LocaleWrapper.getLanguage(getContext());

        new MaterialDialog.Builder(getContext()).title(R.string.lbl_select_language).items(languageNames)
                .itemsCallbackSingleChoice(index, NavigationDrawerFragment::allowSelection).positiveText(R.string.Done)
                .onPositive((MaterialDialog dialog, DialogAction which) -> {
                    // Picking the preselected entry changes nothing. Index 0 stores "auto". Any
                    // other name is mapped back to its key by comparing display names; if no key
                    // matches, nothing is stored and no restart happens.
                    if (dialog.getSelectedIndex() != finalIndex) {
                        if (dialog.getSelectedIndex() == 0) {
                            LocaleWrapper.setLanguage(getContext(), "auto");
                            restartAppDialog();
                        } else {
                            // English at index 1 maps back only if "en" is among languageKeys,
                            // because the loop searches that array.
                            String languageName = languageNames.get(dialog.getSelectedIndex());
                            for (String aLanguageKey : languageKeys) {
                                String[] splitLanguageKey = aLanguageKey.split("-");
                                Locale locale;
                                if (splitLanguageKey.length > 1)
                                    locale = new Locale(splitLanguageKey[0], splitLanguageKey[1]);
                                else
                                    locale = new Locale(aLanguageKey);

                                if (languageName.equalsIgnoreCase(locale.getDisplayName(locale))) {
                                    LocaleWrapper.setLanguage(getContext(), aLanguageKey);

                                    restartAppDialog();

                                    break;
                                }
                            }
                        }
                    }
                }).show();
    }

    private void restartAppDialog() {
        // Non-cancelable and not closable by touch, so the user cannot dismiss it before
        // restartApp runs 3000 ms later.
        MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .content(R.string.msg_restart_to_change_config).cancelable(false).canceledOnTouchOutside(false).show();
        int delay = 3000;

        new Handler().postDelayed(() -> restartApp(dialog), delay);
    }

    private void restartApp(MaterialDialog dialog) {
        dialog.dismiss();

        // Rebuilds the ongoing notification and widgets after the language change, then starts
        // MainActivity with NEW_TASK and CLEAR_TASK so the existing task is cleared and the
        // activity is created fresh.
        if (ongoingNotificationToggle.isChecked()) {
            NotificationHelper.startOngoingNotification(getContext());
        }
        WeatherUtils.refreshWidgets(getContext());
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getContext().startActivity(intent);
    }

    @SuppressLint("CheckResult")
    void detectCountryAndShowLanguages() {
        // concat subscribes to the IP source only if the SIM source completes without a non-empty
        // code, because first stops at the first item that passes the filter. If neither yields
        // one, "US" is used. Both lookups run on the io scheduler and the dialog opens on the main
        // thread.
        Observable.concat(countryBySim(), countryByIp())
                .filter(NavigationDrawerFragment::isNotEmpty)
                .first("US")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onCountryDetected, this::onCountryError);
    }

    private static boolean isNotEmpty(String s) throws Exception {
        return !TextUtils.isEmpty(s);
    }

    private void onCountryDetected(String countryCode) throws Exception {
        showLanguageDialog(countryCode);
    }

    /**
     * Any error in the chain still opens the language dialog, using "US" as the country.
     */
    private void onCountryError(Throwable throwable) throws Exception {
        showLanguageDialog("US");
    }

    public Observable<String> countryByIp() {
        return Observable.create((ObservableOnSubscribe<String>) this::fetchCountryByIp);
    }

    /**
     * The labeled block lets each path jump straight to onComplete. A cached code is emitted as
     * stored, without lowercasing. A failure reading the cache emits "" and skips the network.
     */
    private void fetchCountryByIp(ObservableEmitter emitter) throws Exception {
        fetch:
        {
            try {
                String fetchedCountry = SharedPreference.getString(getContext(), "KEY_COUNTRY_CODE_BY_IP", "");
                if (!fetchedCountry.isEmpty()) {
                    emitter.onNext(fetchedCountry);
                    break fetch;
                }
            } catch (Exception e) {
                emitter.onNext("");
                break fetch;
            }

            try {
                HttpFetcher myFetcher = new HttpFetcher();
                // A non-empty response is cached for later calls. A null response makes
                // toLowerCase throw, which the catch absorbs, so nothing is emitted and the stream
                // only completes.
                String countryCode = myFetcher.fetchUrl(UrlBuilder.serverUrl("http://gsp1.apple.com/pep/gcc"));
                if (countryCode != null && !countryCode.isEmpty()) {
                    SharedPreference.setString(getContext(), "KEY_COUNTRY_CODE_BY_IP", countryCode);
                }
                emitter.onNext(countryCode.toLowerCase());
            } catch (Exception e) {
                // nothing is emitted when the lookup fails
            }
        }
        emitter.onComplete();
    }

    private Observable<String> countryBySim() {
        return Observable.create((ObservableOnSubscribe<String>) this::fetchCountryBySim);
    }

    /**
     * Prefers the SIM country and accepts only two-letter codes. On CDMA phones the network
     * country is skipped. Any exception emits "", which the filter drops, and the source always
     * completes.
     */
    private void fetchCountryBySim(ObservableEmitter emitter) throws Exception {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String tmpCountryCode = telephonyManager.getSimCountryIso();
            if (tmpCountryCode != null && tmpCountryCode.length() == 2) {
                emitter.onNext(tmpCountryCode.toLowerCase(Locale.US));
            } else {
                if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                    tmpCountryCode = telephonyManager.getNetworkCountryIso();
                    if (tmpCountryCode != null && tmpCountryCode.length() == 2) {
                        emitter.onNext(tmpCountryCode.toLowerCase(Locale.US));
                    }
                }
            }
        } catch (Exception e) {
            emitter.onNext("");
        }
        emitter.onComplete();
    }


    /**
     * Does nothing until setUp has set drawerLayout.
     */
    private void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerAnchorView);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The drawer is locked closed before position 0 is selected; selectPosition closes the
            // drawer once more.
            case R.id.llLocation: {
                closeDrawer();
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
                AppLinks.shareApp(getActivity());
                break;

            case R.id.ll_report_problem:
                closeDrawer();
                AppLinks.sendFeedbackEmail(getContext());
                break;

            case R.id.llRate:
                closeDrawer();
                WeatherUtils.rateApp(getContext());
                break;

            case R.id.llMoreApp:
                closeDrawer();
                AppLinks.openMoreAppsAfterFetch(getContext());
                break;
            case R.id.ll_get_full_version:
                closeDrawer();
                AppLinks.openProVersion(getContext());
                break;
            case R.id.llWeatherRadar:
                closeDrawer();
                if (getContext() instanceof MainActivity)
                    ((MainActivity) getContext()).openRadar();
                break;
            case R.id.ll_weather_widgets:
                closeDrawer();
                startActivity(new Intent(getContext(), AppWidgetsGuideActivity.class));
                break;
            case R.id.ll_unit_settings:
                closeDrawer();
                showUnitSettingsDialog();
                break;
            case R.id.ll_languages_settings:
                closeDrawer();
                detectCountryAndShowLanguages();
                break;
            // The only row that leaves the drawer open; it just explains auto-start in a dialog.
            case R.id.iv_auto_start_description:
                showAutoStartDialog();
                break;
        }
    }

    private void showAutoStartDialog() {
        new MaterialDialog.Builder(getContext()).content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.lbl_ok_got_it).build().show();
    }

    /**
     * The host calls this with the drawer fragment's container id. It overwrites the static drawer
     * references and drawerToggle shared by all instances, and onOptionsItemSelected relies on it
     * having run.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        NavigationDrawerFragment.drawerAnchorView = getActivity().findViewById(fragmentId);
        NavigationDrawerFragment.drawerLayout = drawerLayout;

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        drawerToggle = new ActionBarDrawerToggle(
                getActivity(),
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
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Either callback can fire after the fragment is detached, when getActivity()
                // would be null, so both return early.
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }

                // Persists the learned flag only on the first open, so later opens skip the
                // preference write.
                if (!drawerLearned) {
                    drawerLearned = true;
                    PreferenceManager.getDefaultSharedPreferences(NavigationDrawerFragment.this.getActivity()).edit().putBoolean("navigation_drawer_learned", true).apply();
                }
                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }
        };

        // Configure the toggle from the drawer layout's message queue.
        NavigationDrawerFragment.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Runs after the drawer layout processes its queued work; the indicator is turned
                // off and syncState then matches the icon to the current open or closed state.
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement NavigationDrawerCallbacks; otherwise attaching fails with a
        // ClassCastException that names the required interface.
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items the toggle handles are consumed; the rest go to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Records the position even when no callback is attached; the drawer is closed only when
     * closeDrawer is true and setUp has run.
     */
    public void selectPosition(int position, boolean closeDrawer) {
        selectedPosition = position;
        if (NavigationDrawerFragment.drawerLayout != null && closeDrawer) {
            NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerAnchorView);
        }
        if (callbacks != null) {
            callbacks.onDrawerItemSelected(selectedPosition);
        }
    }


    @Override
    public void onResult(boolean isLock, String from) {
        programmaticChange = true;
        lockScreenToggle.setChecked(isLock);
        programmaticChange = false;
        lastSettingsSource = from;
    }

    /**
     * Sets the lock toggle from the stored state, the flag keeping the toggle's listener from acting on it.
     */
    public void refreshLockScreenToggle() {
        programmaticChange = true;
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        programmaticChange = false;
    }

    @Override
    public void onStartEvent() {
        super.onStartEvent();
    }

    @Override
    public void onRefreshEvent() {
        super.onRefreshEvent();
    }

    @Override
    public void onPauseEvent() {
        super.onPauseEvent();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings; showAutoStartManager and hideAutoStartManager check
        // the bound row for null.
        unbinder.unbind();
    }

    @OnClick(R.id.ll_auto_start_manager)
    public void onViewClicked() {
        // getContext() must return a MainActivity here. requireNonNull throws if it is null.
        AutoStartUtils.showAutoStartSettings(getContext(), ((MainActivity) Objects.requireNonNull(getContext())).autoStartDialogCallback);
    }

    /**
     * Implemented by the host activity, as onAttach requires. onClick sends 0 for the location row
     * and 1 for home.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onDrawerItemSelected(int position);
    }
}
