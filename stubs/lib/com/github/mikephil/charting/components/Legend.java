// Stand-in for MPAndroidChart's Legend (no registry here serves the library); written from this app's calls.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.data.DataSet;

/** A row under the chart: per slice or line a small form in its colour, then its label. */
public class Legend extends ComponentBase {

    /**
     * Only SQUARE and LINE exist in this stub, while the library's LegendForm also has NONE,
     * EMPTY, DEFAULT and CIRCLE.
     */
    public enum LegendForm {
        SQUARE, LINE
    }

    private LegendForm mForm = LegendForm.SQUARE;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setForm(LegendForm form) {
        mForm = form;
    }

    /** Draws one entry from x on the given baseline; returns where the next one starts. */
    public float drawEntry(Canvas c, float x, float baseline, float density, int color, String label, DataSet<?> set) {
        float size = set.getFormSize() * density;
        mPaint.setColor(color);
        mPaint.setPathEffect(null);
        if (mForm == LegendForm.LINE) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(set.getFormLineWidth() * density);
            mPaint.setPathEffect(set.getFormLineDashEffect());
            Path line = new Path();
            line.moveTo(x, baseline - size / 2);
            line.lineTo(x + size, baseline - size / 2);
            c.drawPath(line, mPaint);
        } else {
            mPaint.setStyle(Paint.Style.FILL);
            c.drawRect(x, baseline - size, x + size, baseline, mPaint);
        }
        x += size + 4 * density;
        if (label != null) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setPathEffect(null);
            // Labels are always dark grey here, while the library's legend text defaults to black
            // and can be changed with setTextColor.
            mPaint.setColor(Color.DKGRAY);
            mPaint.setTextSize(10 * density);
            c.drawText(label, x, baseline, mPaint);
            x += mPaint.measureText(label);
        }
        return x + 12 * density;
    }
}
