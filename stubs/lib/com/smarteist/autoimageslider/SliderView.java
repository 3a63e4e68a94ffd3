// Stand-in for com.smarteist.autoimageslider.SliderView (AutoImageSlider, not served here): a small
// working slider. It holds one page per adapter position, shows one at a time and, with auto-cycle
// on, moves to the next page every scrollTimeInSec seconds (direction 1 goes backwards, 2 back and
// forth, any other value forwards). Only the members the app calls.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SliderView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable cycle = this::cycle;
    private int scrollTimeInSec = 2;
    private int direction;
    private int step = 1;
    private boolean autoCycle;
    private boolean cycling;
    private int current;

    public SliderView(Context context) {
        super(context);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAutoCycleDirection(int direction) {
        this.direction = direction;
        step = direction == 1 ? -1 : 1;
    }

    /**
     * Pages switch only by this view's own timer, which shows one child and hides the rest; the
     * library's slider is built on a ViewPager, so unlike here its pages can be swiped and change
     * with an animation, and it shows a page indicator.
     */
    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(page(adapter, i), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        show(0);
    }

    private <VH extends SliderViewAdapter.ViewHolder> View page(SliderViewAdapter<VH> adapter, int position) {
        VH holder = adapter.onCreateViewHolder(this);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    public void setScrollTimeInSec(int seconds) {
        scrollTimeInSec = seconds;
        if (cycling) startAutoCycle();
    }

    public void setAutoCycle(boolean autoCycle) {
        this.autoCycle = autoCycle;
        if (!autoCycle) stopAutoCycle();
    }

    public void startAutoCycle() {
        cycling = true;
        handler.removeCallbacks(cycle);
        handler.postDelayed(cycle, scrollTimeInSec * 1000L);
    }

    private void stopAutoCycle() {
        cycling = false;
        handler.removeCallbacks(cycle);
    }

    private void cycle() {
        int count = getChildCount();
        if (count > 1) {
            int next = current + step;
            if (direction == 2 && (next < 0 || next >= count)) {
                step = -step;
                next = current + step;
            }
            show((next + count) % count);
        }
        if (autoCycle && cycling) handler.postDelayed(cycle, scrollTimeInSec * 1000L);
    }

    private void show(int position) {
        current = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == position ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (cycling && autoCycle) startAutoCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }
}
