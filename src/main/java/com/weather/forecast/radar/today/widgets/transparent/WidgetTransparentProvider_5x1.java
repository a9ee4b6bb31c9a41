/*
 * Single-row transparent provider on TransparentWidgetBaseAlt. It reports one row, returns its own
 * class and chooses a layout by row-height checks.
 */
package com.weather.forecast.radar.today.widgets.transparent;

import android.content.Context;

import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

public class WidgetTransparentProvider_5x1 extends TransparentWidgetBaseAlt {
    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public int getLayoutId(Context context) {
        // The first true check decides, tested from largest height down; the default layout covers
        // the case where none holds.
        if (isAboveLargeRowHeight(context))
            return R.layout.view_widget_transparent_5x1_note8;
        else if (isAboveMinRowHeight(context))
            return R.layout.view_widget_transparent_5x1_s8;
        else if (isRowHeightSufficient(context))
            return R.layout.view_widget_transparent_5x1_hl;
        else
            return R.layout.view_widget_transparent_5x1;
    }

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_5x1.class;
    }
}
