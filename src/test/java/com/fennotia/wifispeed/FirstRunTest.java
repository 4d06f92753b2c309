/*
 * Drives the app in Robolectric through three launches that share one device built from a world
 * file and its servers. The first launch reaches the network guide, fails with a wrong password,
 * joins with the right one and ends on the main tabs. The second, with storage denied, follows the
 * splash ad to its landing page and back to the main tabs, and the third backs out of the splash.
 * The finally block stops the servers and clears leftover animation and scan work so later tests
 * start clean.
 */
package com.fennotia.wifispeed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotia.wifispeed.app.connect.view.WifiConnectActivity;
import com.fennotia.wifispeed.app.user.view.WifiGuideActivity;
import com.fennotia.wifispeed.app.user.view.WifiGuideSelectActivity;
import com.fennotia.wifispeed.devicescan.DeviceScanManager;
import com.fennotia.wifispeed.support.mx.MxWifiManager;
import com.fennotia.wifispeed.support.wifi.WifiBaseManager;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import standin.Device;
import standin.Host;
import standin.Servers;

/**
 * The start as the program joins it: the splash with its ad, the first-run guide and picking a
 * network (a wrong password refused, the right one joined) up to the main tabs; on a later open the
 * ad's landing page, after which the splash leads on to the main tabs (and asks for storage when
 * it is not granted); back on the splash opens nothing after it.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void splashGuidePickANetworkThenTheAdOnALaterOpen() throws Exception {
        // singletons an earlier test made hold that test's application
        ReflectionHelpers.setStaticField(WifiBaseManager.class, "wifiBaseManager", null);
        ReflectionHelpers.setStaticField(MxWifiManager.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        // The assertions below read the networks and ads back from this world file, so editing it
        // changes the expected values.
        Device device = Device.load(app, "stubs/world.json");
        // Started before the try, so the finally block only runs once there are servers to stop.
        Servers servers = Servers.start(device);
        try {
            device.install();
            WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

            Host first = new Host();
            first.launch();
            // Polls in 100 ms steps for up to 6000 ms (60 rounds) until the guide is on top; the
            // assertion after the loop reports it when it never arrives.
            for (int t = 0; t < 6000 && !(first.top() instanceof WifiGuideActivity); t += 100) {
                first.run(100);
            }
            assertEquals(WifiGuideActivity.class, first.top().getClass());
            first.run(100); // its first frame
            first.step("tv_wifi_guide_go");
            first.run(1000);
            ListView list = (ListView) first.find("lv_wifi_guide_select");
            // There is one row per network in the world file, and row 0 must show HomeNet because
            // both password attempts below pick the row at index 0.
            assertEquals(device.world().getJSONObject("wifi").getJSONArray("networks").length(), list.getCount());
            assertEquals("HomeNet", ((TextView) list.getChildAt(0).findViewById(R.id.tv_item_key_wifi_name)).getText());

            first.step("lv_wifi_guide_select#0");
            first.run(500);
            first.step("dialog_wifi_password=wrong");
            first.step("dialog_wifi_ok");
            // the app waits up to 15 s for a connection
            for (int s = 0; s < 20 && !"连接失败，请重试！".equals(ShadowToast.getTextOfLatestToast()); s++) {
                // Up to 20 one-second steps, longer than the app's 15 s wait, so the expected
                // toast has time to appear before it is asserted.
                first.step("1s");
            }
            assertEquals("连接失败，请重试！", ShadowToast.getTextOfLatestToast());
            assertEquals(WifiGuideSelectActivity.class, first.top().getClass());
            // WifiInfo.getSSID returns the network name in double quotes, hence the quoted
            // comparison here and below.
            assertNotEquals("\"HomeNet\"", wifi.getConnectionInfo().getSSID());

            first.step("lv_wifi_guide_select#0");
            first.run(500);
            first.step("dialog_wifi_password=home12345");
            first.step("dialog_wifi_ok");
            first.run(3000);
            assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
            assertEquals("\"HomeNet\"", wifi.getConnectionInfo().getSSID());
            // WifiConnectReceiver's popup opens over or under the main tabs; its button leads to them
            if (first.top() instanceof WifiConnectActivity) {
                // Up to 30 rounds of 500 ms, 15 s in all, waiting for the speed button to be
                // shown.
                for (int i = 0; i < 30 && first.shown("tv_wifi_connect_speed").isEmpty(); i++) {
                    first.run(500); // its check, then its content slides in
                }
                first.step("tv_wifi_connect_speed");
                first.run(500);
            }
            assertEquals(MainTabActivity.class, first.top().getClass());

            // storage not granted: the splash asks for it
            shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            Host later = new Host();
            later.launch();
            assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    shadowOf(later.top()).getLastRequestedPermission().requestedPermissions);
            later.run(300);
            assertTrue(later.find("tv_skip").isShown());
            later.step("img_ad_pic");
            later.run(500);
            assertEquals(WebActivity.class, later.top().getClass());
            assertEquals(device.world().getJSONArray("ads").getJSONObject(0).getString("landingUrl"),
                    later.top().getIntent().getStringExtra("url"));
            assertEquals("Faster Wi-Fi tips", ((TextView) later.find("tv_title")).getText().toString());
            // past the splash's timer, the landing page stays
            later.step("6s");
            assertEquals(WebActivity.class, later.top().getClass());
            later.step("layout_back");
            later.run(500);
            // This launch ends on MainTabActivity_bd, not on the MainTabActivity the first launch
            // reached.
            assertEquals(MainTabActivity_bd.class, later.top().getClass());

            // back while the splash shows its ad: nothing opens after it
            Host left = new Host();
            left.launch();
            left.run(300);
            assertTrue(left.find("tv_skip").isShown());
            left.top().onBackPressed();
            left.run(3000); // past the 2 s the ad shows
            // A null top means no screen was opened after the splash closed.
            assertNull(left.top());
        } finally {
            servers.stop();
            // animations still running stay in the animation library's lists and stall the next test's
            ValueAnimator.clearAllAnimations();
            // the main tabs' LAN scan goes on on its own thread: let it end before the next test
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (Arrays.toString(t.getStackTrace()).contains(DeviceScanManager.class.getName())) {
                    t.join(10000);
                }
            }
        }
    }
}
