/*
 * Runs the settings screen shown before the main screen. When a stored remember flag is true,
 * onCreate forwards straight to MainActivity. Otherwise the toggles write into an in-memory
 * settings object and the wind speed unit is saved as soon as it is picked. The Done button
 * persists the rest, starts or stops notifications, notifies the AppState dispatchers and opens
 * MainActivity. Defaults are guessed from the device: onCreate probes the system time and date
 * formats, and a location lookup started in each onResume reports to onSuccess, which may switch
 * on Fahrenheit.
 */
package com.weather.forecast.radar.today.activities;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.radar.today.MainActivity;
import com.weather.forecast.radar.today.database.PreferenceHelper;
import com.weather.forecast.radar.today.gdpr.remoteconfig.RemoteConfigManager;
import com.weather.forecast.radar.today.helpers.AppLinks;
import com.weather.forecast.radar.today.helpers.CountryCodes;
import com.weather.forecast.radar.today.helpers.DatePatterns;
import com.weather.forecast.radar.today.helpers.NotificationChecker;
import com.weather.forecast.radar.today.helpers.NotificationHelper;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.models.LocationNetwork;
import com.weather.forecast.radar.today.models.Settings;
import com.weather.forecast.radar.today.models.WindSpeed;
import com.weather.forecast.radar.today.news.WeatherNewsHelper;
import com.weather.forecast.radar.today.request.HttpFetcher;
import com.weather.forecast.radar.today.request.LocationDetector;
import com.weather.forecast.radar.today.request.RequestType;
import com.weather.forecast.radar.today.request.UrlBuilder;
import com.weather.forecast.radar.today.weather.AppState;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class SettingActivity extends BaseActivity {
    private ToggleButton temperatureToggle;
    private ToggleButton timeFormatToggle;
    private ToggleButton lockScreenToggle;
    private TextView windSpeedText;
    private View windSpeedLayout;
    private NotificationChecker notificationChecker;
    /**
     * Holds the screen's choices in memory; none of them is saved until onDoneClick writes them
     * out.
     */
    private Settings settings = new Settings();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launcher opens this activity into a task that already has activities, this copy
        // closes at once so the existing task stays in front.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_setting);
        AppLinks.referrer = "";
        RemoteConfigManager.getInstance().fetch(this.getApplicationContext());
        // The flag defaults to true, so the first run marks news as shown today and then stores
        // false so later runs skip this.
        if (PreferenceHelper.getBoolean(getActivityContext(), "KEY_FIRST_APP_INSTALLED", true)) {
            WeatherNewsHelper.markShownToday(getActivityContext());
            PreferenceHelper.saveBoolean(getActivityContext(), "KEY_FIRST_APP_INSTALLED", false);
        }
        // Runs before the remember check, so the country code lookup starts even when the screen
        // redirects at once.
        detectCountryCode();

        // Returns before any view lookup or listener setup; redirectIfRemembered has already
        // called finish().
        if (redirectIfRemembered()) {
            return;
        }

        notificationChecker = new NotificationChecker(getActivityContext());
        TextView tvDone = (TextView) findViewById(R.id.tvDone);
        temperatureToggle = (ToggleButton) findViewById(R.id.tgTemperature_setting);
        timeFormatToggle = (ToggleButton) findViewById(R.id.tg_format_time_setting);
        lockScreenToggle = (ToggleButton) findViewById(R.id.tgLock_settings);
        windSpeedText = (TextView) findViewById(R.id.tv_wind_speed_format);
        windSpeedLayout = findViewById(R.id.rl_wind_speed_format);

        ToggleButton dailyNotificationToggle = (ToggleButton) findViewById(R.id.tgNotifi_settings);
        ToggleButton ongoingNotificationToggle = (ToggleButton) findViewById(R.id.tg_notifi_second_settings);

        // These run after timeFormatToggle is looked up, since detectDefaultTimeFormat calls
        // setChecked on it. They run before the listeners are attached, so they set the settings
        // fields directly.
        detectDefaultTimeFormat();
        detectDateFormat();

        // The stored unit name is turned back into a constant with valueOf, defaulting to Kmh when
        // nothing is saved; a stored name that is no WindSpeed constant makes valueOf throw.
        windSpeedText.setText(WeatherUtils.getWindSpeedUnitLabel(getActivityContext(),
                WindSpeed.valueOf(SharedPreference.getString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()))));

        assert temperatureToggle != null;
        temperatureToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isTemperatureF = isChecked;
            }
        });
        assert timeFormatToggle != null;
        timeFormatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isTimeFormat12 = isChecked;
            }
        });
        lockScreenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Turning lock screen on requests overlay permission when it is missing. The
                    // flag is set either way, and onActivityResult unchecks the toggle if
                    // permission is still absent.
                    if (!WeatherUtils.hasOverlayPermission(SettingActivity.this)) {
                        WeatherUtils.requestOverlayPermission(SettingActivity.this);
                    }
                }
                settings.isLockScreen = isChecked;
            }
        });
        dailyNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isDailyNotification = isChecked;
            }
        });
        ongoingNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isOngoingNotification = isChecked;
            }
        });

        // When the system blocks notifications, both notification toggles are made unclickable and
        // keep their current state.
        if (notificationChecker.areNotificationsEnabled()) {
            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setClickable(true);
        } else {
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setClickable(false);
        }

        windSpeedLayout.setOnClickListener(v -> {
            onWindSpeedClick(v);
        });

        assert tvDone != null;
        tvDone.setOnClickListener(v -> {
            onDoneClick(v);
        });
    }

    private void onWindSpeedClick(View v) {
        showWindSpeedDialog();
    }

    private void onDoneClick(View v) {
        Intent intent = new Intent(getActivityContext(), MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.animator.slidein_left, R.animator.slideout_left);
        // KEY_REMEMBER is stored as the string "true", which redirectIfRemembered parses on the
        // next launch to skip this screen; getInstance() is whichever BaseActivity last ran
        // onCreate or onResume.
        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, getActivityContext());
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", getInstance());
        // The whole settings object is saved under KEY_SETTINGS, and each field is saved again
        // under its own key, some as "true"/"false" strings and some as booleans.
        PreferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS", getActivityContext());
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", settings.isTimeFormat12 + "", getInstance());
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", settings.isTemperatureF + "", getInstance());
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", settings.isLockScreen, getActivityContext());
        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", settings.isDailyNotification + "", getActivityContext());
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", settings.isOngoingNotification, getActivityContext());
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getActivityContext());
        // Notification changes take effect only while the system allows notifications; otherwise
        // each of the two checks shows a toast asking the user to enable them.
        if (notificationChecker.areNotificationsEnabled()) {
            if (settings.isDailyNotification) {
                NotificationHelper.scheduleDailyNotifications(getActivityContext());
            } else {
                NotificationHelper.cancelDailyNotifications(getActivityContext());
            }
        } else {
            Toast.makeText(getActivityContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }
        if (notificationChecker.areNotificationsEnabled()) {
            if (settings.isOngoingNotification) {
                NotificationHelper.startOngoingNotification(getActivityContext());
            } else {
                NotificationHelper.stopOngoingNotification(getActivityContext());
            }
        } else {
            Toast.makeText(getActivityContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }
        // After the preferences are written, the AppState dispatchers are told to start, refresh
        // and resume, and then this screen finishes.
        AppState.startDispatcher.dispatchStart();
        AppState.refreshDispatcher.dispatchRefresh();
        AppState.lifecycleDispatcher.dispatchResume();
        finish();
    }


    // Fetches the country code in the background; the result is only stored, not consumed here.
    @SuppressLint("CheckResult")
    public void detectCountryCode() {
        // subscribeOn moves the network fetch onto the io scheduler, and the consumer ignores each
        // emitted value, so the only effect is what fetchCountryCode stores.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> fetchCountryCode(emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<Object>) it -> {
                });
    }

    /**
     * A non-empty reply is stored under KEY_COUNTRY_CODE_BY_IP. The emitted value is the
     * lowercased reply, or an empty string when the fetch throws or returns null, because
     * toLowerCase on null throws into the catch. onComplete follows in every case.
     */
    private void fetchCountryCode(ObservableEmitter emitter) throws Exception {
        try {
            HttpFetcher httpFetcher = new HttpFetcher();
            String countryCode = httpFetcher.fetchUrl(UrlBuilder.serverUrl("http://gsp1.apple.com/pep/gcc"));
            if (countryCode != null && !countryCode.isEmpty()) {
                SharedPreference.setString(getActivityContext(), "KEY_COUNTRY_CODE_BY_IP", countryCode);
            }
            emitter.onNext(countryCode.toLowerCase());
        } catch (Exception ce) {
            emitter.onNext("");
        }
        emitter.onComplete();
    }

    public void detectDefaultTimeFormat() {
        try {
            // The current time is formatted with the device's own time format, so the output
            // reflects the user's system setting.
            String currentTime = DateFormat.getTimeFormat(getApplicationContext()).format(System.currentTimeMillis()).trim();
            if (currentTime.contains(" ")) { //if time format contains AM or PM means 12 hours format
                // For example "3:05 PM" contains a space and selects 12-hour, while "15:05" leaves
                // the setting alone; this method only ever switches to 12-hour.
                settings.isTimeFormat12 = true;
                timeFormatToggle.setChecked(true);
            }
            DebugLog.loge("defaultTimeFormat: " + currentTime);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    public void detectDateFormat() {
        try {
            // Reads the date format pattern from system settings; when it is null or empty, the
            // medium date format for the app context is used instead.
            String pattern = android.provider.Settings.System.getString(SettingActivity.this.getContentResolver(), android.provider.Settings.System.DATE_FORMAT);
            java.text.DateFormat format;
            if (TextUtils.isEmpty(pattern)) {
                format = DateFormat.getMediumDateFormat(getApplicationContext());
            } else {
                format = new SimpleDateFormat(pattern);
            }
            String currentTime = format.format(System.currentTimeMillis()).trim();
            DebugLog.loge("currentTime: " + currentTime);
            // Today's date is formatted with each known pattern in turn, and the first one whose
            // text equals the system's rendering is stored as DATE_FORMAT. If two patterns render
            // today's date alike, the earlier one wins; if none matches, nothing is stored.
            for (int i = 0; i < DatePatterns.PATTERNS.length; i++) {
                String dateTime = UtilsLib.getDateTime(System.currentTimeMillis(), DatePatterns.PATTERNS[i]);
                if (dateTime.trim().equals(currentTime)) {
                    SharedPreference.setString(this, "DATE_FORMAT", DatePatterns.PATTERNS[i]);
                    DebugLog.loge("Date pattern: " + DatePatterns.PATTERNS[i]);
                    return;
                }
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    private void showWindSpeedDialog() {
        List<String> windSpeedLists = WindSpeed.getList(SettingActivity.this);
        int selectIndex = 0;
        // An unset unit preselects Kmh; an unknown one preselects index 0.
        String selectedWindSpeed = SharedPreference.getString(SettingActivity.this, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        // selectIndex is a position in WindSpeed.values() and is passed as the preselected
        // position in windSpeedLists.
        for (int i = 0; i < WindSpeed.values().length; i++) {
            if (selectedWindSpeed.equals(WindSpeed.values()[i].toString())) {
                selectIndex = i;
            }
        }
        // Unlike the toggles, the unit is saved the moment an item is picked, not when Done is
        // pressed.
        new MaterialDialog.Builder(getActivityContext())
                .title(R.string.lbl_choose_wind_speed_unit)
                .items(windSpeedLists)
                .itemsCallbackSingleChoice(selectIndex, (dialog, itemView, which, text) -> {
                    return onWindSpeedSelected(dialog, itemView, which, text);
                })
                .negativeText(R.string.button_cancel)
                .build().show();
    }

    private boolean onWindSpeedSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        // Positions 0 to 4 map to Mph, Kmh, Ms, Knot and Fts; any other position stores nothing
        // and leaves the label unchanged.
        if (which == 0) {
            SharedPreference.setString(SettingActivity.this, "WIND_SPEED_UNIT", WindSpeed.Mph.toString());
            windSpeedText.setText(WeatherUtils.getWindSpeedUnitLabel(SettingActivity.this, WindSpeed.Mph));
        } else if (which == 1) {
            SharedPreference.setString(SettingActivity.this, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
            windSpeedText.setText(WeatherUtils.getWindSpeedUnitLabel(SettingActivity.this, WindSpeed.Kmh));
        } else if (which == 2) {
            SharedPreference.setString(SettingActivity.this, "WIND_SPEED_UNIT", WindSpeed.Ms.toString());
            windSpeedText.setText(WeatherUtils.getWindSpeedUnitLabel(SettingActivity.this, WindSpeed.Ms));
        } else if (which == 3) {
            SharedPreference.setString(SettingActivity.this, "WIND_SPEED_UNIT", WindSpeed.Knot.toString());
            windSpeedText.setText(WeatherUtils.getWindSpeedUnitLabel(SettingActivity.this, WindSpeed.Knot));
        } else if (which == 4) {
            SharedPreference.setString(SettingActivity.this, "WIND_SPEED_UNIT", WindSpeed.Fts.toString());
            windSpeedText.setText(WeatherUtils.getWindSpeedUnitLabel(SettingActivity.this, WindSpeed.Fts));
        }
        // Returning true lets the single-choice dialog accept the picked item.
        return true;
    }

    public boolean redirectIfRemembered() {
        // parseBoolean yields false for null or any text other than "true" ignoring case, so a
        // missing key keeps the user on this screen.
        boolean remember = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", this));
        if (remember) {
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK with CLEAR_TOP brings MainActivity up and clears any activities above an
            // existing MainActivity in its task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A location passed in by a widget is forwarded, together with KEY_HAS_WIDGET, so
            // MainActivity gets it after the redirect.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("KEY_LOCATION_WIDGET")) {
                intent.putExtra("KEY_LOCATION_WIDGET", getIntent().getExtras().getString("KEY_LOCATION_WIDGET"));
                intent.putExtra("KEY_HAS_WIDGET", true);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            // Zero animation resources, together with FLAG_ACTIVITY_NO_ANIMATION, make the
            // hand-off to MainActivity happen without a visible transition.
            overridePendingTransition(0, 0);
            finish();
        }
        return remember;
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String tag) {
        super.onSuccess(requestType, response, tag);
        // Only IP-based location replies that contain a country_code field are parsed; other
        // request types and replies are ignored.
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && response.contains("country_code")) {
            try {
                Gson gson = new Gson();
                JsonObject locationObj = gson.fromJson(response, JsonObject.class);
                LocationNetwork locationNetwork = gson.fromJson(locationObj, new TypeToken<LocationNetwork>() {
                }.getType());
                String country_code = locationNetwork.country_code;
                // A match among the Fahrenheit country codes sets the flag and checks the toggle,
                // whose listener sets the same flag again. Malformed JSON or a missing toggle is
                // swallowed by the catch and leaves the setting as it was.
                for (int i = 0; i < CountryCodes.fahrenheitCodes.length; i++) {
                    if (CountryCodes.fahrenheitCodes[i].equals(country_code)) {
                        settings.isTemperatureF = true;
                        temperatureToggle.setChecked(true);
                        break;
                    }
                }
                for (int i = 0; i < CountryCodes.secondaryCodes.length; i++) {
                    if (CountryCodes.secondaryCodes[i].equals(country_code)) {
                        break;
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new detector starts on every resume with this activity as its listener, so its result
        // arrives in onSuccess.
        LocationDetector locationDetector = new LocationDetector(this);
        locationDetector.detect(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 1102, overlay permission is checked again. If it is missing, the
        // lock-screen toggle is unchecked, and its listener then clears settings.isLockScreen.
        if (requestCode == 1102) {
            if (!WeatherUtils.hasOverlayPermission(this)) {
                lockScreenToggle.setChecked(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected synchronized void finishOnce() {
        // finish() runs after the guarded call in super, so this activity finishes even when the
        // finishing flag was already set.
        super.finishOnce();
        finish();
    }
}
