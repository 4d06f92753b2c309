// Stand-in for AVLoadingIndicatorView (no registry here serves the library); written from this app's calls.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading mark: an arc turning once a second while shown. smoothToShow fades it in, smoothToHide
 * fades it out and then takes it off the screen (GONE).
 */
public class AVLoadingIndicatorView extends View {

    private static final int FADE_MILLIS = 300;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.rgb(64, 160, 230));
    }

    public void smoothToShow() {
        animate().cancel();
        setVisibility(VISIBLE);
        animate().alpha(1f).setDuration(FADE_MILLIS);
    }

    public void smoothToHide() {
        animate().cancel();
        animate().alpha(0f).setDuration(FADE_MILLIS).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        });
    }

    /**
     * This stub always draws a turning arc, while the library draws the chosen indicator, by
     * default a row of pulsing balls.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        mOval.set(inset, inset, size - inset, size - inset);
        mOval.offset((getWidth() - size) / 2f, (getHeight() - size) / 2f);
        canvas.drawArc(mOval, SystemClock.uptimeMillis() % 1000 * 0.36f, 270f, false, mPaint);
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
