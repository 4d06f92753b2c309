// Stand-in for MPAndroidChart's ILineDataSet (no registry here serves the library); written from this app's calls.
package com.github.mikephil.charting.interfaces.datasets;

/** The type LineData lists its data sets under; LineDataSet is the one kind there is here. */
public interface ILineDataSet {
}
