/*
 * Common activity base that applies the locale wrapper to its context and hides the soft keyboard
 * when a tap lands outside the focused EditText. It also forwards activity results to child
 * fragments and owns a material dialog created in onCreate. The activity registers with the
 * AppState refresh, start, load and stop dispatchers in onCreate and removes itself in onDestroy.
 * Subclasses override only the event hooks they need.
 */
package com.weather.forecast.radar.today.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weather.forecast.radar.today.helpers.LocaleWrapper;
import com.weather.forecast.radar.today.utils.DialogHelper;
import com.weather.forecast.radar.today.weather.AppState;
import com.weather.forecast.radar.today.weather.event.load.LoadListener;
import com.weather.forecast.radar.today.weather.event.refresh.RefreshListener;
import com.weather.forecast.radar.today.weather.event.start.StartListener;
import com.weather.forecast.radar.today.weather.event.stop.StopListener;

/**
 * Base activity. It wraps its context through LocaleWrapper, stays registered with the four
 * AppState dispatchers from onCreate to onDestroy, and hides the keyboard on taps outside a
 * focused EditText. The event callbacks are empty defaults.
 */
public abstract class BaseActivity extends AppCompatActivity implements ActivityView, StartListener, StopListener, LoadListener, RefreshListener {

    private MaterialDialog materialDialog;
    private ProgressDialog progressDialog;

    /**
     * Wraps again on configuration change because the system may reset the locale.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleWrapper.wrap(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    /**
     * Focus is read before dispatch so the check applies to the EditText that had focus when the
     * touch began.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Bắt sự kiện touch trên editext và ẩn bàn phím ảo khi touch ra ngoài khu vực edittext
        View view = this.getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (view instanceof EditText) {
            View w = this.getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Turns screen coordinates into the EditText parent's coordinates. For example, with
            // left 100, on-screen x 150 and raw x 160, x becomes 110, which lies inside the range
            // from left to right.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // Only the finger lift counts, so a drag that starts inside the field does not close
            // the keyboard halfway.
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {

                // Failures here are ignored, for example when focus has gone by the time the touch
                // is handled.
                try {
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0); //ẩn bàn phím
                } catch (Exception ignored) {
                }
            }
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDialog();
        // Each listener added here is removed in onDestroy, so the static dispatchers do not keep
        // holding a destroyed activity.
        AppState.refreshDispatcher.addListener(this);
        AppState.startDispatcher.addListener(this);
        AppState.loadDispatcher.addListener(this);
        AppState.stopDispatcher.addListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to each non-null fragment first, so nested fragments see them even when their
        // own request codes do not reach them directly.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initDialog() {
        materialDialog = DialogHelper.createMaterialDialog(this);
    }

    public Context getActivityContext() {
        return this;
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void dismissDialog() {
        if (materialDialog != null && materialDialog.isShowing()) {
            try {
                materialDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Dialogs are closed before the references are cleared, so no window is left attached to a
     * finished activity.
     */
    @Override
    protected void onDestroy() {
        hideProgressDialog();
        dismissDialog();
        materialDialog = null;
        progressDialog = null;
        AppState.refreshDispatcher.removeListener(this);
        AppState.startDispatcher.removeListener(this);
        AppState.loadDispatcher.removeListener(this);
        AppState.stopDispatcher.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onRefreshEvent() {

    }

    @Override
    public void onStartEvent() {

    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onStopEvent() {

    }

    /**
     * Hook that BaseFrameView calls when a frame view is built with this activity as its context.
     */
    public void onFrameAttached() {

    }
}
