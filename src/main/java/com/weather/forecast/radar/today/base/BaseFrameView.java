/*
 * FrameLayout base for screen sub-views. It records the hosting BaseActivity, notifies it through
 * onFrameAttached and requires subclasses to provide setupList.
 */
package com.weather.forecast.radar.today.base;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseFrameView extends FrameLayout implements ViewContract {

    private BaseActivity activity;

    public BaseFrameView(Context context) {
        super(context);
        bindActivity(context);
    }

    /**
     * Any other context leaves activity null, so getBaseActivity returns null and onFrameAttached
     * is not called.
     */
    private void bindActivity(Context context) {
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
            activity.onFrameAttached();
        }
    }

    public BaseActivity getBaseActivity() {
        return activity;
    }
    protected abstract void setupList();

}
