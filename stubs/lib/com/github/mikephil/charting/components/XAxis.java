// Stand-in for MPAndroidChart's XAxis (no registry here serves the library); written from this app's calls.
package com.github.mikephil.charting.components;

/** The x axis of a LineChart, along the bottom of the plot; its range is that of the points. */
public class XAxis extends AxisBase {
}
