// Stand-in for MPAndroidChart's LineChart (no registry here serves the library); written from this app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;
import java.util.Locale;

/**
 * Lines through their points, x spread over the plot's width between the points' least and greatest
 * x, y over its height between the left axis' minimum and maximum (else the points' range). Each
 * line has a circle on every point, optionally its values, and optionally a fill below it. The
 * animation's phase scales every y. This stand-in has no touch gestures (the app turns them off).
 */
public class LineChart extends Chart<LineData> {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private boolean mDrawGridBackground;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mArea;
    private float mXMin, mXMax, mYMin, mYMax;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /** Fills the plot's area light grey behind the lines. */
    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /** No dragging here. */
    public void setDragEnabled(boolean enabled) {
    }

    /** No zooming here. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** No zooming here. */
    public void setPinchZoom(boolean enabled) {
    }

    @Override
    protected boolean hasData() {
        if (mData == null) {
            return false;
        }
        for (ILineDataSet set : mData.getDataSets()) {
            if (!((LineDataSet) set).getValues().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private float toPixelX(float x) {
        return mArea.left + (x - mXMin) / (mXMax - mXMin) * mArea.width();
    }

    private float toPixelY(float y) {
        return mArea.bottom - (y - mYMin) / (mYMax - mYMin) * mArea.height();
    }

    @Override
    protected void drawData(Canvas canvas, RectF area) {
        mArea = area;
        mXMin = mData.getXMin();
        mXMax = mData.getXMax() > mXMin ? mData.getXMax() : mXMin + 1f;
        mYMin = mAxisLeft.getAxisMinimum(mData.getYMin());
        mYMax = mAxisLeft.getAxisMaximum(mData.getYMax());
        if (mYMax <= mYMin) {
            mYMax = mYMin + 1f;
        }
        mPaint.setPathEffect(null);
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(area, mPaint);
        }
        drawAxes(canvas);
        for (ILineDataSet s : mData.getDataSets()) {
            drawLine(canvas, (LineDataSet) s);
        }
    }

    private void drawAxes(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mDensity);
        mPaint.setColor(Color.GRAY);
        // Only the axis line is drawn in this stub; MPAndroidChart's XAxis also draws labels and
        // grid lines by default.
        if (mXAxis.isEnabled()) {
            canvas.drawLine(mArea.left, mArea.bottom, mArea.right, mArea.bottom, mPaint);
        }
        drawYAxis(canvas, mAxisLeft, mArea.left, Paint.Align.LEFT);
        drawYAxis(canvas, mAxisRight, mArea.right, Paint.Align.RIGHT);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float x, Paint.Align align) {
        if (!axis.isEnabled()) {
            return;
        }
        canvas.drawLine(x, mArea.top, x, mArea.bottom, mPaint);
        if (axis.isDrawZeroLine() && mYMin < 0f && mYMax > 0f) {
            canvas.drawLine(mArea.left, toPixelY(0f), mArea.right, toPixelY(0f), mPaint);
        }
        mTextPaint.setColor(Color.GRAY);
        mTextPaint.setTextSize(10 * mDensity);
        mTextPaint.setTextAlign(align);
        float shift = axis.getYOffset() * mDensity;
        float textX = align == Paint.Align.LEFT ? x + 2 * mDensity : x - 2 * mDensity;
        // Only the maximum and minimum are labelled in this stub, whereas MPAndroidChart's YAxis
        // spreads about six labels with grid lines by default.
        canvas.drawText(String.format(Locale.US, "%.0f", mYMax), textX, mArea.top + mTextPaint.getTextSize() + shift, mTextPaint);
        canvas.drawText(String.format(Locale.US, "%.0f", mYMin), textX, mArea.bottom - 2 * mDensity + shift, mTextPaint);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    private void drawLine(Canvas canvas, LineDataSet set) {
        List<Entry> values = set.getValues();
        int n = values.size();
        if (n == 0) {
            return;
        }
        float[] points = new float[n * 2];
        for (int i = 0; i < n; i++) {
            points[2 * i] = toPixelX(values.get(i).getX());
            points[2 * i + 1] = toPixelY(values.get(i).getY() * mPhaseY);
        }
        if (set.isDrawFilled() && n > 1) {
            Path fill = new Path();
            fill.moveTo(points[0], mArea.bottom);
            for (int i = 0; i < n; i++) {
                fill.lineTo(points[2 * i], points[2 * i + 1]);
            }
            fill.lineTo(points[2 * n - 2], mArea.bottom);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) mArea.left, (int) mArea.top, (int) mArea.right, (int) mArea.bottom);
                drawable.draw(canvas);
                canvas.restore();
            } else {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(85);
                canvas.drawPath(fill, mPaint);
            }
        }
        if (n > 1) {
            float[] segments = new float[(n - 1) * 4];
            for (int i = 0; i < n - 1; i++) {
                System.arraycopy(points, 2 * i, segments, 4 * i, 4);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(set.getLineWidth() * mDensity);
            // The whole line takes the set's first colour in this stub; MPAndroidChart colours
            // each segment by its index when a set holds several colours.
            mPaint.setColor(set.getColor(0));
            canvas.drawLines(segments, mPaint);
        }
        float radius = set.getCircleRadius() * mDensity;
        mPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(set.getValueTextColor());
        mTextPaint.setTextSize(set.getValueTextSize() * mDensity);
        for (int i = 0; i < n; i++) {
            float x = points[2 * i], y = points[2 * i + 1];
            mPaint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, radius, mPaint);
            if (set.isDrawCircleHole()) {
                mPaint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, radius / 2f, mPaint);
            }
            if (set.isDrawValues()) {
                canvas.drawText(set.formatValue(values.get(i).getY()), x, y - radius - 2 * mDensity, mTextPaint);
            }
        }
    }

    @Override
    protected void drawLegend(Canvas canvas, Legend legend, float x, float baseline) {
        for (ILineDataSet s : mData.getDataSets()) {
            LineDataSet set = (LineDataSet) s;
            x = legend.drawEntry(canvas, x, baseline, mDensity, set.getColor(0), set.getLabel(), set);
        }
    }
}
