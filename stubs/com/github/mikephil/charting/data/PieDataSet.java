/*
 * Stand-in for MPAndroidChart's PieDataSet (the library is not on Maven Central): the slices of a
 * pie chart, coloured by position through setColors.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }
}
