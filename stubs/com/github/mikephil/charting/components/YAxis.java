/*
 * Stand-in for MPAndroidChart's YAxis (the library is not on Maven Central): one of the two
 * vertical axes of a line chart (left or right), with labels drawn outside or inside the chart area.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    /**
     * Which vertical axis a data set is plotted against.
     */
    public enum AxisDependency { LEFT, RIGHT }

    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    private final AxisDependency axisDependency;
    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;

    public YAxis(AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
    }

    public AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public YAxisLabelPosition getLabelPosition() {
        return position;
    }
}
