/*
 * Two-row transparent provider on TransparentWidgetDetailsAlt, so its update includes the
 * humidity, UV, moon phase, rain and wind fields. Only the row count, layout and class are set
 * here.
 */
package com.weather.forecast.radar.today.widgets.transparent;

import android.content.Context;

import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

public class WidgetTransparentProvider_5x2 extends TransparentWidgetDetailsAlt {
    @Override
    public int getRowCount() {
        return 2;
    }

    @Override
    public int getLayoutId(Context context) {
        // The row-height checks are tried from largest to smallest; the default layout is returned
        // only if all fail.
        if (isAboveLargeRowHeight(context))
            return R.layout.view_widget_transparent_5x2_note8;
        else if (isAboveMinRowHeight(context))
            return R.layout.view_widget_transparent_5x2_s8;
        else if (isRowHeightSufficient(context))
            return R.layout.view_widget_transparent_5x2_hl;
        else
            return R.layout.view_widget_transparent_5x2;
    }

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_5x2.class;
    }
}
