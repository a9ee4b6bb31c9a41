/*
 * Binds MainActivity's views and click handlers in the ButterKnife style. The constructor finds
 * required views under the given root, assigns them to the activity's fields and attaches
 * debounced click listeners. unbind reverses this, and views whose listeners must be removed later
 * are kept in the binding's fields. unbind works once; a second call throws.
 */
package com.weather.forecast.radar.today;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    private View viewProgressLoading;

    private View viewWarningAutoStartManager;

    private View viewSplash;

    /**
     * findRequiredView throws if an id is missing, so a layout lacking any of these views fails at
     * bind time, with the quoted field or method named in the message.
     */
    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.progress_loading, "field 'mProgressLoading' and method 'fakeClick'");
        target.mProgressLoading = Utils.castView(view, R.id.progress_loading, "field 'mProgressLoading'", FrameLayout.class);
        viewProgressLoading = view;
        // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a burst of
        // taps calls fakeClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.fakeClick();
            }
        });
        target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.iv_warning_auto_start_manager, "field 'ivWarningAutoStartManager' and method 'showDialogAutoStartManager'");
        target.ivWarningAutoStartManager = Utils.castView(view, R.id.iv_warning_auto_start_manager, "field 'ivWarningAutoStartManager'", AppCompatImageView.class);
        viewWarningAutoStartManager = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showDialogAutoStartManager();
            }
        });
        // rl_splash has no field on the activity; only its click handler is bound, and it shares
        // fakeClick with the progress view.
        view = Utils.findRequiredView(source, R.id.rl_splash, "method 'fakeClick'");
        viewSplash = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.fakeClick();
            }
        });
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // target is cleared before anything else, so a second call fails with the exception above
        // instead of nulling fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mProgressLoading = null;
        target.ivDarkBackground = null;
        target.ivWarningAutoStartManager = null;

        // Removing the listeners stops the views from holding the anonymous listeners, which
        // reference the activity.
        viewProgressLoading.setOnClickListener(null);
        viewProgressLoading = null;
        viewWarningAutoStartManager.setOnClickListener(null);
        viewWarningAutoStartManager = null;
        viewSplash.setOnClickListener(null);
        viewSplash = null;
    }
}
