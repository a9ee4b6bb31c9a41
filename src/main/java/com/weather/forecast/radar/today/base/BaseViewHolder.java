/*
 * ViewHolder base in which the adapter supplies the row position through bindPosition, and
 * subclasses fill their views in onBindView.
 */
package com.weather.forecast.radar.today.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    private int position;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    protected abstract void onBindView();

    /**
     * The position is stored before onBindView runs, so the stored value always refers to the
     * current bind.
     */
    public void bindPosition(int position) {
        this.position = position;
        onBindView();
    }

}
