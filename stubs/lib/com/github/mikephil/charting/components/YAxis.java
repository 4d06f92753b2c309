// Stand-in for MPAndroidChart's YAxis (no registry here serves the library); written from this app's calls.
package com.github.mikephil.charting.components;

/**
 * A y axis of a LineChart. Its minimum and maximum, where set, fix the plot's y range (else the points'
 * range is used); while enabled it shows its line, the range's ends as labels (shifted by the y
 * offset, dp) and, if asked, a line at zero.
 */
public class YAxis extends AxisBase {

    private Float mMinimum;
    private Float mMaximum;
    private float mYOffset;
    private boolean mDrawZeroLine;

    /** Limit lines can't be added here, so there are never any to remove. */
    public void removeAllLimitLines() {
    }

    public void setAxisMinimum(float min) {
        mMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mMaximum = max;
    }

    /** The set minimum, or the given one from the data. */
    public float getAxisMinimum(float dataMin) {
        return mMinimum != null ? mMinimum : dataMin;
    }

    public float getAxisMaximum(float dataMax) {
        return mMaximum != null ? mMaximum : dataMax;
    }

    public void setYOffset(float offset) {
        // The offset is stored as given in dp, so getYOffset returns dp here, while the library
        // converts it to pixels on set.
        mYOffset = offset;
    }

    public float getYOffset() {
        return mYOffset;
    }

    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }

    public boolean isDrawZeroLine() {
        return mDrawZeroLine;
    }
}
