// Stand-in for MPAndroidChart's PieDataSet (no registry here serves the library); written from this app's calls.
package com.github.mikephil.charting.data;

import java.util.List;

/** The slices of a pie, with the gap between them (dp). */
public class PieDataSet extends DataSet<PieEntry> {

    private float mSliceSpace;

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    public void setSliceSpace(float space) {
        // The space is stored unclamped, while the library limits it to 0..20 dp.
        mSliceSpace = space;
    }

    public float getSliceSpace() {
        return mSliceSpace;
    }
}
