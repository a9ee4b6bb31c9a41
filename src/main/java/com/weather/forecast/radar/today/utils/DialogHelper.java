package com.weather.forecast.radar.today.utils;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

public final class DialogHelper {

    private DialogHelper() {
    }

    /**
     * Builds the indeterminate "please wait" dialog; the caller decides when to show it.
     */
    public static MaterialDialog createMaterialDialog(Context context) {
        return new MaterialDialog.Builder(context)
                .content(R.string.lbl_please_wait)
                .progress(true, 0)
                .cancelable(false)
                .build();
    }
}
