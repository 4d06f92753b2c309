/*
 * Checks the traffic tab and the traffic screen against the apps and counters in a stub device
 * world. The expected values are computed from the world's JSON by the same TrafficUtil formatting
 * the screens use. The first test walks the app through Host steps from launch to the tab. The
 * others build activities directly or call RunningProcessManage. appBytes and running read the
 * world and a fresh running list, so the tests can compare before and after closing apps.
 */
package com.fennotia.wifispeed.app.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotia.wifispeed.R;
import com.fennotia.wifispeed.app.flow.view.FlowActivity;
import com.fennotia.wifispeed.app.flow.view.FlowFragment;
import com.fennotia.wifispeed.app.main.view.HomeFragment;
import com.fennotia.wifispeed.app.main.view.OptimizeActivity;
import com.fennotia.wifispeed.common.TrafficUtil;
import com.fennotia.wifispeed.entity.FlowsTotalEntity;
import com.fennotia.wifispeed.entity.InstallAppEntity;
import com.fennotia.wifispeed.support.process.RunningProcessManage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Device;
import standin.Host;
import standin.Servers;

/**
 * The traffic tab: the device's total and each installed app's traffic; closing the running apps;
 * the traffic screen restored.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tabShowsEachAppsTrafficAndClosesARowThenAllRunningApps() throws Exception {
        // Servers are started from the device before install() and stopped in finally whatever the
        // outcome.
        Device device = Device.load(app, "stubs/world-connected.json");
        Servers servers = Servers.start(device);
        Host h = new Host();
        try {
            device.install();
            h.launch();
            h.run(6000);
            // Host steps name a view id to click, "id@n" for the nth match, or a duration such as
            // "1s" to pass.
            h.step("tv_wifi_guide_go");
            h.run(1000);
            // The loop is bounded at 30 one-second steps, so a check that never ends fails at the
            // tab switch instead of hanging.
            for (int i = 0; i < 30 && HomeFragment.isProgressing; i++) {
                h.step("1s"); // home's first check, the tab bar refuses the other tabs till it ends
            }
            h.step("layout_tab_flow");
            h.run(1000);

            JSONObject traffic = device.world().getJSONObject("traffic");
            // The expected total is received plus sent bytes from the world, so the test depends
            // on TrafficUtil formatting the same way the tab does.
            FlowsTotalEntity total = TrafficUtil.formatTrafficWithUnit(traffic.getLong("totalRx") + traffic.getLong("totalTx"));
            assertEquals(String.valueOf(total.getFlows()), ((TextView) h.find("tv_flows_count")).getText().toString());
            assertEquals(total.getFlowsUnit(), ((TextView) h.find("tv_flows_count_unit")).getText().toString());

            Map<String, Long> bytes = appBytes(device);
            ListView list = (ListView) h.find("lv_traffic");
            assertEquals(bytes.size(), list.getAdapter().getCount());
            // Starting at Long.MAX_VALUE lets the first row pass; after that each row may equal
            // but not exceed the one above, so rows must be in descending traffic order.
            long last = Long.MAX_VALUE;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                // A row whose label is not among the world's apps unboxes null and fails the test.
                long shown = bytes.get(((TextView) row.findViewById(R.id.item_flow_app_name)).getText().toString());
                assertEquals(TrafficUtil.FormatTraffic(shown), ((TextView) row.findViewById(R.id.item_flow_app_count)).getText().toString());
                assertTrue(shown <= last);
                last = shown;
            }

            assertEquals(2, h.shown("tv_flow_app_close").size());
            // Running labels follow the order of getRunningProcessAppList, so the close buttons
            // map to Video, then Browser.
            assertEquals(Arrays.asList("Video", "Browser"), running());
            h.step("tv_flow_app_close@0");
            h.run(500);
            assertEquals(1, h.shown("tv_flow_app_close").size());
            assertEquals(Arrays.asList("Browser"), running());
            h.step("tv_flows_close");
            // Three seconds covers the app's 2 s wait before the running list empties.
            h.step("3s"); // the app waits 2 s
            assertEquals(0, h.shown("tv_flow_app_close").size());
            assertEquals(Arrays.asList(), running());
        } finally {
            servers.stop();
        }
    }

    @Test
    public void appWithoutCountersReadsNoTrafficRatherThanNegative() throws Exception {
        // No servers are started; this test only reads the installed device's counters.
        Device device = Device.load(app, "stubs/world.json").install();
        Map<String, Long> bytes = appBytes(device);
        for (InstallAppEntity e : RunningProcessManage.getRunningProcessAppList(app)) {
            // An app with no rx in the world must report 0, as appBytes expects, not a negative
            // count.
            assertEquals(bytes.get(e.getApplicationInfo().nonLocalizedLabel.toString()).longValue(), e.getTraffic());
        }
    }

    @Test
    public void optimiseResultsCloseButtonOpensTheTrafficScreen() throws Exception {
        Device device = Device.load(app, "stubs/world-connected.json");
        Servers servers = Servers.start(device);
        try {
            device.install();
            OptimizeActivity optimize = Robolectric.buildActivity(OptimizeActivity.class).setup().get();
            optimize.findViewById(R.id.tv_optimize_app_clear).performClick();
            // Clicking clear must both finish the optimize screen and start FlowActivity.
            assertTrue(optimize.isFinishing());
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(FlowActivity.class.getName(), next.getComponent().getClassName());
            // The recorded intent is passed to buildActivity so the traffic screen gets the same
            // extras.
            ActivityController<FlowActivity> screen = Robolectric.buildActivity(FlowActivity.class, next).setup();
            FlowActivity flow = screen.get();
            ListView list = flow.findViewById(R.id.lv_traffic);
            // The list is filled from another thread, so up to 50 rounds of a 100 ms sleep and a
            // looper idle wait for it.
            for (int i = 0; i < 50 && list.getAdapter().getCount() == 0; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(appBytes(device).size(), list.getAdapter().getCount());

            screen.recreate(); // turned: the restored screen holds one traffic page
            int pages = 0;
            // After recreate the fragment manager restores its fragments, so exactly one
            // FlowFragment means the screen did not add a second one.
            for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
                pages += f instanceof FlowFragment ? 1 : 0;
            }
            assertEquals(1, pages);
        } finally {
            servers.stop();
        }
    }

    /** The labels of the apps a fresh list shows running. */
    private List<String> running() {
        // The list is fetched fresh on every call, so it reflects apps closed since the last call.
        List<String> labels = new ArrayList<>();
        for (InstallAppEntity e : RunningProcessManage.getRunningProcessAppList(app)) {
            if (e.getIsRunning()) {
                labels.add(e.getApplicationInfo().nonLocalizedLabel.toString());
            }
        }
        return labels;
    }

    /** The world's apps by label: received plus sent bytes, 0 where the phone gives no counters. */
    private static Map<String, Long> appBytes(Device device) throws Exception {
        // A duplicate label keeps the last app's bytes, and only rx is tested, so an app with rx
        // must also carry tx.
        Map<String, Long> bytes = new HashMap<>();
        JSONArray apps = device.world().getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject a = apps.getJSONObject(i);
            bytes.put(a.getString("label"), a.has("rx") ? a.getLong("rx") + a.getLong("tx") : 0L);
        }
        return bytes;
    }
}
