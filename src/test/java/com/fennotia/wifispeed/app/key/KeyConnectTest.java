/*
 * Drives the key tab and the connect popup of the app through Host steps and direct activity
 * builds, against stub worlds served by Servers. Before each test two static singletons are
 * cleared by reflection so they are rebuilt for this test's application. Expected list sizes and
 * tips come from the world's networks array, and the popup's news rows from titles and news put
 * into the world before the servers start. Popup tests read SharedPreferencesManager state or run
 * the main looper one task at a time to time a close against a pending reply.
 */
package com.fennotia.wifispeed.app.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotia.wifispeed.MainTabActivity;
import com.fennotia.wifispeed.R;
import com.fennotia.wifispeed.app.connect.view.WifiConnectActivity;
import com.fennotia.wifispeed.app.main.view.HomeFragment;
import com.fennotia.wifispeed.support.SharedPreferencesManager;
import com.fennotia.wifispeed.support.mx.MxWifiManager;
import com.fennotia.wifispeed.support.wifi.WifiBaseManager;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Device;
import standin.Host;
import standin.Servers;

/**
 * The key tab: nearby networks, a wrong password refused and the right one joined and remembered,
 * the connected popup with its news rows, then the main tabs; news that come after the popup closed
 * are dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyConnectTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetEarlierTests() {
        // singletons an earlier test made hold that test's application
        ReflectionHelpers.setStaticField(WifiBaseManager.class, "wifiBaseManager", null);
        // Both fields are reached by name, so renaming either breaks this at run time, not at
        // compile time.
        ReflectionHelpers.setStaticField(MxWifiManager.class, "instance", null);
    }

    @Test
    public void wrongThenRightPasswordJoinsAndThePopupFollows() throws Exception {
        // Titles and news are put into the world before Servers.start and install(), so both see
        // the edited world.
        Device device = Device.load(app, "stubs/world.json");
        // the popup's first title is a news feed: a plain row, a three-picture row, a row of a later type
        device.world().put("titles", new JSONArray("[{\"title\": \"hot\", \"type\": 1, \"url\": \"\"}]"));
        device.world().put("news", new JSONArray("[{\"showType\": 1, \"name\": \"Router placement\"},"
                + " {\"showType\": 3, \"name\": \"Parks\"}, {\"showType\": 9, \"name\": \"Later\"}]"));
        Servers servers = Servers.start(device);
        Host h = new Host();
        try {
            device.install();
            h.launch();
            h.run(6000);
            // Each step gets 1 s of time: leave the guide, skip its network choice, open the key
            // tab.
            for (String step : new String[]{"tv_wifi_guide_go", "tv_wifi_guide_wifi_select_skip", "layout_tab_key"}) {
                h.step(step);
                h.run(1000);
            }
            // The list size and the tips text both follow the number of networks in the world.
            int nearby = device.world().getJSONObject("wifi").getJSONArray("networks").length();
            assertEquals(nearby, ((ListView) h.find("lv_key_wifi")).getAdapter().getCount());
            assertEquals("附近有" + nearby + "个Wifi热点", text(h, "tv_key_wifi_tips"));

            // "lv_key_wifi#0" picks the first row, which must be HomeNet; "id=text" types text
            // into a field.
            h.step("lv_key_wifi#0");
            h.run(500);
            assertEquals("连接：HomeNet", text(h, "dialog_wifi_name"));
            h.step("dialog_wifi_password=wrong123");
            h.step("dialog_wifi_ok");
            // Seventeen seconds pass before the failure toast and the state are read.
            h.step("17s");
            assertEquals("连接失败，请重试！", ShadowToast.getTextOfLatestToast());
            assertEquals("未连接", text(h, "tv_key_wifi_connect_state"));

            h.step("lv_key_wifi#0");
            h.run(500);
            // A refused password is not kept: the reopened dialog starts empty.
            assertEquals("", text(h, "dialog_wifi_password"));
            h.step("dialog_wifi_password=home12345");
            h.step("dialog_wifi_ok");
            h.step("2s");
            assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
            // The password that worked is saved under the network's name and is filled back in
            // later.
            assertEquals("home12345", SharedPreferencesManager.getWifiConnectPassword(app, "HomeNet"));
            assertTrue(h.top() instanceof WifiConnectActivity);
            // The loop is bounded at 30 half-second runs while the popup's speed button is still
            // hidden.
            for (int i = 0; i < 30 && h.shown("tv_wifi_connect_speed").isEmpty(); i++) {
                h.run(500); // the popup's check, then its content slides in
            }
            assertEquals("HomeNet", text(h, "tv_connect_content_wifi"));
            ViewGroup rows = (ViewGroup) h.find("layout_connect_ads");
            // Three news entries give only two rows: the entry whose showType is 9 adds none.
            assertEquals(2, rows.getChildCount());
            ViewGroup three = (ViewGroup) rows.getChildAt(1);
            // The three-picture row's pictures must each have their own LayoutParams object.
            assertNotSame(three.findViewById(R.id.img_pic1).getLayoutParams(), three.findViewById(R.id.img_pic2).getLayoutParams());

            h.step("tv_wifi_connect_speed");
            h.run(1000);
            assertTrue(h.top() instanceof MainTabActivity);
            assertEquals("已连接", text(h, "tv_key_wifi_connect_state"));
            h.step("lv_key_wifi#0");
            h.run(500);
            assertEquals("home12345", text(h, "dialog_wifi_password"));
        } finally {
            servers.stop();
        }
    }

    @Test
    public void switchingWifiOffEmptiesTheListAndOnScansAgain() throws Exception {
        // This test starts already joined to a network.
        Device device = Device.load(app, "stubs/world-connected.json");
        Servers servers = Servers.start(device);
        Host h = new Host();
        try {
            device.install();
            h.launch();
            h.run(6000);
            h.step("tv_wifi_guide_go");
            h.run(1000);
            for (int i = 0; i < 30 && HomeFragment.isProgressing; i++) {
                h.step("1s"); // home's first check, the tab bar refuses the other tabs till it ends
            }
            h.step("layout_tab_key");
            h.run(1000);
            assertEquals("已连接", text(h, "tv_key_wifi_connect_state"));

            // Switching wifi off empties the list and resets the count and state; switching on
            // scans again and restores every network.
            h.step("img_switch");
            h.step("1s");
            assertEquals(0, ((ListView) h.find("lv_key_wifi")).getAdapter().getCount());
            assertEquals("附近有0个Wifi热点", text(h, "tv_key_wifi_tips"));
            assertEquals("未连接", text(h, "tv_key_wifi_connect_state"));

            h.step("img_switch");
            h.step("1s");
            int nearby = device.world().getJSONObject("wifi").getJSONArray("networks").length();
            assertEquals(nearby, ((ListView) h.find("lv_key_wifi")).getAdapter().getCount());
            assertEquals("附近有" + nearby + "个Wifi热点", text(h, "tv_key_wifi_tips"));
        } finally {
            servers.stop();
        }
    }

    @Test
    public void popupKeepsTheScoreOfAnOptimisedNetwork() {
        // The flag and score are saved before the popup is built, and no servers are needed for
        // these checks.
        SharedPreferencesManager.saveOptimizeFlag(app, 1);
        SharedPreferencesManager.saveOptimizeCurrentScore(app, 70);
        ActivityController<WifiConnectActivity> popup = Robolectric.buildActivity(WifiConnectActivity.class).setup();
        try {
            assertEquals("70", ((TextView) popup.get().findViewById(R.id.tv_circle_score)).getText().toString());
            assertEquals(1, SharedPreferencesManager.getOptimizeFlag(app));
        } finally {
            popup.pause().stop().destroy();
        }
    }

    @Test
    public void popupClosedBeforeItsNewsComeDropsThem() throws Exception {
        Device device = Device.load(app, "stubs/world.json"); // the popup's first title is a news feed
        Servers servers = Servers.start(device);
        try {
            device.install();
            // create().start().resume() is used instead of setup(), so the loop below decides
            // which tasks run.
            ActivityController<WifiConnectActivity> popup = Robolectric.buildActivity(WifiConnectActivity.class).create().start().resume();
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            View news = popup.get().findViewById(R.id.sv_ads);
            // task by task, till the popup has asked for its news
            for (long end = System.currentTimeMillis() + 10000; news.getVisibility() != View.VISIBLE
                    && System.currentTimeMillis() < end; ) {
                // A zero next-task time means nothing is queued, so the loop sleeps 5 ms of real
                // time for other threads instead of running a task; it gives up after 10 s.
                if (main.getNextScheduledTaskTime().toMillis() == 0) {
                    Thread.sleep(5);
                } else {
                    main.runOneTask();
                }
            }
            // The popup is destroyed while its news may still be on the way; the sleep and idle
            // then let any reply arrive, and no rows may appear.
            popup.pause().stop().destroy(); // closed before they come
            Thread.sleep(500);
            main.idle();
            assertEquals(0, ((ViewGroup) popup.get().findViewById(R.id.layout_connect_ads)).getChildCount());
        } finally {
            servers.stop();
        }
    }

    private static String text(Host h, String id) {
        // The id must name a TextView, or the cast fails.
        return ((TextView) h.find(id)).getText().toString();
    }
}
