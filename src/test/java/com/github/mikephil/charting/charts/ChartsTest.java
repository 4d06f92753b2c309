package com.github.mikephil.charting.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The chart stand-ins draw the data they are given and grow it along animateY. */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

    @Before
    public void framesFollowTheClock() {
        // a frame runs where each idle ends, so an animation can be seen part way
        ShadowChoreographer.setPaused(true);
    }

    private static RecordingCanvas draw(Chart<?> chart) {
        RecordingCanvas canvas = new RecordingCanvas();
        chart.draw(canvas);
        return canvas;
    }

    @Test
    public void pieSlicesFollowTheDataInTheirColoursAndSweepInWithTheAnimation() {
        PieChart chart = new PieChart(RuntimeEnvironment.getApplication());
        PieDataSet set = new PieDataSet(Arrays.asList(new PieEntry(25, "3G/4G", null), new PieEntry(75, "WiFi", null)), "");
        set.setColors(Arrays.asList(Color.BLUE, Color.GREEN));
        PieData data = new PieData(set);
        data.setValueFormatter(new PercentFormatter());
        chart.setRotationAngle(0);
        chart.setData(data);
        chart.layout(0, 0, 200, 200);

        chart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper(350, TimeUnit.MILLISECONDS);
        // a quarter of the time in: the phase is 2 * 0.25^2 = 0.125 of the full sweep
        RecordingCanvas quarter = draw(chart);
        assertArc(quarter.arcs.get(0), 0f, 11.25f, Color.BLUE);
        assertArc(quarter.arcs.get(1), 11.25f, 33.75f, Color.GREEN);

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        RecordingCanvas done = draw(chart);
        assertArc(done.arcs.get(0), 0f, 90f, Color.BLUE);
        assertArc(done.arcs.get(1), 90f, 270f, Color.GREEN);
        assertTrue(done.texts.containsAll(Arrays.asList("25.0 %", "75.0 %", "WiFi")));
    }

    private static void assertArc(float[] arc, float start, float sweep, int color) {
        assertEquals(start, arc[0], 0.01f);
        assertEquals(sweep, arc[1], 0.01f);
        assertEquals(color, (int) arc[2]);
    }

    @Test
    public void lineGoesThroughTheEntriesAndGrowsWithTheAnimation() {
        LineChart chart = new LineChart(RuntimeEnvironment.getApplication());
        LineDataSet set = new LineDataSet(new ArrayList<>(Arrays.asList(new Entry(0, 0, null), new Entry(1, 50, null), new Entry(2, 100, null))), "");
        List<ILineDataSet> sets = new ArrayList<>();
        sets.add(set);
        chart.getAxisLeft().setAxisMinimum(0f);
        chart.getAxisLeft().setAxisMaximum(100f);
        chart.setData(new LineData(sets));
        chart.layout(0, 0, 300, 200);

        chart.animateY(1000, Easing.EasingOption.Linear);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        float[] half = draw(chart).lines;
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        float[] full = draw(chart).lines;
        // segments (x0,y0,x1,y1),(x1,y1,x2,y2): evenly spaced in x and, for evenly spaced values, in y
        assertEquals(full[2] - full[0], full[6] - full[4], 0.01f);
        assertEquals(full[1] - full[3], full[5] - full[7], 0.01f);
        assertTrue(full[1] > full[7]);
        assertEquals(full[1], half[1], 0.01f);
        assertEquals(0.5f, (half[1] - half[7]) / (full[1] - full[7]), 0.001f);

        // new values in place, as the app refreshes its data
        set.setValues(Arrays.asList(new Entry(0, 100, null), new Entry(1, 0, null), new Entry(2, 100, null)));
        chart.getData().notifyDataChanged();
        chart.notifyDataSetChanged();
        float[] redrawn = draw(chart).lines;
        assertEquals(full[7], redrawn[1], 0.01f);
        assertEquals(full[1], redrawn[3], 0.01f);
    }
}
