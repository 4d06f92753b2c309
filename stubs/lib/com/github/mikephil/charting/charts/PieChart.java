// Stand-in for MPAndroidChart's PieChart (no registry here serves the library); written from this app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/**
 * A pie: each entry a slice in its colour whose angle is its share of the sum, starting at the
 * rotation angle (degrees clockwise from 3 o'clock). With the hole on the slices are a ring round a
 * hole of half the radius, filled with the hole colour. Each slice shows its value (formatted by its
 * set) and its label. While rotation is on, dragging turns the pie.
 */
public class PieChart extends Chart<PieData> {

    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    private boolean mDrawEntryLabels = true;
    private float mEntryLabelTextSize = 10f;
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;
    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mCenterX, mCenterY, mTouchAngle;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    /** In dp. */
    public void setEntryLabelTextSize(float size) {
        mEntryLabelTextSize = size;
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    /** No centre text can be set here, so there is none to show or hide. */
    public void setDrawCenterText(boolean enabled) {
    }

    @Override
    protected boolean hasData() {
        return mData != null && mData.getDataSet() != null && sum(mData.getDataSet().getValues()) > 0f;
    }

    private static float sum(List<PieEntry> entries) {
        float sum = 0f;
        for (PieEntry e : entries) {
            sum += e.getValue();
        }
        return sum;
    }

    @Override
    protected void drawData(Canvas canvas, RectF area) {
        PieDataSet set = mData.getDataSet();
        List<PieEntry> entries = set.getValues();
        float total = sum(entries);
        mCenterX = area.centerX();
        mCenterY = area.centerY();
        float radius = Math.min(area.width(), area.height()) / 2f;
        float holeRadius = mDrawHole ? radius / 2f : 0f;
        // a ring is drawn as a thick arc along the middle between hole and edge
        float arcRadius = mDrawHole ? (radius + holeRadius) / 2f : radius;
        RectF oval = new RectF(mCenterX - arcRadius, mCenterY - arcRadius, mCenterX + arcRadius, mCenterY + arcRadius);
        mSlicePaint.setStyle(mDrawHole ? Paint.Style.STROKE : Paint.Style.FILL);
        mSlicePaint.setStrokeWidth(radius - holeRadius);
        // Only the hole is drawn in this stub; by default MPAndroidChart also draws a translucent
        // circle around it at 55% of the radius.
        if (mDrawHole) {
            mSlicePaint.setColor(mHoleColor);
            mSlicePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(mCenterX, mCenterY, holeRadius, mSlicePaint);
            mSlicePaint.setStyle(Paint.Style.STROKE);
        }
        float gap = (float) Math.toDegrees(set.getSliceSpace() * mDensity / radius);
        float labelRadius = mDrawHole ? arcRadius : radius * 0.65f;
        float angle = mRotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry e = entries.get(i);
            float sweep = e.getValue() / total * 360f * mPhaseY;
            if (sweep > gap) {
                mSlicePaint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle + gap / 2f, sweep - gap, !mDrawHole, mSlicePaint);
            }
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = mCenterX + labelRadius * (float) Math.cos(mid);
            float y = mCenterY + labelRadius * (float) Math.sin(mid);
            if (set.isDrawValues()) {
                mTextPaint.setColor(set.getValueTextColor());
                mTextPaint.setTextSize(set.getValueTextSize() * mDensity);
                canvas.drawText(set.formatValue(e.getValue()), x, y, mTextPaint);
                y += mTextPaint.getTextSize();
            }
            if (mDrawEntryLabels && e.getLabel() != null) {
                mTextPaint.setColor(Color.WHITE);
                mTextPaint.setTextSize(mEntryLabelTextSize * mDensity);
                canvas.drawText(e.getLabel(), x, y, mTextPaint);
            }
            angle += sweep;
        }
    }

    @Override
    protected void drawLegend(Canvas canvas, Legend legend, float x, float baseline) {
        PieDataSet set = mData.getDataSet();
        for (int i = 0; i < set.getValues().size(); i++) {
            x = legend.drawEntry(canvas, x, baseline, mDensity, set.getColor(i), set.getValues().get(i).getLabel(), set);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || !mRotationEnabled || !hasData()) {
            return super.onTouchEvent(event);
        }
        float touchAngle = (float) Math.toDegrees(Math.atan2(event.getY() - mCenterY, event.getX() - mCenterX));
        // Dragging only turns the pie in this stub; MPAndroidChart also highlights a tapped slice
        // and lets a fling keep the pie rotating as it slows down.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            mRotationAngle = (mRotationAngle + touchAngle - mTouchAngle) % 360f;
            invalidate();
        }
        mTouchAngle = touchAngle;
        return true;
    }
}
