// Stand-in for MPAndroidChart's Entry (no registry here serves the library); written from this app's calls.
package com.github.mikephil.charting.data;

/** One point of a chart: x, y and an object the caller may attach. */
public class Entry {

    private final float mX;
    private final float mY;
    private final Object mData;

    public Entry(float x, float y, Object data) {
        mX = x;
        mY = y;
        mData = data;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public Object getData() {
        return mData;
    }
}
