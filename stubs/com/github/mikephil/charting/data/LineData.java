/*
 * Stand-in for MPAndroidChart's LineData (the library is not on Maven Central): the line data sets
 * of a LineChart.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineData extends ChartData<ILineDataSet> {

    public LineData() {
        super();
    }
}
