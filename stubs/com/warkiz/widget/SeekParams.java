/*
 * Stand-in for the IndicatorSeekBar library's SeekParams (not on Maven Central): the state handed
 * to OnSeekChangeListener.onSeeking.
 */
package com.warkiz.widget;

public class SeekParams {

    public final IndicatorSeekBar seekBar;
    public final int progress;
    public final boolean fromUser;

    SeekParams(IndicatorSeekBar seekBar, int progress, boolean fromUser) {
        this.seekBar = seekBar;
        this.progress = progress;
        this.fromUser = fromUser;
    }
}
