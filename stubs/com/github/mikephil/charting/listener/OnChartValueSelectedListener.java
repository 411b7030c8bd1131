/*
 * Stand-in for MPAndroidChart's OnChartValueSelectedListener (the library is not on Maven
 * Central): told when a tap on the chart selects an entry or clears the selection.
 */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
