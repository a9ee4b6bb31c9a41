/*
 * Two-row transparent provider whose updates come from TransparentWidgetDetails, so it also shows
 * humidity, UV, moon phase, rain and wind. It supplies only the row count, class and layout.
 */
package com.weather.forecast.radar.today.widgets.transparent;

import android.content.Context;

import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

public class WidgetTransparentProvider_4x2 extends TransparentWidgetDetails {

    @Override
    public int getRowCount() {
        return 2;
    }

    @Override
    public int getLayoutId(Context context) {
        // The largest row-height check is tested first; the default layout applies only when all
        // three checks fail.
        if (isAboveLargeRowHeight(context)) {
            return R.layout.view_widget_transparent_4x2_note8;
        } else if (isAboveMinRowHeight(context)) {
            return R.layout.view_widget_transparent_4x2_s8;
        } else if (isRowHeightSufficient(context)) {
            return R.layout.view_widget_transparent_4x2_hl;
        } else {
            return R.layout.view_widget_transparent_4x2;
        }
    }

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_4x2.class;
    }
}
