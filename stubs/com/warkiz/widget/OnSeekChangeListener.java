/*
 * Stand-in for the IndicatorSeekBar library's OnSeekChangeListener (not on Maven Central): told of
 * every progress change and of the start and end of a drag.
 */
package com.warkiz.widget;

public interface OnSeekChangeListener {

    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
