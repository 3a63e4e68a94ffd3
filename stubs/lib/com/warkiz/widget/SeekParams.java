// Stand-in for com.warkiz.widget.SeekParams (IndicatorSeekBar, not served here): what a seek bar
// reports while it moves. Only the member the app reads.
package com.warkiz.widget;

public class SeekParams {

    /** The progress, rounded to a whole number. */
    public int progress;

    SeekParams(int progress) {
        this.progress = progress;
    }
}
