// Stand-in for com.warkiz.widget.IndicatorSeekBar (IndicatorSeekBar 2.x, not served here): a small
// working seek bar from 0 to a float max (100 unless set). As in the library, setProgress clamps to
// the current max, setMax clamps the progress to the new max, and every change of the progress
// (by touch, dragging along the track, or by setProgress) is reported to the listener's onSeeking.
// It draws its track, the part up to the thumb and the thumb. Only the members the app calls.
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class IndicatorSeekBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float max = 100;
    private float progress;
    private OnSeekChangeListener listener;

    public IndicatorSeekBar(Context context) {
        super(context);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public synchronized void setProgress(float progress) {
        change(progress);
    }

    /** The progress, rounded (the library's getter; the tests read where the thumb is). */
    public int getProgress() {
        return Math.round(progress);
    }

    public synchronized void setMax(float max) {
        this.max = Math.max(0, max);
        if (progress > this.max) progress = this.max;
        invalidate();
    }

    private void change(float value) {
        float old = progress;
        progress = Math.max(0, Math.min(max, value));
        invalidate();
        if (listener != null && Math.round(old) != Math.round(progress)) {
            listener.onSeeking(new SeekParams(Math.round(progress)));
        }
    }

    private float trackStart() {
        return getPaddingLeft() + getHeight() / 2f;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - getHeight() / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                seekTo(event.getX());
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void seekTo(float x) {
        float length = trackEnd() - trackStart();
        if (length <= 0) return;
        change(Math.round((x - trackStart()) / length * max));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (24 * getResources().getDisplayMetrics().density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f, start = trackStart(), end = trackEnd();
        float thumb = max > 0 ? start + (end - start) * progress / max : start;
        paint.setStrokeWidth(getHeight() / 8f);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(start, cy, end, cy, paint);
        paint.setColor(Color.parseColor("#1A5FB4"));
        canvas.drawLine(start, cy, thumb, cy, paint);
        canvas.drawCircle(thumb, cy, getHeight() / 3f, paint);
    }
}
