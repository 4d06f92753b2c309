/*
 * Runs the speed tab end to end against a local SpeedServer that serves SIZE bytes each round,
 * with the device's speed URL pointed at it and the ping host set to loopback. After the first-run
 * guide it waits for the home tab's own three rounds to end, then starts the tab's run. It checks
 * that the server served exactly three more files, that the result page's average and maximum stay
 * within bounds worked out from the size and the wall time, and it checks the shown text, the
 * chart and the gauge.
 */
package com.fennotia.wifispeed.app.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.fennotia.wifispeed.app.main.view.HomeFragment;
import com.fennotia.wifispeed.app.speed.view.SpeedCompleteActivity;
import com.fennotia.wifispeed.common.NetworkUtil;
import com.fennotia.wifispeed.entity.NetworkSpeedEntity;
import com.fennotia.wifispeed.view.ProgressCircleView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Device;
import standin.Host;
import standin.SpeedServer;

/** The speed tab's run against the loopback download host, and its result page. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTest {

    /** Above 2 MB, so the bytes times 1000 pass an int's range. */
    private static final int SIZE = 4 << 20;

    @Test
    public void runShowsTheSpeedOfWhatTheHostServed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device device = Device.load(app, "stubs/world-connected.json");
        SpeedServer server = new SpeedServer(SIZE);
        device.setting("SPEED_TEST_URL", server.start());
        device.setting("PING_HOST", "127.0.0.1");
        try {
            device.install();
            Host h = new Host();
            h.launch();
            h.run(6000);
            h.step("tv_wifi_guide_go");
            // the home tab runs its own test against the same host first; the tab bar waits for its check
            for (int i = 0; i < 30 && (server.served() < 3L * SIZE || HomeFragment.isProgressing); i++) {
                h.step("1s");
            }
            h.step("layout_tab_speed");
            h.run(1000);
            // The served count and the clock are read just before start, so the home run is left
            // out of both.
            long before = server.served();
            long start = System.currentTimeMillis();
            h.step("btn_start");
            for (int i = 0; i < 60 && !(h.top() instanceof SpeedCompleteActivity); i++) {
                h.step("1s");
            }
            long wall = System.currentTimeMillis() - start;
            SpeedCompleteActivity done = (SpeedCompleteActivity) h.top();

            assertEquals(3L * SIZE, server.served() - before);
            // KB/s: each of the three rounds took at least 1 ms and at most the whole run
            NetworkSpeedEntity speed = (NetworkSpeedEntity) done.getIntent().getSerializableExtra("speed");
            // A round cannot be slower than the whole run: for 4096 KB over a wall time of 8000
            // ms, that gives at least 4096 * 1000 / 8000 = 512 KB/s.
            float least = SIZE / 1024f * 1000 / wall;
            assertTrue(speed.getAvgSpeed() + " avg", speed.getAvgSpeed() >= least);
            assertTrue(speed.getMaxSpeed() + " max", speed.getMaxSpeed() >= speed.getAvgSpeed());
            // A round of at least 1 ms caps the speed at 4096 * 1000 = 4,096,000 KB/s; the float
            // arithmetic keeps the product from overflowing an int.
            assertTrue(speed.getMaxSpeed() + " max", speed.getMaxSpeed() <= SIZE / 1024f * 1000);
            assertEquals(NetworkUtil.formatNetSpeed(speed.getAvgSpeed()), ((TextView) h.find("tv_speed_done_avg")).getText().toString());
            assertEquals(NetworkUtil.formatNetSpeed(speed.getMaxSpeed()), ((TextView) h.find("tv_speed_done_max")).getText().toString());
            // The result chart's first data set must hold 16 points.
            assertEquals(16, ((LineDataSet) ((LineChart) h.find("line_chart")).getData().getDataSetByIndex(0)).getValues().size());

            // the gauge stops at its end
            h.step("layout_back");
            h.run(500);
            // After leaving, the gauge's progress must not be past 100.
            assertTrue(((ProgressCircleView) h.find("progressCircleView")).getCurrentProgress() <= 100);
        } finally {
            // Stops the server even when an assertion fails.
            server.stop();
        }
    }
}
