/*
 * Draws a daily temperature bar chart in a RecyclerView. Each item shows labels for its minimum
 * and maximum temperature and an image whose height is scaled from the item's values. The typed
 * onCreateViewHolder and onBindViewHolder do the work, and the untyped bind override casts the
 * holder and delegates.
 */
package com.weather.forecast.radar.today.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.radar.today.models.BarChartItem;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.util.List;

public class DailyChartAdapter extends RecyclerView.Adapter {
    private List<BarChartItem> items;
    private Context context;

    // bind callback of the support adapter
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((ChartViewHolder) holder, position);
    }

    public DailyChartAdapter(Context context, List<BarChartItem> items) {
        this.context = context;
        this.items = items;
    }

    public ChartViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_chart_daily, viewGroup, false);
        return new ChartViewHolder(itemView);
    }

    /**
     * Each label gets a leading space and, on API 21 and above, a trailing ᵒ mark, then is
     * trimmed, so a value of 12 shows as "12ᵒ" with no padding.
     */
    public void onBindViewHolder(ChartViewHolder holder, int position) {
        StringBuilder tempMin = new StringBuilder();
        StringBuilder tempMax = new StringBuilder();
        tempMin.append(" ");
        tempMin.append(items.get(position).tempMin);
        tempMax.append(" ");
        tempMax.append(items.get(position).tempMax);
        if (Build.VERSION.SDK_INT >= 21) {
            tempMin.append("ᵒ");
            tempMax.append("ᵒ");
        }
        holder.tvTempMin.setText(tempMin.toString().trim());
        holder.tvTempMax.setText(tempMax.toString().trim());
        setBarHeight(holder.ivChart, items.get(position));
    }

    // item count
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Height is 165dp in pixels divided by progressMax, times progressMax minus (max - tempMax),
     * using integer division since the result goes straight into an int. Example: 495px,
     * progressMax 10, max 30, tempMax 25 gives 495/10 = 49, times 5 = 245px. Any exception, such
     * as a zero progressMax or params that are not LinearLayout params, is logged and the bar
     * keeps its current height.
     */
    private void setBarHeight(View view, BarChartItem item) {
        try {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.height = UtilsLib.convertDPtoPixel(context, 165) / item.progressMax
                    * (item.progressMax - (item.max - item.tempMax));
            view.setLayoutParams(layoutParams);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public class ChartViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTempMax;
        public TextView tvTempMin;
        public ImageView ivChart;

        public ChartViewHolder(View itemView) {
            super(itemView);
            tvTempMax = (TextView) itemView.findViewById(R.id.tv_temp_max);
            tvTempMin = (TextView) itemView.findViewById(R.id.tv_temp_min);
            ivChart = (ImageView) itemView.findViewById(R.id.iv_chart_item_daily);
        }
    }
}
