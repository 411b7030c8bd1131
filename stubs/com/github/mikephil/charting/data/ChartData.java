/*
 * Stand-in for MPAndroidChart's ChartData (the library is not on Maven Central): the data sets a
 * chart shows, with the overall and per-axis value range, and setters that apply value-label
 * settings to every set.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    protected final List<T> mDataSets = new ArrayList<>();

    private float yMax, yMin, xMax, xMin;

    public ChartData() {
        calcMinMax();
    }

    protected ChartData(List<T> dataSets) {
        mDataSets.addAll(dataSets);
        notifyDataChanged();
    }

    /**
     * Call after changing entries directly, so the value range is read again.
     */
    public void notifyDataChanged() {
        calcMinMax();
    }

    private void calcMinMax() {
        yMax = -Float.MAX_VALUE;
        yMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        xMin = Float.MAX_VALUE;
        for (T set : mDataSets) {
            set.calcMinMax();
            include(set);
        }
    }

    private void include(T set) {
        if (set.getEntryCount() == 0) {
            return;
        }
        yMax = Math.max(yMax, set.getYMax());
        yMin = Math.min(yMin, set.getYMin());
        xMax = Math.max(xMax, set.getXMax());
        xMin = Math.min(xMin, set.getXMin());
    }

    public void addDataSet(T dataSet) {
        if (dataSet == null) {
            return;
        }
        mDataSets.add(dataSet);
        include(dataSet);
    }

    public boolean removeDataSet(T dataSet) {
        boolean removed = mDataSets.remove(dataSet);
        if (removed) {
            calcMinMax();
        }
        return removed;
    }

    /**
     * Appends the entry to the set at dataSetIndex; an index without a set is ignored.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void addEntry(Entry e, int dataSetIndex) {
        if (dataSetIndex < 0 || dataSetIndex >= mDataSets.size()) {
            return;
        }
        IDataSet set = mDataSets.get(dataSetIndex);
        if (set.addEntry(e)) {
            yMax = Math.max(yMax, e.getY());
            yMin = Math.min(yMin, e.getY());
            xMax = Math.max(xMax, e.getX());
            xMin = Math.min(xMin, e.getX());
        }
    }

    /**
     * Removes every data set.
     */
    public void clearValues() {
        mDataSets.clear();
        notifyDataChanged();
    }

    public T getDataSetByIndex(int index) {
        if (index < 0 || index >= mDataSets.size()) {
            return null;
        }
        return mDataSets.get(index);
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    /**
     * Total number of entries over all sets.
     */
    public int getEntryCount() {
        int count = 0;
        for (T set : mDataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    /**
     * Lowest y of the sets drawn against the given axis; the overall minimum when no set uses it.
     */
    public float getYMin(YAxis.AxisDependency axis) {
        float min = Float.MAX_VALUE;
        for (T set : mDataSets) {
            if (set.getAxisDependency() == axis && set.getEntryCount() > 0) {
                min = Math.min(min, set.getYMin());
            }
        }
        return min == Float.MAX_VALUE ? yMin : min;
    }

    /**
     * Highest y of the sets drawn against the given axis; the overall maximum when no set uses it.
     */
    public float getYMax(YAxis.AxisDependency axis) {
        float max = -Float.MAX_VALUE;
        for (T set : mDataSets) {
            if (set.getAxisDependency() == axis && set.getEntryCount() > 0) {
                max = Math.max(max, set.getYMax());
            }
        }
        return max == -Float.MAX_VALUE ? yMax : max;
    }

    public void setDrawValues(boolean enabled) {
        for (T set : mDataSets) {
            set.setDrawValues(enabled);
        }
    }

    public void setValueFormatter(ValueFormatter formatter) {
        for (T set : mDataSets) {
            set.setValueFormatter(formatter);
        }
    }

    public void setValueTextColor(int color) {
        for (T set : mDataSets) {
            set.setValueTextColor(color);
        }
    }

    public void setValueTextSize(float size) {
        for (T set : mDataSets) {
            set.setValueTextSize(size);
        }
    }
}
