// Stand-in for MPAndroidChart's LineDataSet (no registry here serves the library); written from this app's calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** The points of one line and how it is drawn: line, circles on the points, fill below. Sizes in dp. */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    /**
     * The library's defaults differ: a 2.5 dp line, 8 dp circles, and circle and fill colour
     * rgb(140, 234, 255).
     */
    private float mLineWidth = 1f;
    private int mCircleColor = Color.rgb(64, 160, 230);
    private float mCircleRadius = 4f;
    private boolean mDrawCircleHole = true;
    private boolean mDrawFilled;
    private Drawable mFillDrawable;
    private int mFillColor = Color.rgb(64, 160, 230);

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    /**
     * The width is stored unclamped, while the library limits it to 0..10 dp.
     */
    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public int getCircleColor() {
        return mCircleColor;
    }

    public void setCircleRadius(float radius) {
        mCircleRadius = radius;
    }

    public float getCircleRadius() {
        return mCircleRadius;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    public boolean isDrawCircleHole() {
        return mDrawCircleHole;
    }

    public void setDrawFilled(boolean enabled) {
        mDrawFilled = enabled;
    }

    public boolean isDrawFilled() {
        return mDrawFilled;
    }

    /** The area below the line is filled with this drawable, or else with the fill colour. */
    public void setFillDrawable(Drawable drawable) {
        mFillDrawable = drawable;
    }

    public Drawable getFillDrawable() {
        return mFillDrawable;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public int getFillColor() {
        return mFillColor;
    }
}
