/*
 * Draws one stroked circle centred in the view, with its colour and stroke width set through
 * setColor and setStrokeWidth.
 */
package com.fennotia.wifispeed.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle outline of the given colour and stroke width, inside the view's bounds.
 */
public class CircleView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleView(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setStrokeWidth(int value) {
        mPaint.setStrokeWidth(value);
        // postInvalidate may be called from any thread and schedules a redraw.
        postInvalidate();
    }

    public void setColor(int value) {
        mPaint.setColor(value);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Subtracting the stroke keeps its outer edge inside the view. For 100x80 with width 4,
        // the radius is (80-4)/2 = 38, and the stroke reaches 40 from the centre.
        float radius = (Math.min(getWidth(), getHeight()) - mPaint.getStrokeWidth()) / 2;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
    }
}
