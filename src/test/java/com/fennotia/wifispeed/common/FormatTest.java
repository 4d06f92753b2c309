/*
 * Checks how byte counts and speeds become the numbers and units shown. The traffic tab goes
 * through FlowPresenter, with Robolectric's TrafficStats shadow supplying the totals. TrafficUtil
 * and NetworkUtil are called directly. The presenter test polls, because its result reaches the
 * view through the main looper rather than on return.
 */
package com.fennotia.wifispeed.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Looper;

import com.fennotia.wifispeed.app.flow.presenter.FlowContract;
import com.fennotia.wifispeed.app.flow.presenter.FlowPresenter;
import com.fennotia.wifispeed.entity.FlowsTotalEntity;
import com.fennotia.wifispeed.entity.InstallAppEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Traffic and speed as the traffic, home and speed screens show them. */
@RunWith(RobolectricTestRunner.class)
public class FormatTest {

    @Test
    public void trafficTabShowsTheTotalSinceBootWithItsUnit() throws Exception {
        // Sent and received bytes are set separately; the presenter is expected to add them, as
        // the comment below traces.
        ShadowTrafficStats.setTotalTxBytes(1500000000);
        ShadowTrafficStats.setTotalRxBytes(500000000);
        final FlowsTotalEntity[] shown = new FlowsTotalEntity[1];
        new FlowPresenter(new FlowContract.View() {
            @Override public void showFlowsTotalCount(FlowsTotalEntity e) { shown[0] = e; }
            @Override public void updateFlowsAppListView(List<InstallAppEntity> list) { }
            @Override public void closeRunningApps(int position) { }
        }).getFlowsTotalCount();
        // Waits at most 50 × 20 ms = 1 s, idling the main looper each turn so work posted there
        // can call showFlowsTotalCount, and stops as soon as the view has been given a result.
        for (int i = 0; i < 50 && shown[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(shown[0]);
        // 2,000,000,000 bytes = 1.86 GB, rounded to one decimal
        assertEquals(1.9, shown[0].getFlows(), 0);
        assertEquals("GB", shown[0].getFlowsUnit());
    }

    @Test
    public void trafficSteps() {
        // Each step divides by 1024: 1023 stays in bytes, 1024 becomes 1.0KB, 3 × 512 × 1024 =
        // 1,572,864 bytes is 1.5MB, and 2 × 1024³ is 2.0GB, each shown with one decimal.
        assertEquals("0B", TrafficUtil.FormatTraffic(0));
        assertEquals("1023B", TrafficUtil.FormatTraffic(1023));
        assertEquals("1.0KB", TrafficUtil.FormatTraffic(1024));
        assertEquals("1.5MB", TrafficUtil.FormatTraffic(3 * 512 * 1024));
        assertEquals("2.0GB", TrafficUtil.FormatTraffic(2L * 1024 * 1024 * 1024));
        // TrafficStats.UNSUPPORTED sums (-1 + -1) show as nothing used
        assertEquals("0B", TrafficUtil.FormatTraffic(-2));
    }

    @Test
    public void speedInKbPerSecondSwitchesToMbAt1024() {
        assertEquals("0", NetworkUtil.formatNetSpeed(0));
        // 1023.9 shows as 1023, so below the switch the number is cut rather than rounded; at 1024
        // it becomes 1.0 MB/s, and 2560 / 1024 = 2.5.
        assertEquals("1023", NetworkUtil.formatNetSpeed(1023.9f));
        assertEquals("KB/s", NetworkUtil.formatNetSpeedUnit(1023.9f));
        assertEquals("1.0", NetworkUtil.formatNetSpeed(1024));
        assertEquals("MB/s", NetworkUtil.formatNetSpeedUnit(1024));
        assertEquals("2.5", NetworkUtil.formatNetSpeed(2560));
    }
}
