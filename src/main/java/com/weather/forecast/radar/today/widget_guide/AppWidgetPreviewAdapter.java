/*
 * Feeds a two-column grid of widget previews from a list of WidgetGuideInfo entries. Each row is
 * inflated from item_app_widgets. Its holder reads the entry at its position, sets the title, and
 * loads the preview and background drawables through Glide. Taps on any card go to one
 * OnPreviewClickListener without a position, so every card triggers the same action. The list is
 * held by reference, so the count follows whatever the caller's list holds.
 */
package com.weather.forecast.radar.today.widget_guide;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.utility.DebugLog;
import com.weather.forecast.radar.today.base.BaseViewHolder;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.util.List;

public class AppWidgetPreviewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private List<WidgetGuideInfo> widgets;
    private Context context;
    private OnPreviewClickListener listener;

    public AppWidgetPreviewAdapter(Context context, List<WidgetGuideInfo> widgets, OnPreviewClickListener listener) {
        this.context = context;
        this.widgets = widgets;
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_app_widgets, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The holder built in onCreateViewHolder overrides bindPosition and reads the adapter's
        // list and context directly as an inner class.
        holder.bindPosition(position);
    }

    @Override
    public int getItemCount() {
      return  widgets.size();
    }

    /**
     * The same resource id is used for the image and its placeholder, so the drawable shows at
     * once while the center-cropped load runs. Any exception from the request is logged rather
     * than thrown.
     */
    public void loadImage(Context context, int drawable, ImageView imageView) {
        try {
            Glide.with(context).load(drawable).apply(new com.bumptech.glide.request.RequestOptions().centerCrop()
                    .placeholder(drawable).priority(Priority.IMMEDIATE))
                    .into(imageView);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.card_view)
        CardView cardView;

        @BindView(R.id.iv_background_preview)
        AppCompatImageView ivBackgroundPreview;

        @BindView(R.id.iv_widget_preview)
        AppCompatImageView ivWidgetPreview;

        @BindView(R.id.tv_widget_name)
        TextView tvWidgetName;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bindPosition(int position) {
            super.bindPosition(position);

            WidgetGuideInfo weatherAppWidget = widgets.get(position);

            tvWidgetName.setText(weatherAppWidget.title);
            loadImage(context, weatherAppWidget.previewRes, ivWidgetPreview);
            loadImage(context, weatherAppWidget.backgroundRes, ivBackgroundPreview);

            // A new listener is set on every bind, replacing the one left from the row's previous
            // position.
            cardView.setOnClickListener(this::onCardClick);
        }

        @Override
        protected void onBindView() {

        }

        private void onCardClick(View view) {
            // With a null listener, taps do nothing.
            if (listener != null) {
                listener.onPreviewClick();
            }
        }
    }

    public interface OnPreviewClickListener {

        void onPreviewClick();

    }

}
