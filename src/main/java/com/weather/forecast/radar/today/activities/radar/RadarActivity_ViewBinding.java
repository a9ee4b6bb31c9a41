/*
 * Connects the RadarActivity's annotated view fields and click methods to the inflated layout, and
 * later undoes that. The constructor looks up each required id in source, casts the view and
 * stores it on the target. For clickable views it also keeps the view and attaches a
 * DebouncingOnClickListener that calls the matching activity method. unbind clears every field and
 * listener, and it may run only once.
 */
package com.weather.forecast.radar.today.activities.radar;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

public class RadarActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind, which uses null to detect a second call.
     */
    private RadarActivity target;

    /**
     * These view fields exist so unbind can detach the click listeners. Three of them, the menu,
     * forecast and reload buttons, have no matching field on the activity.
     */
    private View viewNextRadar;

    private View viewAddressRadar;

    private View viewDropMenu;

    private View viewCloseRadar;

    private View viewMenuRadar;

    private View viewWeatherForecast;

    private View viewPreviousRadar;

    private View viewRadarReload;

    /**
     * Each lookup throws with its quoted description when an id is missing or has the wrong type,
     * so the layout must contain every id used here. The debouncing listener filters out rapid
     * repeated clicks.
     */
    public RadarActivity_ViewBinding(final RadarActivity target, View source) {
        this.target = target;

        View view;
        // The address label is both a stored field and a click target that opens the location
        // screen.
        view = Utils.findRequiredView(source, R.id.tv_address_radar, "field 'tvAddressRadar' and method 'onOpenMyLocation'");
        target.tvAddressRadar = Utils.castView(view, R.id.tv_address_radar, "field 'tvAddressRadar'", TextView.class);
        viewAddressRadar = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOpenMyLocation();
            }
        });
        target.tvTypeRadar = Utils.findRequiredViewAsType(source, R.id.tv_type_radar, "field 'tvTypeRadar'", TextView.class);
        // The drop-menu icon and the close icon call the same method, so either one opens or
        // closes the layer menu.
        view = Utils.findRequiredView(source, R.id.iv_drop_menu, "field 'ivDropMenu' and method 'onShowMenuRadarOverlayType'");
        target.ivDropMenu = Utils.castView(view, R.id.iv_drop_menu, "field 'ivDropMenu'", ImageView.class);
        viewDropMenu = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShowMenuRadarOverlayType();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_close_radar, "field 'ivCloseRadar' and method 'onShowMenuRadarOverlayType'");
        target.ivCloseRadar = Utils.castView(view, R.id.iv_close_radar, "field 'ivCloseRadar'", ImageView.class);
        viewCloseRadar = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShowMenuRadarOverlayType();
            }
        });
        // These views are stored only as fields, with no click handling.
        target.webViewRadar = Utils.findRequiredViewAsType(source, R.id.web_view_radar, "field 'webViewRadar'", WebView.class);
        target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
        target.rlProgress = Utils.findRequiredViewAsType(source, R.id.rl_progress, "field 'rlProgress'", RelativeLayout.class);
        target.frDropMenuRadar = Utils.findRequiredViewAsType(source, R.id.fr_drop_menu_radar, "field 'frDropMenuRadar'", FrameLayout.class);
        target.llAdsRadar = Utils.findRequiredViewAsType(source, R.id.ll_ads_radar, "field 'llAdsRadar'", LinearLayout.class);
        target.drawerLayoutRadar = Utils.findRequiredViewAsType(source, R.id.drawer_layout_radar, "field 'drawerLayoutRadar'", DrawerLayout.class);
        view = Utils.findRequiredView(source, R.id.iv_previous_radar, "field 'ivPreviousRadar' and method 'onPreviousAddress'");
        target.ivPreviousRadar = Utils.castView(view, R.id.iv_previous_radar, "field 'ivPreviousRadar'", ImageView.class);
        viewPreviousRadar = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPreviousAddress();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_next_radar, "field 'ivNextRadar' and method 'onNextAddress'");
        target.ivNextRadar = Utils.castView(view, R.id.iv_next_radar, "field 'ivNextRadar'", ImageView.class);
        viewNextRadar = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNextAddress();
            }
        });
        // These are click-only views: the listener is attached, and the view is kept only so
        // unbind can detach it.
        view = Utils.findRequiredView(source, R.id.btn_menu_radar, "method 'onMenuClicked'");
        viewMenuRadar = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMenuClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.fab_weather_forecast, "method 'onShowWeatherForecast'");
        viewWeatherForecast = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShowWeatherForecast();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_radar_reload, "method 'onReload'");
        viewRadarReload = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onReload();
            }
        });
    }

    @Override
    public void unbind() {
        RadarActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the activity's fields drops its references to the bound views.
        target.tvAddressRadar = null;
        target.tvTypeRadar = null;
        target.ivDropMenu = null;
        target.ivCloseRadar = null;
        target.webViewRadar = null;
        target.tvProgress = null;
        target.rlProgress = null;
        target.frDropMenuRadar = null;
        target.llAdsRadar = null;
        target.drawerLayoutRadar = null;
        target.ivPreviousRadar = null;
        target.ivNextRadar = null;

        // Each stored view loses its listener, so clicks no longer reach the activity.
        viewAddressRadar.setOnClickListener(null);
        viewAddressRadar = null;
        viewDropMenu.setOnClickListener(null);
        viewDropMenu = null;
        viewCloseRadar.setOnClickListener(null);
        viewCloseRadar = null;
        viewPreviousRadar.setOnClickListener(null);
        viewPreviousRadar = null;
        viewNextRadar.setOnClickListener(null);
        viewNextRadar = null;
        viewMenuRadar.setOnClickListener(null);
        viewMenuRadar = null;
        viewWeatherForecast.setOnClickListener(null);
        viewWeatherForecast = null;
        viewRadarReload.setOnClickListener(null);
        viewRadarReload = null;
    }
}
