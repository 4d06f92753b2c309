// Stand-in for MPAndroidChart's ComponentBase (no registry here serves the library); written from this app's calls.
package com.github.mikephil.charting.components;

/** A part of a chart (legend, description, axis) that is drawn only while enabled. */
public abstract class ComponentBase {

    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
