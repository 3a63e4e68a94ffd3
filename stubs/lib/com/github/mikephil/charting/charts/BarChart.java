// Stand-in for com.github.mikephil.charting.charts.BarChart (MPAndroidChart, a renderer not run
// here): a plain bar-chart view. It keeps the data it is given and draws each bar from the left
// axis' minimum up to its value, the value above it and the x axis' labels under it. Zoom, shadows,
// grid background and highlighting are kept as flags only. Only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Description description;
    private BarData data;
    private boolean pinchZoom, scaleEnabled = true, drawBarShadow, drawGridBackground;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getBarData() {
        return data;
    }

    /**
     * Only bars, their values, the baseline, the left axis line and x labels are drawn. The
     * description, legend and right axis set on this view are never drawn, while MPAndroidChart
     * draws its description and legend by default.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        float density = getResources().getDisplayMetrics().density;
        float textSize = 11 * density;
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);

        // x range: the labelled positions when the x axis has labels, else the entries' extent
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = 0;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            BarDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) return;
        minX -= 1;
        maxX += 1;
        float minY = axisLeft.getAxisMinimum() != null ? axisLeft.getAxisMinimum() : 0;
        float top = maxY + (maxY - minY) * axisLeft.getSpaceTop() / 100f;
        if (top <= minY) top = minY + 1;

        float left = getPaddingLeft(), right = getWidth() - getPaddingRight();
        float upper = getPaddingTop() + textSize, bottom = getHeight() - getPaddingBottom() - textSize * 1.6f;
        float unitX = (right - left) / (maxX - minX), unitY = (bottom - upper) / (top - minY);

        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(density);
        canvas.drawLine(left, bottom, right, bottom, paint);
        if (axisLeft.isEnabled()) canvas.drawLine(left, upper, left, bottom, paint);

        for (int s = 0; s < data.getDataSetCount(); s++) {
            BarDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float cx = left + (e.getX() - minX) * unitX;
                float half = data.getBarWidth() * unitX / 2;
                float y = bottom - (e.getY() - minY) * unitY;
                paint.setColor(set.getColor());
                canvas.drawRect(cx - half, y, cx + half, bottom, paint);
                paint.setColor(Color.DKGRAY);
                String value = data.getValueFormatter() != null
                        ? data.getValueFormatter().getFormattedValue(e.getY()) : String.valueOf(e.getY());
                canvas.drawText(value, cx, y - textSize * 0.3f, paint);
            }
        }
        if (xAxis.isEnabled()) {
            paint.setColor(Color.DKGRAY);
            for (int x = (int) Math.ceil(minX); x <= maxX; x++) {
                String label = xAxis.getValueFormatter() != null
                        ? xAxis.getValueFormatter().getAxisLabel(x) : String.valueOf(x);
                canvas.drawText(label, left + (x - minX) * unitX, bottom + textSize * 1.2f, paint);
            }
        }
    }
}
