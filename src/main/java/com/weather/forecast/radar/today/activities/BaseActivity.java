/*
 * Serves as a base activity that runs every context through LocaleWrapper and hides the soft
 * keyboard when a tap ends outside the focused EditText. It also forwards activity results to
 * attached fragments and keeps a static reference to the instance that last ran onCreate or
 * onResume. Back presses go through finishOnce, whose flag is cleared again in onStop. The request
 * and Volley callbacks do nothing here, so a subclass overrides only the ones it needs.
 */
package com.weather.forecast.radar.today.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weather.forecast.radar.today.helpers.LocaleWrapper;
import com.weather.forecast.radar.today.request.RequestListener;
import com.weather.forecast.radar.today.request.RequestType;

import java.util.List;

public class BaseActivity extends AppCompatActivity implements RequestListener, Response.ErrorListener {
    /**
     * Assigned only in onCreate and onResume, so it holds whichever instance ran either callback
     * last.
     */
    private static BaseActivity instance;
    /**
     * Guard used by finishOnce; onStop sets it back to false.
     */
    private boolean finishing = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleWrapper.wrap(this);
    }

    protected void attachBaseContext(Context newBase) {
        // The wrapped context replaces newBase before super stores it, so resources this activity
        // resolves come from the wrapped context.
        newBase = LocaleWrapper.wrap(newBase);
        super.attachBaseContext(newBase);
    }

    // Hides the soft keyboard when a touch ends outside the focused EditText.
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before dispatch because super.dispatchTouchEvent may move focus; the check
        // applies when an EditText held focus as the touch arrived.
        View focusedBefore = this.getCurrentFocus();
        boolean handled = super.dispatchTouchEvent(ev);
        View v = this.getCurrentFocus();
        if (focusedBefore instanceof EditText && v != null) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Converts the screen position into v's parent coordinates so it can be compared with
            // v's bounds; e.g. v on screen at x=100 with left=20 and rawX=90 gives 90+20-100=10,
            // which is less than 20, so the touch counts as outside.
            float x = ev.getRawX() + v.getLeft() - scrcoords[0];
            float y = ev.getRawY() + v.getTop() - scrcoords[1];
            // Only the finger-up of a touch outside the bounds hides the keyboard, so a tap inside
            // the field leaves it open.
            if (ev.getAction() == MotionEvent.ACTION_UP && (x < v.getLeft() || x >= v.getRight() || y < v.getTop() || y > v.getBottom())) {
                // Any exception here, such as the window having no focused view, is swallowed and
                // the keyboard stays as it is.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(this.getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ex) {
                }
            }
        }
        return handled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null rather than savedInstanceState makes the framework start without restoring
        // saved state such as fragments.
        super.onCreate(null);
        instance = this;
    }


    // Forwards the result to every attached fragment.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null entries are skipped, and any exception from the fragment lookup or a fragment's
        // handler is swallowed, so super still runs.
        try {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (Exception ex) {
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        finishing = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back goes through finishOnce and false is returned, so repeated presses before
                // onStop finish the activity only once.
                finishOnce();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public static BaseActivity getInstance() {
        return instance;
    }

    // Finishes the activity at most once until it is stopped again.
    protected synchronized void finishOnce() {
        if (finishing) {
            return;
        }
        finishing = true;
        super.finish();
    }

    public Context getActivityContext() {
        return this;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onError(RequestType requestType, int errorCode, String response) {

    }

    @Override
    public void onSuccess(RequestType requestType, String response, String tag) {

    }
}
