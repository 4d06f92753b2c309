package com.github.mikephil.charting.charts;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/** A canvas that keeps what is drawn on it: arcs {start, sweep, colour}, rectangles, texts and the last lines. */
public class RecordingCanvas extends Canvas {

    public final List<float[]> arcs = new ArrayList<>();
    public final List<float[]> rects = new ArrayList<>();
    public final List<String> texts = new ArrayList<>();
    public float[] lines;

    @Override
    public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
        arcs.add(new float[]{startAngle, sweepAngle, paint.getColor()});
    }

    @Override
    public void drawRect(float left, float top, float right, float bottom, Paint paint) {
        rects.add(new float[]{left, top, right, bottom});
    }

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
        texts.add(text);
    }

    @Override
    public void drawLines(float[] pts, Paint paint) {
        lines = pts.clone();
    }
}
