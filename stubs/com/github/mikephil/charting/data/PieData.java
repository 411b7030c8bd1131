/*
 * Stand-in for MPAndroidChart's PieData (the library is not on Maven Central): holds the single
 * data set a PieChart draws.
 */
package com.github.mikephil.charting.data;

import java.util.Collections;

public class PieData extends ChartData<PieDataSet> {

    public PieData(PieDataSet dataSet) {
        super(Collections.singletonList(dataSet));
    }
}
