/*
 * Runs the app's navigation drawer: it builds the menu rows, passes row clicks to a
 * NavigationListener as NavigationEvent values, and holds switches for lock screen, daily
 * notification, ongoing notification, daily news and dark background, each mirrored to stored
 * preferences. onCreate reads the arguments, onCreateView inflates and binds the layout, runs
 * initViews to set the switches and attach their listeners, and registers unlockReceiver; onResume
 * syncs the switches from preferences again, and onDestroy unregisters the receiver. The
 * lock-screen switch, unlockReceiver, confirmLockScreenOff and onActivityResult share the
 * suppressLockToggle flag so that a state change made by code is not treated as a user tap. The
 * language row finds a country code from the SIM, the network or an HTTP lookup off the main
 * thread, then shows a language list and restarts MainActivity after a change.
 */
package com.weather.forecast.radar.today.fragments;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.radar.today.BaseApplication;
import com.weather.forecast.radar.today.BuildFlags;
import com.weather.forecast.radar.today.MainActivity;
import com.weather.forecast.radar.today.database.PreferenceHelper;
import com.weather.forecast.radar.today.helpers.AppLinks;
import com.weather.forecast.radar.today.helpers.AutoStartUtils;
import com.weather.forecast.radar.today.helpers.LocaleWrapper;
import com.weather.forecast.radar.today.helpers.NavigationTypes.NavigationEvent;
import com.weather.forecast.radar.today.helpers.NotificationChecker;
import com.weather.forecast.radar.today.helpers.NotificationHelper;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.jobs.OngoingNotificationJob;
import com.weather.forecast.radar.today.models.Event;
import com.weather.forecast.radar.today.models.Settings;
import com.weather.forecast.radar.today.news.WeatherNewsHelper;
import com.weather.forecast.radar.today.request.HttpFetcher;
import com.weather.forecast.radar.today.request.UrlBuilder;
import com.weather.forecast.radar.today.service.CheckScreenStateService;
import com.weather.forecast.radar.today.widget_guide.AppWidgetsGuideActivity;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Implements View.OnClickListener so initViews can register this fragment on every menu row;
 * onClick then dispatches on the view id.
 */
public class NavigationMenuRadar extends WeatherBaseFragment implements View.OnClickListener {
    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;
    private View fullVersionView;
    @BindView(R.id.ll_auto_start_manager)
    LinearLayout llAutoStartManager;
    /**
     * Bound by ButterKnife and set to GONE in initViews.
     */
    @BindView(R.id.rl_auto_start_manager)
    RelativeLayout rlAutoStartManager;
    /**
     * May be null; notifyListener checks for that, so events sent before setListener is called are
     * dropped.
     */
    private NavigationListener listener;
    /**
     * Set to true just before code calls setChecked on toggleLockScreen with a different state.
     * The lock listener then uses up that one change, resets the flag and returns. CompoundButton
     * only calls the listener when the state actually changes, so the flag must be set only in
     * that case.
     */
    private boolean suppressLockToggle = false;
    private boolean hideRate = false;
    /**
     * Created in onCreate, before onCreateView, because initViews and the notification switch
     * listeners call it.
     */
    private NotificationChecker notificationChecker;
    private ToggleButton toggleLockScreen;
    private ToggleButton toggleDailyNotification;
    private ToggleButton toggleOngoingNotification;
    private ToggleButton toggleDailyNews;
    private ToggleButton toggleDarkBackground;
    /**
     * Kept so that showOverlayPermissionDialog does not open a second dialog while one is still
     * showing.
     */
    private MaterialDialog permissionDialog;
    /**
     * Registered in onCreateView after initViews has assigned the switches, since onReceive writes
     * to them.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Example: the switch is unchecked and the stored value is true, so the flag becomes
            // true; setChecked(true) then fires the lock listener, which clears the flag and
            // returns without opening a dialog. When the values match, the flag stays false and
            // setChecked changes nothing.
            suppressLockToggle = toggleLockScreen.isChecked() != PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);
            toggleLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
            // If this changes the state, the daily listener runs and, when notifications are
            // enabled, schedules or cancels again and stores the same value.
            toggleDailyNotification.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context)));
        }
    };
    /**
     * Assigned in onCreateView; initViews looks up every view through it, so initViews must run
     * after inflation.
     */
    private View rootView;

    /**
     * hideRate is stored under "hideRate" and read back in onCreate(Bundle); true hides the rate row.
     */
    public static NavigationMenuRadar newInstance(boolean hideRate) {

        Bundle args = new Bundle();
        args.putBoolean("hideRate", hideRate);
        NavigationMenuRadar fragment = new NavigationMenuRadar();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces any earlier listener; passing null stops events from being delivered.
     */
    public void setListener(NavigationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When getArguments() returns null, hideRate keeps its false default and the rate row stays visible.
        if (getArguments() != null)
            hideRate = getArguments().getBoolean("hideRate");
        notificationChecker = new NotificationChecker(getActivity());

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding must come before initViews, which uses the bound rlAutoStartManager field. The
        // receiver is registered last, once the switches it updates exist. A failed registration
        // is ignored.
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        initViews();
        try {
            getActivity().registerReceiver(unlockReceiver, new IntentFilter("com.weather.forecast.radar.today.live.forecast.weather.unlock"));
        } catch (Exception e) {
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume overwrites the switch states from stored values, so changes made on other
        // screens show up here. Dark background falls back to false when nothing is stored.
        toggleDailyNotification.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        toggleOngoingNotification.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        toggleLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        toggleDailyNews.setChecked(WeatherNewsHelper.isWeatherNewsEnabled(getActivity()));
        toggleDarkBackground.setChecked(SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false));
    }

    public void initViews() {
        // If the package info lookup fails, the label keeps its layout text.
        TextView tvVersion = (TextView) rootView.findViewById(R.id.tv_version);
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pInfo.versionName;
            tvVersion.setText(getResources().getString(R.string.app_version) + " " + version);
        } catch (Exception e) {

        }
        LinearLayout llNavigation = (LinearLayout) rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = (LinearLayout) rootView.findViewById(R.id.llHome);
        LinearLayout llShare = (LinearLayout) rootView.findViewById(R.id.llShare);
        LinearLayout llRate = (LinearLayout) rootView.findViewById(R.id.llRate);
        LinearLayout llMoreApp = (LinearLayout) rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = (LinearLayout) rootView.findViewById(R.id.llLocation);
        LinearLayout llGetFullVersion = (LinearLayout) rootView.findViewById(R.id.ll_get_full_version);
        LinearLayout llWeatherRadar = (LinearLayout) rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout llUnitSettings = (LinearLayout) rootView.findViewById(R.id.ll_unit_settings);
        LinearLayout llReportProblem = (LinearLayout) rootView.findViewById(R.id.ll_report_problem);
        LinearLayout llWeatherWidgets = (LinearLayout) rootView.findViewById(R.id.ll_weather_widgets);
        LinearLayout llLanguageSettings = (LinearLayout) rootView.findViewById(R.id.ll_languages_settings);
        View ivAutoStartDescription = rootView.findViewById(R.id.iv_auto_start_description);
        // The auto-start row is always hidden here, whatever the device.
        rlAutoStartManager.setVisibility(View.GONE);
        if (hideRate)
            llRate.setVisibility(View.GONE);

        fullVersionView = rootView.findViewById(R.id.rl_get_full_version);
        toggleLockScreen = (ToggleButton) rootView.findViewById(R.id.tg_lock_screen);
        toggleDailyNotification = rootView.findViewById(R.id.tg_alarm);
        toggleOngoingNotification = rootView.findViewById(R.id.tg_notifi_ongoing);
        toggleDailyNews = rootView.findViewById(R.id.tg_daily_weather_news);
        toggleDarkBackground = rootView.findViewById(R.id.tg_dark_background);

        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llRate.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llGetFullVersion.setOnClickListener(this);
        llWeatherRadar.setOnClickListener(this);
        llUnitSettings.setOnClickListener(this);
        llReportProblem.setOnClickListener(this);
        llWeatherWidgets.setOnClickListener(this);
        llLanguageSettings.setOnClickListener(this);
        ivAutoStartDescription.setOnClickListener(this);
        // The radar row and the dark-background row are hidden no matter what the settings are.
        llWeatherRadar.setVisibility(View.GONE);
        rootView.findViewById(R.id.rl_dark_background).setVisibility(View.GONE);

        // Reads a Settings object stored under KEY_SETTINGS through a Gson type token; a new
        // Settings is used when nothing is stored.
        Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", new TypeToken<Settings>() {
        }.getType(), getActivity());
        if (settings == null)
            settings = new Settings();
        // Boolean.parseBoolean returns true only for "true" (case ignored), so a missing or null
        // KEY_REMEMBER makes the Settings object the source of the switch states.
        boolean isRemember = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", getActivity()));
        // The listeners are attached only after this block, so these setChecked calls and the ones
        // below set the starting state without scheduling work or asking for permission. The
        // ongoing value set here is then overwritten by the next if/else.
        if (notificationChecker.areNotificationsEnabled()) {
            toggleDailyNotification.setClickable(true);
            toggleOngoingNotification.setChecked(true);
        } else {
            toggleDailyNotification.setClickable(false);
            toggleOngoingNotification.setChecked(false);
        }
        if (isRemember) {
            toggleDailyNotification.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
            toggleOngoingNotification.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
            toggleLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        } else {
            toggleDailyNotification.setChecked(settings.isDailyNotification);
            toggleOngoingNotification.setChecked(settings.isOngoingNotification);
            toggleLockScreen.setChecked(settings.isLockScreen);
        }
        toggleLockScreen.setOnCheckedChangeListener((compoundButton, checked) -> {
            // skip a change made by code rather than by the user
            if (suppressLockToggle) {
                suppressLockToggle = false;
                return;
            }
            // Turning on saves KEY_LOCK_SCREEN and starts the service only when overlay permission
            // is already held. Otherwise that work is done in the 1102 branch of onActivityResult(int, int,
            // Intent) once permission is granted, and the toggle stays checked meanwhile.
            if (!checked) {
                confirmLockScreenOff();
            } else {
                if (!WeatherUtils.hasOverlayPermission(getActivity())) {
                    WeatherUtils.requestOverlayPermission(getActivity());
                } else {
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                    startLockScreen();
                }
            }
        });
        // When notifications are disabled, only a toast is shown: nothing is scheduled or stored,
        // and the switch keeps its new state.
        toggleDailyNotification.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (notificationChecker.areNotificationsEnabled()) {
                if (checked) {
                    NotificationHelper.scheduleDailyNotifications(getActivity());
                    PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", getActivity());
                } else {
                    NotificationHelper.cancelDailyNotifications(getActivity());
                    PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", getActivity());
                }
            } else {
                Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }
        });
        toggleOngoingNotification.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (notificationChecker.areNotificationsEnabled()) {
                if (checked) {
                    // The job is scheduled only if it is not already scheduled, so toggling on
                    // more than once does not add more jobs; the notification is then started and
                    // the choice stored.
                    if (!WeatherUtils.isOngoingJobScheduled(getContext())){
                        OngoingNotificationJob.schedule();
                    }
                    NotificationHelper.startOngoingNotification(getActivity());
                    PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
                } else {
                    NotificationHelper.stopOngoingNotification(getActivity());
                    PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
                }
            } else {
                Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }
        });
        toggleDailyNews.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked) {
                // These enabled-state checks make the listener ignore the programmatic setChecked
                // calls in showDisableDailyNewsDialog and the sync in onResume().
                if (!WeatherNewsHelper.isWeatherNewsEnabled(getActivity())) {
                    // The enabled state is stored before the permission prompt, so news stays
                    // enabled even if overlay permission is refused or the dialog is cancelled.
                    WeatherNewsHelper.setWeatherNewsEnabled(getActivity(), true);
                    if (!RuntimePermissions.checkOverlayPermission(getActivity()))
                        showOverlayPermissionDialog();
                }
            } else {
                if (WeatherNewsHelper.isWeatherNewsEnabled(getActivity())) {
                    showDisableDailyNewsDialog();
                }
            }
        });

        // Both branches post the same event, so subscribers have to read
        // KEY_DARK_BACKGROUND_ENABLE themselves. The value is stored before posting so they read
        // the new value.
        toggleDarkBackground.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked) {
                SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", true);
                org.greenrobot.eventbus.EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
                WeatherUtils.refreshWidgets(getContext());
            } else {
                SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
                org.greenrobot.eventbus.EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
                WeatherUtils.refreshWidgets(getContext());
            }
        });


        hideFullVersionIfPurchased();
    }

    /**
     * Opens only while news is enabled and overlay permission is missing. The grant button starts
     * the permission request, and cancel just closes the dialog with news still enabled.
     */
    public void showOverlayPermissionDialog() {
        if (WeatherNewsHelper.isWeatherNewsEnabled(getActivity()) && !WeatherUtils.hasOverlayPermission(getActivity())) {
            if (permissionDialog != null && permissionDialog.isShowing()) {
                return;
            }
            permissionDialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.lbl_today_weather_news)
                    .content(R.string.lbl_description_today_weather_news_permission)
                    .negativeText(R.string.button_cancel)
                    .positiveText(R.string.lbl_grant)
                    .onPositive(((dialog, which) -> {
                        RuntimePermissions.requestOverlayPermission(getActivity());
                    }))
                    .build();
            permissionDialog.show();
        }
    }

    public void showDisableDailyNewsDialog() {
        // Puts the switch back on while the user decides. News is still enabled, so the listener
        // ignores this call.
        toggleDailyNews.setChecked(true);
        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_daily_weather_news)
                .content(R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(R.string.txt_turn_off)
                .onNegative((dialog, which) -> {
                    // The disabled state must be stored before unchecking; otherwise the listener
                    // would still see news as enabled and open this dialog again. Here the
                    // negative button turns news off, and the positive "keep" button only closes
                    // the dialog.
                    WeatherNewsHelper.setWeatherNewsEnabled(getActivity(), false);
                    toggleDailyNews.setChecked(false);
                })
                .positiveText(R.string.txt_keep)
                .build().show();
    }

    /**
     * Hides the full-version row only when BuildFlags.isTestMode is set; otherwise the row keeps
     * its layout visibility.
     */
    public void hideFullVersionIfPurchased() {
        if (BuildFlags.isTestMode) {
            fullVersionView.setVisibility(View.GONE);
        }
    }

    private void startLockScreen() {
        Toast.makeText(getActivity(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        BaseApplication.startCheckScreenService(context);
    }

    /**
     * The dialog cannot be cancelled, so the user has to choose. Turning off stops
     * CheckScreenStateService and stores false. Keeping sets the suppress flag before re-checking
     * the switch, because the user's uncheck is what opened this dialog and re-checking would
     * otherwise reopen it.
     */
    private void confirmLockScreenOff() {
        new MaterialDialog.Builder(getActivity())
                .cancelable(false)
                .content(R.string.txt_off_lock_screen)
                .positiveText(R.string.txt_turn_off)
                .onPositive((dialog, which) -> {
                    getActivity().stopService(new Intent(getActivity(), CheckScreenStateService.class));
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                })
                .negativeText(R.string.txt_keep)
                .onNegative((dialog, which) -> {
                    suppressLockToggle = true;
                    toggleLockScreen.setChecked(true);
                })
                .build().show();
    }

    /**
     * Rows that do not navigate, such as share or rate, pass null, so an implementation of
     * NavigationListener must accept a null event.
     */
    private void notifyListener(NavigationEvent event) {
        if (listener != null) {
            listener.onNavigationEvent(event);
        }
    }

    /**
     * Removes any fragment already tagged "dialog" and adds the transaction to the back stack.
     * DialogFragment.show(ft, tag) then adds the dialog to this same transaction and commits it,
     * 500 ms later, from a Handler on the current thread.
     */
    private void showUnitSettings() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        android.support.v4.app.Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack("dialog");

        new Handler().postDelayed(() -> {
            UnitSettingsDialogFragment.newInstance().show(ft, "dialog");
        }, 500);
    }

    /**
     * Each supported key is either a language ("fr") or language-country ("pt-BR") and becomes a
     * Locale named in its own language. The label of the current language becomes
     * selectedLanguage, which is "Auto" when nothing matches. English is left out of the sorted
     * part.
     */
    private void showLanguageDialog(String country) {
        final String[] languageKeys = getContext().getResources().getStringArray(R.array.key_language_support);

        List<String> languages = new ArrayList<>();
        String selectedLanguage = getContext().getString(R.string.lbl_auto);
        String countryLangKey = WeatherUtils.getLanguageKeyByCountry(getContext(), country);
        boolean isLanguageLocalized = false;
        for (String languageKey : languageKeys) {
            String[] langCountry = languageKey.split("-");
            Locale locale;
            if (langCountry.length > 1) {
                locale = new Locale(langCountry[0], langCountry[1]);
            } else {
                locale = new Locale(languageKey);
            }
            if (languageKey.equalsIgnoreCase(LocaleWrapper.getLanguage(getContext()))) {
                selectedLanguage = locale.getDisplayName(locale);
            }

            if (!languageKey.equalsIgnoreCase("en")) {
                if (languageKey.equalsIgnoreCase(countryLangKey)) {
                    isLanguageLocalized = true;
                }
                languages.add(WeatherUtils.capitalize(locale.getDisplayName(locale)));
            }
        }


        // Final order: Auto, English, then the country's language if it is supported and not
        // English, then the sorted rest. Example: keys {en, de, fr} with country key de give
        // sorted [Deutsch, Français], then [Deutsch, Deutsch, Français], then English and Auto are
        // put in front, so Deutsch appears both in third place and in the sorted part.
        Collections.sort(languages);

        if ((!countryLangKey.equalsIgnoreCase("en")) && isLanguageLocalized) {
            languages.add(0, WeatherUtils.capitalize(new Locale(countryLangKey).getDisplayName(new Locale(countryLangKey))));
        }
        languages.add(0, WeatherUtils.capitalize(new Locale("en").getDisplayName(new Locale("en"))));
        languages.add(0, WeatherUtils.capitalize(getContext().getString(R.string.lbl_auto)));

        // Matching ignores case because list entries are capitalized and selectedLanguage is not.
        // With no match, the index stays 0, which is Auto.
        int selectedIndex = 0;
        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).equalsIgnoreCase(selectedLanguage)) {
                selectedIndex = i;
                break;
            }
        }
        LocaleWrapper.getLanguage(getContext());

        final List<String> finalLanguages = languages;
        final int finalSelectedIndex = selectedIndex;
        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_select_language)
                .items(languages)
                .itemsCallbackSingleChoice(selectedIndex, (dialog, itemView, which, text) -> true)
                .positiveText(R.string.Done)
                .onPositive((dialog, which) -> {
                    // If the choice did not change, nothing happens. Index 0 stores "auto". Any
                    // other label is mapped back to its key by comparing it with each key's
                    // uncapitalized display name while ignoring case. If no key matches, nothing
                    // is stored and no restart occurs.
                    if (dialog.getSelectedIndex() != finalSelectedIndex) {
                        if (dialog.getSelectedIndex() == 0) {
                            LocaleWrapper.setLanguage(getContext(), "auto");
                            showRestartPrompt();
                            return;
                        }
                        String language = finalLanguages.get(dialog.getSelectedIndex());

                        for (String languageKey : languageKeys
                                ) {
                            String[] langCountry = languageKey.split("-");
                            Locale locale;
                            if (langCountry.length > 1) {
                                locale = new Locale(langCountry[0], langCountry[1]);
                            } else {
                                locale = new Locale(languageKey);
                            }
                            if (language.equalsIgnoreCase(locale.getDisplayName(locale))) {
                                LocaleWrapper.setLanguage(getContext(), languageKey);
                                showRestartPrompt();
                                return;
                            }
                        }
                    }
                }).show();


    }

    /**
     * Shows a message that cannot be dismissed. After 3000 ms it closes the message, restarts the
     * ongoing notification if its switch is on, refreshes widgets, and relaunches MainActivity
     * with NEW_TASK and CLEAR_TASK, which replaces the current task so the screens are rebuilt.
     */
    private void showRestartPrompt() {
        final MaterialDialog restartDialog = new MaterialDialog.Builder(getContext())
                .content(R.string.msg_restart_to_change_config)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();

        new Handler().postDelayed(() -> {
            restartDialog.dismiss();
            if (toggleOngoingNotification.isChecked()) {
                NotificationHelper.startOngoingNotification(getContext());
            }
            WeatherUtils.refreshWidgets(getContext());
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getContext().startActivity(intent);
        }, 3000);
    }

    /**
     * concat subscribes to the IP source only after the SIM source completes, and first() stops at
     * the first non-empty code. So the HTTP lookup runs only when SIM and network give nothing.
     * Work runs on the io scheduler and the dialog opens on the main thread; an error falls back
     * to "US".
     */
    @SuppressLint("CheckResult")
    void detectCountryAndShowLanguages() {
        // first non-empty country code from SIM/network, then IP lookup; "US" if none
        Observable.concat(simCountryObservable(), ipCountryObservable()).filter(s -> !TextUtils.isEmpty(s)).first("US").subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s -> showLanguageDialog(s), throwable -> showLanguageDialog("US"));
    }

    /**
     * A code cached under KEY_COUNTRY_CODE_BY_IP is emitted as stored, while a newly fetched one
     * is lowercased before it is emitted. If the fetch throws, nothing is emitted and the source
     * completes, so first() falls back to "US". The outer catch emits "", which the filter drops.
     */
    public Observable<String> ipCountryObservable() {
        return Observable.create((ObservableOnSubscribe<String>) emitter -> {
            String countryCode_ip;
            try {
                countryCode_ip = SharedPreference.getString(getContext(), "KEY_COUNTRY_CODE_BY_IP", "");

                if (!countryCode_ip.isEmpty()) {
                    emitter.onNext(countryCode_ip);
                } else {
                    try {
                        HttpFetcher httpFetcher = new HttpFetcher();
                        String iso3166CountryCode = httpFetcher.fetchUrl(UrlBuilder.serverUrl("http://gsp1.apple.com/pep/gcc"));
                        if (iso3166CountryCode != null && !iso3166CountryCode.isEmpty()) {
                            SharedPreference.setString(getContext(), "KEY_COUNTRY_CODE_BY_IP", iso3166CountryCode);
                        }
                        countryCode_ip = iso3166CountryCode.toLowerCase();

                        emitter.onNext(countryCode_ip);
                    } catch (Exception ignored) {
                    }
                }
            } catch (Exception e) {
                emitter.onNext("");
            }
            emitter.onComplete();
        });
    }

    private Observable<String> simCountryObservable() {
        return Observable.create((ObservableOnSubscribe<String>) emitter -> {

            String simCountry;
            try {
                TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
                simCountry = tm.getSimCountryIso();
                // Only a two-letter ISO code is accepted. The network country is tried only when
                // the SIM has none and the phone is not CDMA. If neither source gives a code, the
                // source completes without emitting anything.
                if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                    simCountry = simCountry.toLowerCase(Locale.US);
                    emitter.onNext(simCountry);
                } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
                    String networkCountry = tm.getNetworkCountryIso();
                    if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                        networkCountry = networkCountry.toLowerCase(Locale.US);
                        emitter.onNext(networkCountry);
                    }
                }
            } catch (Exception e) {
                emitter.onNext("");
            }
            emitter.onComplete();
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1102:
                // Denied: a toast is shown, and the suppress flag is set before unchecking so the
                // lock listener does not open the turn-off dialog. Granted: the value is stored
                // and the service is started.
                if (!WeatherUtils.hasOverlayPermission(getActivity())) {
                    UtilsLib.showToast(getActivity(), getActivity().getString(R.string.lbl_alert_overlay_permission_denied));
                    suppressLockToggle = true;
                    toggleLockScreen.setChecked(false);
                } else {
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                    startLockScreen();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws if the receiver was never registered, for example when
            // registration failed in onCreateView; that exception is ignored.
            getActivity().unregisterReceiver(unlockReceiver);
        } catch (Exception ignored) {

        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Navigation rows send their own event. Action rows send null first and then run their
        // action here. Ids not listed are ignored.
        switch (view.getId()) {
            case R.id.iv_auto_start_description:
                showAutoStartDialog();
                break;
            case R.id.llHome:
                notifyListener(NavigationEvent.HOME);
                break;
            case R.id.llLocation:
                notifyListener(NavigationEvent.MANAGER_LOCATION);
                break;
            case R.id.llWeatherRadar:
                notifyListener(NavigationEvent.WEATHER_FORECAST);
                break;
            case R.id.llShare:
                notifyListener(null);
                AppLinks.shareApp(getActivity());
                break;
            case R.id.llRate:
                notifyListener(null);
                AppLinks.openAppPage(getActivity());
                break;
            case R.id.llMoreApp:
                notifyListener(null);
                AppLinks.openMoreApps(getActivity());
                break;
            case R.id.ll_get_full_version:
                notifyListener(null);
                AppLinks.openProVersion(getActivity());
                break;
            case R.id.ll_unit_settings:
                notifyListener(null);
                showUnitSettings();
                break;
            case R.id.ll_report_problem:
                notifyListener(null);
                AppLinks.sendFeedbackEmail(getContext());
                break;
            case R.id.ll_weather_widgets:
                notifyListener(null);
                startActivity(new Intent(getContext(), AppWidgetsGuideActivity.class));
                break;
            case R.id.ll_languages_settings:
                notifyListener(null);
                detectCountryAndShowLanguages();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, the ButterKnife-bound fields must not be used until the next
        // onCreateView.
        unbinder.unbind();
    }

    /**
     * This row's parent, rlAutoStartManager, is hidden in initViews. The null second argument is
     * passed to AutoStartUtils as it stands.
     */
    @OnClick(R.id.ll_auto_start_manager)
    public void onViewClicked() {
        AutoStartUtils.showAutoStartSettings(getContext(), null);
    }

    public interface NavigationListener {
        void onNavigationEvent(NavigationEvent event);
    }

    /**
     * Shows an information dialog; its only button just closes it.
     */
    private void showAutoStartDialog() {
        new MaterialDialog.Builder(getContext())
                .content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.lbl_ok_got_it)
                .build().show();
    }

}
