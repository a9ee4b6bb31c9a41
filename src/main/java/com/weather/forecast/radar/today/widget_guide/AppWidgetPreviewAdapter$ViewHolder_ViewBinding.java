/*
 * Wires the four views of one widget preview row into its holder and later clears them. The
 * constructor finds each view by id in the inflated row and casts it to the field's type. unbind
 * drops the holder reference first, so a second call throws, and then nulls every field.
 */
package com.weather.forecast.radar.today.widget_guide;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

public class AppWidgetPreviewAdapter$ViewHolder_ViewBinding implements Unbinder {
    private AppWidgetPreviewAdapter.ViewHolder target;

    /**
     * Each lookup throws at once if the id is missing or the view has another type, so a layout
     * mismatch shows up when the row is created rather than on first use.
     */
    public AppWidgetPreviewAdapter$ViewHolder_ViewBinding(AppWidgetPreviewAdapter.ViewHolder target, View source) {
        this.target = target;

        target.cardView = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'cardView'", CardView.class);
        target.ivBackgroundPreview = Utils.findRequiredViewAsType(source, R.id.iv_background_preview, "field 'ivBackgroundPreview'", AppCompatImageView.class);
        target.ivWidgetPreview = Utils.findRequiredViewAsType(source, R.id.iv_widget_preview, "field 'ivWidgetPreview'", AppCompatImageView.class);
        target.tvWidgetName = Utils.findRequiredViewAsType(source, R.id.tv_widget_name, "field 'tvWidgetName'", TextView.class);
    }

    @Override
    public void unbind() {
        AppWidgetPreviewAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cardView = null;
        target.ivBackgroundPreview = null;
        target.ivWidgetPreview = null;
        target.tvWidgetName = null;
    }
}
