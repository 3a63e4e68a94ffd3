// Stand-in for com.github.mikephil.charting.formatter.ValueFormatter (MPAndroidChart, a renderer
// not run here): turns a value into the text a chart draws, for an axis label or a bar's value.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {

    /** The text of an axis label at this value. */
    public String getAxisLabel(float value) {
        return getFormattedValue(value);
    }

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
