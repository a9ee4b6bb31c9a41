/*
 * Shows the widget option screen: five switches backed by WidgetPreferences, an opacity row that
 * opens ChangeOpacityFragment, and a banner ad. onCreate binds the views, restores each switch
 * from its stored value, and then applies the dark background flag. Switch changes are written
 * straight back to WidgetPreferences, and only the show-setting switch also refreshes the placed
 * widgets. The toolbar title changes when the opacity fragment opens and is reset when the back
 * stack is popped.
 */
package com.weather.forecast.radar.today.widget_guide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.utility.SharedPreference;
import com.weather.forecast.radar.today.BuildFlags;
import com.weather.forecast.radar.today.helpers.AdHelper;
import com.weather.forecast.radar.today.helpers.FragmentHelper;
import com.weather.forecast.radar.today.helpers.LocaleWrapper;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.weather.AppState;
import com.weather.forecast.radar.today.widgets.WidgetPreferences;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.util.Objects;

public class AppWidgetSettingActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.switch_show_setting_on_widget)
    SwitchCompat switchShowSettingOnWidget;

    @BindView(R.id.switch_open_calendar)
    SwitchCompat switchOpenCalendar;

    @BindView(R.id.switch_open_alarm)
    SwitchCompat switchOpenAlarm;

    @BindView(R.id.switch_show_current_location)
    SwitchCompat switchShowCurrentLocation;

    @BindView(R.id.switch_show_date_time)
    SwitchCompat switchShowDateTime;

    @BindView(R.id.fr_ads_container)
    FrameLayout frAdsContainer;

    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;

    @BindView(R.id.iv_arrow_widget_opacity)
    AppCompatImageView ivArrowWidgetOpacity;

    @BindView(R.id.tv_change_opacity)
    TextView tvChangeOpacity;

    @BindView(R.id.tv_show_setting_option)
    TextView tvShowSettingOption;

    @BindView(R.id.tv_open_calendar)
    TextView tvOpenCalendar;

    @BindView(R.id.tv_open_alarm)
    TextView tvOpenAlarm;

    @BindView(R.id.tv_show_current_location)
    TextView tvShowCurrentLocation;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The incoming context is passed through LocaleWrapper.wrap before the activity uses it,
        // so every resource lookup here goes through the wrapped context.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_widget_settings);
        // Binding must follow setContentView because the views are looked up in the layout just
        // set. restoreSwitchStates and applyDarkBackground below rely on these fields.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        // requireNonNull turns a missing action bar into an immediate NullPointerException here.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // The switch listeners are already installed at this point, so setChecked calls the
        // matching handler whenever a stored value differs from the layout's initial state. Each
        // restore writes the same value back, and the show-setting switch can refresh the widgets
        // when the screen opens.
        restoreSwitchStates();
        applyDarkBackground();
    }

    /**
     * The flag defaults to false, so the overlay stays hidden if it was never stored. When the
     * flag is on, the overlay is shown and the labels and arrow turn white. Only that branch
     * changes colors, so the off branch keeps the layout's own colors.
     */
    public void applyDarkBackground() {
        if (!SharedPreference.getBoolean(this, "KEY_DARK_BACKGROUND_ENABLE",
                false)) {
            ivDarkBackground.setVisibility(View.GONE);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
            tvChangeOpacity.setTextColor(Color.WHITE);
            tvShowSettingOption.setTextColor(Color.WHITE);
            tvOpenCalendar.setTextColor(Color.WHITE);
            tvOpenAlarm.setTextColor(Color.WHITE);
            tvShowCurrentLocation.setTextColor(Color.WHITE);
            ivArrowWidgetOpacity.setImageResource(R.drawable.ic_arrow_right_white_24dp);
        }
    }

    public void restoreSwitchStates() {
        switchShowSettingOnWidget.setChecked(WidgetPreferences.isShowSettingOnWidget(this));
        switchOpenCalendar.setChecked(WidgetPreferences.isOpenCalendarOnDateClick(this));
        switchOpenAlarm.setChecked(WidgetPreferences.isOpenAlarmOnTimeClick(this));
        switchShowCurrentLocation.setChecked(WidgetPreferences.isShowCurrentLocationName(this));
        switchShowDateTime.setChecked(WidgetPreferences.isShowDateTime(this));
    }

    @OnClick(R.id.rl_change_opacity)
    void onChangeOpacity() {
        // onBackPressed resets this title to lbl_widget_settings once the fragment is popped.
        getSupportActionBar().setTitle(R.string.lbl_change_opacity);
        // The fragment is placed in fragment_container under the tag ChangeOpacityFragment.
        FragmentHelper.showFragment(ChangeOpacityFragment.newInstance(), true,
                "ChangeOpacityFragment", getSupportFragmentManager(), R.id.fragment_container);
    }

    @OnCheckedChanged(R.id.switch_show_setting_on_widget)
    void onCheckedChangeShowSetting(CompoundButton button, boolean isChecked) {
        WidgetPreferences.setShowSettingOnWidget(this, isChecked);
        // Only this switch triggers a widget refresh. The other switches only store their value.
        WeatherUtils.refreshWidgets(this);
    }

    @OnCheckedChanged(R.id.switch_open_calendar)
    void onCheckedChangeOpenCalendar(CompoundButton button, boolean isChecked) {
        WidgetPreferences.setOpenCalendarOnDateClick(this, isChecked);
    }

    @OnCheckedChanged(R.id.switch_open_alarm)
    void onCheckedChangeOpenAlarm(CompoundButton button, boolean isChecked) {
        WidgetPreferences.setOpenAlarmOnTimeClick(this, isChecked);
    }

    @OnCheckedChanged(R.id.switch_show_current_location)
    void onCheckedChangeShowCurrentLocationName(CompoundButton button, boolean isChecked) {
        WidgetPreferences.setShowCurrentLocationName(this, isChecked);
    }

    @OnCheckedChanged(R.id.switch_show_date_time)
    void onCheckedChangeShowDateTime(CompoundButton button, boolean isChecked) {
        WidgetPreferences.setShowDateTime(this, isChecked);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is requested on every resume, and only in production builds.
        if (BuildFlags.isProduction) {
            AdHelper.showAdView(frAdsContainer, AppState.bannerAdTop);
        }
    }

    @Override
    public void onBackPressed() {
        // The only fragment this screen pushes is the opacity one, so a non-empty stack means it
        // is showing and the title is reset before super pops it. With an empty stack, super
        // finishes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.lbl_widget_settings);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation is routed through onBackPressed, so the title reset also happens for the
        // toolbar arrow.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
