/*
 * Shows a settings dialog for temperature scale, clock format, date format and wind-speed,
 * pressure and precipitation units. It holds the user's picks in fields and writes them to
 * preferences only when Done is tapped. onCreateView inflates the layout, binds the views and
 * loads stored values; onResume sizes the window and loads them again. Tapping a row opens a
 * MaterialDialog single-choice list whose callback updates one field and its label.
 * savePreferences() writes every field, fires the AppState dispatchers, refreshes the notification
 * and widgets when temperature or time format changed, and closes through the activity's back
 * press.
 */
package com.weather.forecast.radar.today.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.radar.today.database.PreferenceHelper;
import com.weather.forecast.radar.today.helpers.DatePatterns;
import com.weather.forecast.radar.today.helpers.NotificationHelper;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.models.Precipitation;
import com.weather.forecast.radar.today.models.Pressure;
import com.weather.forecast.radar.today.models.WindSpeed;
import com.weather.forecast.radar.today.weather.AppState;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class UnitSettingsDialogFragment extends DialogFragment implements View.OnClickListener {
    private Context context;
    /**
     * Option labels for the pickers, built the first time each picker opens and reused on later
     * openings.
     */
    private List<String> pressureOptions;
    private List<String> precipitationOptions;
    private List<String> windSpeedOptions;
    private View rootView;
    private ToggleButton temperatureToggle;
    private ToggleButton timeFormatToggle;
    private TextView dateFormatText;
    private TextView pressureFormatText;
    private TextView precipitationFormatText;
    private TextView distanceFormatText;
    /**
     * Pending choices: the toggles and picker callbacks change only these fields, and nothing
     * reaches preferences until savePreferences() runs.
     */
    boolean fahrenheit = false;
    boolean twelveHourFormat = false;
    /**
     * Empty or "SYSTEM_DATE_FORMAT" selects the system date format; otherwise the field holds one
     * of DatePatterns.PATTERNS.
     */
    String dateFormat = "";
    /**
     * The unit fields hold enum toString() values, which loadPreferences() turns back into
     * constants with valueOf.
     */
    String windSpeedUnit = "";
    String pressureUnit = "";
    String precipitationUnit = "";

    public static UnitSettingsDialogFragment newInstance() {
        // The argument bundle stays empty, and nothing in this class reads arguments.
        Bundle args = new Bundle();

        UnitSettingsDialogFragment fragment = new UnitSettingsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stored before super.onCreate so that bindViews() and loadPreferences(), which both read
        // this field, have it when onCreateView runs.
        this.context = this.getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment places the returned view into its
        // dialog itself.
        this.rootView = inflater.inflate(R.layout.dialog_unit_settings, container, false);
        // Views must be bound first, since loadPreferences() writes the stored values straight
        // into them.
        this.bindViews();
        this.loadPreferences();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return this.rootView;
    }

    private void bindViews() {
        this.temperatureToggle = this.rootView.findViewById(R.id.tg_temperature);
        this.timeFormatToggle = this.rootView.findViewById(R.id.tg_time_format);
        this.dateFormatText = this.rootView.findViewById(R.id.tv_date_format);
        this.pressureFormatText = this.rootView.findViewById(R.id.tv_pressure_format);
        this.precipitationFormatText = this.rootView.findViewById(R.id.tv_precipitation_format);
        this.distanceFormatText = this.rootView.findViewById(R.id.tv_distance_format);
        TextView tvPrecipitation = this.rootView.findViewById(R.id.tv_precipitation);
        View rlDistanceFormat = this.rootView.findViewById(R.id.rl_distance_format);
        View rlPressureFormat = this.rootView.findViewById(R.id.rl_pressure_format);
        View rlPrecipitationFormat = this.rootView.findViewById(R.id.rl_precipitation_format);
        View rlDateFormat = this.rootView.findViewById(R.id.rl_date_format);
        View btnDone = this.rootView.findViewById(R.id.btn_done);
        rlDateFormat.setOnClickListener(this);
        rlDistanceFormat.setOnClickListener(this);
        rlPressureFormat.setOnClickListener(this);
        rlPrecipitationFormat.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        // The toggles only update the pending flags; the stored values change only when Done is
        // tapped.
        temperatureToggle.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> onTemperatureToggled(buttonView, isChecked));
        timeFormatToggle.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> onTimeFormatToggled(buttonView, isChecked));
        // Reuses the details label without its colon, so "Precipitation:" would show as
        // "Precipitation".
        tvPrecipitation.setText(context.getString(R.string.details_weather_precipitation).replaceAll(":", ""));
    }

    private void onTemperatureToggled(CompoundButton buttonView, boolean isChecked) {
        fahrenheit = isChecked;
    }

    private void onTimeFormatToggled(CompoundButton buttonView, boolean isChecked) {
        twelveHourFormat = isChecked;
    }

    /**
     * Loads stored settings into the fields and views. It runs from onCreateView and again from
     * onResume(), so each run replaces any unsaved choices with the stored values.
     */
    private void loadPreferences() {
        // Both flags are stored as strings, and parseBoolean gives true only for "true" in any
        // letter case, so a missing or other value reads as false.
        twelveHourFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
        fahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
        dateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
        // Defaults when nothing is stored are Kmh for wind speed, mbar for pressure and mm for
        // precipitation.
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        pressureUnit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
        precipitationUnit = SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString());

        timeFormatToggle.setChecked(twelveHourFormat);
        temperatureToggle.setChecked(fahrenheit);

        // update values
        dateFormatText.setText(dateFormat.isEmpty() || dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")
                ? context.getString(R.string.lbl_system)
                : UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));
        // valueOf matches constant names, so a stored string that names no constant throws
        // IllegalArgumentException here.
        distanceFormatText.setText(WeatherUtils.getWindSpeedUnitLabel(context, WindSpeed.valueOf(windSpeedUnit)));
        pressureFormatText.setText(WeatherUtils.getPressureUnitLabel(context, Pressure.valueOf(pressureUnit)));
        precipitationFormatText.setText(WeatherUtils.getPrecipitationUnitLabel(context, Precipitation.valueOf(precipitationUnit)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // full-width dialog, centered on screen
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copies the current attributes first, so only width, height and gravity change and the
        // rest of the window setup is kept.
        layoutParams.copyFrom(getDialog().getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(layoutParams);

        loadPreferences();
    }

    //save preferences like units
    private void savePreferences() {
        // Compares against the stored values before they are overwritten below. For example,
        // stored Celsius with the toggle switched to Fahrenheit gives true. Date and unit changes
        // never set this flag.
        boolean formatChanged = !String.valueOf(fahrenheit).equals(String.valueOf(WeatherUtils.isFahrenheitEnabled(context)))
                || !String.valueOf(twelveHourFormat).equals(String.valueOf(WeatherUtils.isTwelveHourEnabled(context)));
        // Each write is followed by one dispatcher event, so listeners such as WeatherBaseFragment
        // subclasses get each event after that key is written but before the later keys are. A
        // listener that reads preferences on the first event still sees the old time format and
        // units.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", String.valueOf(fahrenheit), this.getActivity());
        AppState.refreshDispatcher.dispatchRefresh();

        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", String.valueOf(twelveHourFormat), this.getActivity());
        AppState.lifecycleDispatcher.dispatchPause();

        SharedPreference.setString(this.getActivity(), "DATE_FORMAT", dateFormat);
        AppState.lifecycleDispatcher.dispatchResume();

        SharedPreference.setString(this.getActivity(), "WIND_SPEED_UNIT", windSpeedUnit);
        AppState.startDispatcher.dispatchStart();

        SharedPreference.setString(this.getActivity(), "PRESSURE_UNIT", pressureUnit);
        AppState.loadDispatcher.dispatchLoad();

        SharedPreference.setString(this.getActivity(), "PRECIPITATION_UNIT", precipitationUnit);
        AppState.stopDispatcher.dispatchStop();

        // The ongoing notification and the widgets are refreshed after the saves, so they read the new
        // units; the notification only when temperature or time format changed and it is enabled.
        if (formatChanged) {
            if (WeatherUtils.isOngoingNotificationEnabled(context)) {
                NotificationHelper.startOngoingNotification(this.getActivity());
            }
            WeatherUtils.applyFormatChange(getContext());
        }

        // Closes through the activity's back handling rather than dismiss(). This step needs the
        // fragment still attached, because getActivity() returns null once it is detached.
        Activity activity = this.getActivity();
        activity.onBackPressed();
    }

    private String formatCurrentDate() {
        //Get current date string in the system date format
        String format = Settings.System.getString(getContext().getContentResolver(), Settings.System.DATE_FORMAT);
        java.text.DateFormat sdf = TextUtils.isEmpty(format) ? DateFormat.getMediumDateFormat(getContext().getApplicationContext())
                : new SimpleDateFormat(format);
        String currentTime = sdf.format(System.currentTimeMillis());
        return currentTime.trim();
    }

    private void showDateFormatDialog() {
        // The list puts the system entry at position 0 and each pattern at its index plus one; for
        // example, a stored PATTERNS[2] preselects position 3.
        int selected = 0;
        List<CharSequence> items = new ArrayList<>();
        items.add(formatCurrentDate() + " (" + getContext().getString(R.string.lbl_system) + ")");
        for (int i = 0; i < DatePatterns.PATTERNS.length; i++) {
            items.add(UtilsLib.getDateTime(System.currentTimeMillis(), DatePatterns.PATTERNS[i]) + " (" + DatePatterns.PATTERNS[i] + ")");
        }
        // When nothing matches, as with an empty value or "SYSTEM_DATE_FORMAT", position 0, the
        // system entry, stays preselected.
        for (int i = 0; i < DatePatterns.PATTERNS.length; i++) {
            if (dateFormat.equals(DatePatterns.PATTERNS[i])) {
                selected = i + 1;
            }
        }
        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_date_format)
                .items(items)
                .itemsCallbackSingleChoice(selected, (MaterialDialog dialog, View itemView, int which, CharSequence text) -> onDateFormatSelected(dialog, itemView, which, text))
                .negativeText(R.string.button_cancel).build().show();
    }

    private boolean onDateFormatSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        // Undoes the one-place offset of the list: position 0 stores the system marker and
        // position n stores PATTERNS[n - 1].
        if (which == 0) {
            dateFormat = "SYSTEM_DATE_FORMAT";
            dateFormatText.setText(getContext().getString(R.string.lbl_system));
        } else {
            dateFormat = DatePatterns.PATTERNS[which - 1];
            dateFormatText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));
        }
        // Returning true tells MaterialDialog to accept the chosen item.
        return true;
    }

    private void showWindSpeedDialog() {
        // The preselected position is the unit's index in WindSpeed.values(), or 0 when the stored
        // value matches none.
        int selected = 0;
        if (windSpeedOptions == null) {
            windSpeedOptions = WindSpeed.getList(context);
        }
        // This index, the order of WindSpeed.getList and the fixed positions in
        // onWindSpeedSelected must all list the units in the same order for the right item to be
        // preselected and saved.
        for (int i = 0; i < WindSpeed.values().length; i++) {
            if (windSpeedUnit.equals(WindSpeed.values()[i].toString())) {
                selected = i;
            }
        }
        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_wind_speed_unit)
                .items(windSpeedOptions)
                .itemsCallbackSingleChoice(selected, (MaterialDialog dialog, View itemView, int which, CharSequence text) -> onWindSpeedSelected(dialog, itemView, which, text))
                .negativeText(R.string.button_cancel).build().show();
    }

    private boolean onWindSpeedSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        // Positions map to fixed constants: 0 Mph, 1 Kmh, 2 Ms, 3 Knot, 4 Fts. Any other position
        // leaves the unit unchanged.
        if (which == 0) {
            windSpeedUnit = WindSpeed.Mph.toString();
            distanceFormatText.setText(WeatherUtils.getWindSpeedUnitLabel(context, WindSpeed.Mph));
        } else if (which == 1) {
            windSpeedUnit = WindSpeed.Kmh.toString();
            distanceFormatText.setText(WeatherUtils.getWindSpeedUnitLabel(context, WindSpeed.Kmh));
        } else if (which == 2) {
            windSpeedUnit = WindSpeed.Ms.toString();
            distanceFormatText.setText(WeatherUtils.getWindSpeedUnitLabel(context, WindSpeed.Ms));
        } else if (which == 3) {
            windSpeedUnit = WindSpeed.Knot.toString();
            distanceFormatText.setText(WeatherUtils.getWindSpeedUnitLabel(context, WindSpeed.Knot));
        } else if (which == 4) {
            windSpeedUnit = WindSpeed.Fts.toString();
            distanceFormatText.setText(WeatherUtils.getWindSpeedUnitLabel(context, WindSpeed.Fts));
        }
        return true;
    }

    private void showPressureDialog() {
        int selected = 0;
        if (pressureOptions == null) {
            pressureOptions = Pressure.getList(context);
        }
        // Preselects the same way as the wind picker, by index in Pressure.values(), and defaults
        // to 0.
        for (int i = 0; i < Pressure.values().length; i++) {
            if (pressureUnit.equals(Pressure.values()[i].toString())) {
                selected = i;
            }
        }
        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_pressure_unit)
                .items(pressureOptions)
                .itemsCallbackSingleChoice(selected, (MaterialDialog dialog, View itemView, int which, CharSequence text) -> onPressureSelected(dialog, itemView, which, text))
                .negativeText(R.string.button_cancel).build().show();
    }

    private boolean onPressureSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        // Positions 0 to 3 map to mmHg, inHg, hPa and mbar, and Pressure.values() and
        // Pressure.getList must follow that order for the preselection to match.
        if (which == 0) {
            pressureUnit = Pressure.mmHg.toString();
            pressureFormatText.setText(WeatherUtils.getPressureUnitLabel(context, Pressure.mmHg));
        } else if (which == 1) {
            pressureUnit = Pressure.inHg.toString();
            pressureFormatText.setText(WeatherUtils.getPressureUnitLabel(context, Pressure.inHg));
        } else if (which == 2) {
            pressureUnit = Pressure.hPa.toString();
            pressureFormatText.setText(WeatherUtils.getPressureUnitLabel(context, Pressure.hPa));
        } else if (which == 3) {
            pressureUnit = Pressure.mbar.toString();
            pressureFormatText.setText(WeatherUtils.getPressureUnitLabel(context, Pressure.mbar));
        }
        return true;
    }

    private void showPrecipitationDialog() {
        int selected = 0;
        if (precipitationOptions == null) {
            precipitationOptions = Precipitation.getList(context);
        }
        // Precipitation uses the same index-based preselection and defaults to 0 when nothing
        // matches.
        for (int i = 0; i < Precipitation.values().length; i++) {
            if (precipitationUnit.equals(Precipitation.values()[i].toString())) {
                selected = i;
            }
        }
        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_precipitation_unit)
                .items(precipitationOptions)
                .itemsCallbackSingleChoice(selected, (MaterialDialog dialog, View itemView, int which, CharSequence text) -> onPrecipitationSelected(dialog, itemView, which, text))
                .negativeText(R.string.button_cancel).build().show();
    }

    private boolean onPrecipitationSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        // Only positions 0 (mm) and 1 (in) change the unit; any other position is ignored.
        if (which == 0) {
            precipitationUnit = Precipitation.mm.toString();
            precipitationFormatText.setText(WeatherUtils.getPrecipitationUnitLabel(context, Precipitation.mm));
        } else if (which == 1) {
            precipitationUnit = Precipitation.in.toString();
            precipitationFormatText.setText(WeatherUtils.getPrecipitationUnitLabel(context, Precipitation.in));
        }
        return true;
    }

    // when click on any view this method will call
    @Override
    public void onClick(View view) {
        // Rows open their pickers and Done saves; clicks from any other view id have no effect.
        switch (view.getId()) {
            case R.id.rl_distance_format:
                showWindSpeedDialog();
                break;
            case R.id.rl_pressure_format:
                showPressureDialog();
                break;
            case R.id.rl_precipitation_format:
                showPrecipitationDialog();
                break;
            case R.id.rl_date_format:
                showDateFormatDialog();
                break;
            case R.id.btn_done:
                savePreferences();
        }
    }
}
