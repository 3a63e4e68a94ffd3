// Stand-in for com.github.mikephil.charting.components.YAxis (MPAndroidChart): a vertical axis with
// its lowest value and the space left above the tallest bar (percent of the range).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private float spaceTop = 10f;
    private Float axisMinimum;

    public void setSpaceTop(float percent) {
        this.spaceTop = percent;
    }

    public float getSpaceTop() {
        return spaceTop;
    }

    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }

    /** The set minimum, or null when the chart takes it from its data. */
    public Float getAxisMinimum() {
        return axisMinimum;
    }
}
