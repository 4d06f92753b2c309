// Stand-in for MPAndroidChart's AxisBase (no registry here serves the library); written from this app's calls.
package com.github.mikephil.charting.components;

/** An axis of a LineChart; while enabled the chart draws its line along the plot's edge. */
public abstract class AxisBase extends ComponentBase {

    /** Axis lines are always drawn solid here, so there is no dash to turn off. */
    public void disableAxisLineDashedLine() {
    }

    /** No grid lines are drawn here, so none are dashed. */
    public void disableGridDashedLine() {
    }
}
