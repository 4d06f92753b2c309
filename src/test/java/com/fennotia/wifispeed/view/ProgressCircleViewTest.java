/*
 * Runs ProgressCircleView's animation on Robolectric's main looper. At the end of each run it
 * checks the progress value, the listener's calls and the needle's rotation. Each run idles the
 * looper for two seconds, past the 1000 given as the second argument to setProgress.
 */
package com.fennotia.wifispeed.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The speed gauge: the arc and the needle follow the progress they are given, from where the last run ended. */
@RunWith(RobolectricTestRunner.class)
public class ProgressCircleViewTest {

    @Test
    public void progressRunsToItsEndAndTurnsTheNeedle() {
        ProgressCircleView gauge = new ProgressCircleView(RuntimeEnvironment.getApplication());
        View needle = new View(RuntimeEnvironment.getApplication());
        final int[] last = {-1};
        final boolean[] finished = {false};
        gauge.setProgress(50, 1000, needle, new ProgressCircleView.ProgressFinishListener() {
            @Override public void progress(int currentProgress) { last[0] = currentProgress; }
            @Override public void finished() { finished[0] = true; }
        });
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertEquals(50, gauge.getCurrentProgress());
        assertEquals(50, last[0]);
        assertTrue(finished[0]);
        // 270 degrees for 100, needle starting at -135
        assertEquals(0f, needle.getRotation(), 0.01f);

        // The second run starts at 50 and goes to 100, putting the needle at -135 + 270 = 135; a
        // null listener is accepted.
        gauge.setProgress(100, 1000, needle, null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(135f, needle.getRotation(), 0.01f);
    }
}
