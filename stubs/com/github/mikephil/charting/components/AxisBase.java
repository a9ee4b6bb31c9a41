// Stand-in for com.github.mikephil.charting.components.AxisBase (MPAndroidChart): stores the settings;
// the LineChart stand-in scales to a custom minimum/maximum when one is set.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    protected boolean drawGridLines = true;
    protected boolean drawAxisLine = true;
    protected boolean customAxisMin;
    protected boolean customAxisMax;
    protected float axisMinimum;
    protected float axisMaximum;

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    public void setAxisMinimum(float min) {
        this.customAxisMin = true;
        this.axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        this.customAxisMax = true;
        this.axisMaximum = max;
    }

    public boolean isAxisMinCustom() {
        return customAxisMin;
    }

    public boolean isAxisMaxCustom() {
        return customAxisMax;
    }

    public float getAxisMinimum() {
        // This gives 0 until setAxisMinimum is called, and getAxisMaximum does the same until its
        // setter is called, whereas the library's axis reports bounds computed from the data.
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }
}
