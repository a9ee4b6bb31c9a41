/*
 * Connects AppWidgetSettingActivity's fields and handlers to its inflated layout. The constructor
 * finds each required view by id and assigns the typed field. For the five switches and the
 * opacity row, it also keeps the view and installs a listener that calls the matching activity
 * method. unbind clears the target first, so it works only once. It then nulls every field and
 * removes each installed listener, since those listeners hold the activity.
 */
package com.weather.forecast.radar.today.widget_guide;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

public class AppWidgetSettingActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; a null value marks the binding as already
     * cleared.
     */
    private AppWidgetSettingActivity target;

    /**
     * These six references exist only so unbind can detach the listeners installed in the
     * constructor. The activity's fields are nulled separately.
     */
    private View switchShowSettingOnWidgetView;
    private View switchOpenCalendarView;
    private View switchOpenAlarmView;
    private View switchShowCurrentLocationView;
    private View switchShowDateTimeView;
    private View changeOpacityView;

    public AppWidgetSettingActivity_ViewBinding(AppWidgetSettingActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // The switch is fetched as a plain View so that one instance serves both the typed field
        // and the listener. The description names the field and the handler for the error message
        // if the id is absent.
        View switchShowSettingOnWidgetView = Utils.findRequiredView(source, R.id.switch_show_setting_on_widget, "field 'switchShowSettingOnWidget' and method 'onCheckedChangeShowSetting'");
        // castView throws if the view is not a SwitchCompat, naming the field in the message.
        target.switchShowSettingOnWidget = Utils.castView(switchShowSettingOnWidgetView, R.id.switch_show_setting_on_widget, "field 'switchShowSettingOnWidget'", SwitchCompat.class);
        // Stored for unbind, because the listener below captures target and must be removed there.
        this.switchShowSettingOnWidgetView = switchShowSettingOnWidgetView;
        ((CompoundButton) switchShowSettingOnWidgetView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This fires on every change of checked state, including setChecked calls made by
                // the activity itself, not only on user taps.
                target.onCheckedChangeShowSetting(buttonView, isChecked);
            }
        });
        View switchOpenCalendarView = Utils.findRequiredView(source, R.id.switch_open_calendar, "field 'switchOpenCalendar' and method 'onCheckedChangeOpenCalendar'");
        target.switchOpenCalendar = Utils.castView(switchOpenCalendarView, R.id.switch_open_calendar, "field 'switchOpenCalendar'", SwitchCompat.class);
        this.switchOpenCalendarView = switchOpenCalendarView;
        ((CompoundButton) switchOpenCalendarView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChangeOpenCalendar(buttonView, isChecked);
            }
        });
        View switchOpenAlarmView = Utils.findRequiredView(source, R.id.switch_open_alarm, "field 'switchOpenAlarm' and method 'onCheckedChangeOpenAlarm'");
        target.switchOpenAlarm = Utils.castView(switchOpenAlarmView, R.id.switch_open_alarm, "field 'switchOpenAlarm'", SwitchCompat.class);
        this.switchOpenAlarmView = switchOpenAlarmView;
        ((CompoundButton) switchOpenAlarmView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChangeOpenAlarm(buttonView, isChecked);
            }
        });
        // Views with no handler are found and cast in one step and need no stored reference.
        target.frAdsContainer = Utils.findRequiredViewAsType(source, R.id.fr_ads_container, "field 'frAdsContainer'", FrameLayout.class);
        target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
        target.ivArrowWidgetOpacity = Utils.findRequiredViewAsType(source, R.id.iv_arrow_widget_opacity, "field 'ivArrowWidgetOpacity'", AppCompatImageView.class);
        target.tvChangeOpacity = Utils.findRequiredViewAsType(source, R.id.tv_change_opacity, "field 'tvChangeOpacity'", TextView.class);
        target.tvShowSettingOption = Utils.findRequiredViewAsType(source, R.id.tv_show_setting_option, "field 'tvShowSettingOption'", TextView.class);
        target.tvOpenCalendar = Utils.findRequiredViewAsType(source, R.id.tv_open_calendar, "field 'tvOpenCalendar'", TextView.class);
        target.tvOpenAlarm = Utils.findRequiredViewAsType(source, R.id.tv_open_alarm, "field 'tvOpenAlarm'", TextView.class);
        View switchShowCurrentLocationView = Utils.findRequiredView(source, R.id.switch_show_current_location, "field 'switchShowCurrentLocation' and method 'onCheckedChangeShowCurrentLocationName'");
        target.switchShowCurrentLocation = Utils.castView(switchShowCurrentLocationView, R.id.switch_show_current_location, "field 'switchShowCurrentLocation'", SwitchCompat.class);
        this.switchShowCurrentLocationView = switchShowCurrentLocationView;
        ((CompoundButton) switchShowCurrentLocationView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChangeShowCurrentLocationName(buttonView, isChecked);
            }
        });
        View switchShowDateTimeView = Utils.findRequiredView(source, R.id.switch_show_date_time, "field 'switchShowDateTime' and method 'onCheckedChangeShowDateTime'");
        target.switchShowDateTime = Utils.castView(switchShowDateTimeView, R.id.switch_show_date_time, "field 'switchShowDateTime'", SwitchCompat.class);
        this.switchShowDateTimeView = switchShowDateTimeView;
        ((CompoundButton) switchShowDateTimeView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChangeShowDateTime(buttonView, isChecked);
            }
        });
        target.tvShowCurrentLocation = Utils.findRequiredViewAsType(source, R.id.tv_show_current_location, "field 'tvShowCurrentLocation'", TextView.class);
        // The opacity row is bound only for its click handler, so no field on the activity
        // receives it.
        View changeOpacityView = Utils.findRequiredView(source, R.id.rl_change_opacity, "method 'onChangeOpacity'");
        this.changeOpacityView = changeOpacityView;
        // DebouncingOnClickListener ignores clicks that arrive too soon after an accepted one, so
        // a quick double tap opens the opacity fragment once.
        changeOpacityView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onChangeOpacity();
            }
        });
    }

    @Override
    public void unbind() {
        AppWidgetSettingActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.switchShowSettingOnWidget = null;
        target.switchOpenCalendar = null;
        target.switchOpenAlarm = null;
        target.frAdsContainer = null;
        target.ivDarkBackground = null;
        target.ivArrowWidgetOpacity = null;
        target.tvChangeOpacity = null;
        target.tvShowSettingOption = null;
        target.tvOpenCalendar = null;
        target.tvOpenAlarm = null;
        target.switchShowCurrentLocation = null;
        target.switchShowDateTime = null;
        target.tvShowCurrentLocation = null;

        ((CompoundButton) this.switchShowSettingOnWidgetView).setOnCheckedChangeListener(null);
        // Each switch listener is cleared before its view reference is dropped, so the switches no
        // longer call into the released activity.
        this.switchShowSettingOnWidgetView = null;
        ((CompoundButton) this.switchOpenCalendarView).setOnCheckedChangeListener(null);
        this.switchOpenCalendarView = null;
        ((CompoundButton) this.switchOpenAlarmView).setOnCheckedChangeListener(null);
        this.switchOpenAlarmView = null;
        ((CompoundButton) this.switchShowCurrentLocationView).setOnCheckedChangeListener(null);
        this.switchShowCurrentLocationView = null;
        ((CompoundButton) this.switchShowDateTimeView).setOnCheckedChangeListener(null);
        this.switchShowDateTimeView = null;
        // The opacity row's click listener is removed last, in the same way.
        this.changeOpacityView.setOnClickListener(null);
        this.changeOpacityView = null;
    }
}
