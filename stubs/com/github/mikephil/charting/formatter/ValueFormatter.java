/*
 * Stand-in for MPAndroidChart's ValueFormatter (the library is not on Maven Central): turns a chart
 * value into the text drawn for it. Subclasses override the method for the place they format.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.PieEntry;

public abstract class ValueFormatter {

    /**
     * Text for a value or axis label.
     */
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    /**
     * Text for a pie slice's value; by default the same as getFormattedValue.
     */
    public String getPieLabel(float value, PieEntry pieEntry) {
        return getFormattedValue(value);
    }
}
