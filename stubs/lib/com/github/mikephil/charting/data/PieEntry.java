// Stand-in for MPAndroidChart's PieEntry (no registry here serves the library); written from this app's calls.
package com.github.mikephil.charting.data;

/** One slice of a pie: its value (the slice's share of the sum) and its label. */
public class PieEntry extends Entry {

    private final String mLabel;

    public PieEntry(float value, String label, Object data) {
        super(0f, value, data);
        mLabel = label;
    }

    public float getValue() {
        return getY();
    }

    public String getLabel() {
        return mLabel;
    }
}
