// Stand-in for MPAndroidChart's Chart base (no registry here serves the library); written from this app's calls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;

/**
 * A view that draws its data inside a small margin, the legend row under it while the legend is
 * enabled, or the no-data text while there is nothing to draw. animateY grows the values from 0 to
 * their size (the phase) along the given easing.
 */
public abstract class Chart<T> extends View {

    protected T mData;
    protected float mPhaseY = 1f;
    protected boolean mTouchEnabled = true;
    protected final float mDensity;
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The description is kept but never drawn in this stub, whereas MPAndroidChart draws its text
     * in a corner of the chart.
     */
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private String mNoDataText = "No chart data available.";
    private ValueAnimator mAnimator;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(T data) {
        mData = data;
        notifyDataSetChanged();
    }

    public T getData() {
        return mData;
    }

    /** Redraws after the data changed. */
    public void notifyDataSetChanged() {
        // This only redraws in this stub; MPAndroidChart's charts also recompute the data's bounds
        // and offsets.
        invalidate();
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /** Grows the values from 0 to their size over the given time, along the easing. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mPhaseY = 0f;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(durationMillis);
        mAnimator.setInterpolator(easing);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float pad = 8 * mDensity;
        if (!hasData()) {
            mTextPaint.setColor(Color.GRAY);
            mTextPaint.setTextSize(12 * mDensity);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        float legendHeight = mLegend.isEnabled() ? 16 * mDensity : 0f;
        // The legend always sits in a row under the data here, whereas MPAndroidChart places it
        // according to the Legend's settings.
        drawData(canvas, new RectF(pad, pad, getWidth() - pad, getHeight() - pad - legendHeight));
        if (mLegend.isEnabled()) {
            drawLegend(canvas, mLegend, pad, getHeight() - pad);
        }
    }

    protected abstract boolean hasData();

    /** Draws the data inside the given area, with the current phase. */
    protected abstract void drawData(Canvas canvas, RectF area);

    /** Draws the legend's entries from x on the given baseline. */
    protected abstract void drawLegend(Canvas canvas, Legend legend, float x, float baseline);
}
