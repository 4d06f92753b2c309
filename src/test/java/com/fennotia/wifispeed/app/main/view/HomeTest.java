/*
 * Drives the home tab end to end under Robolectric. Before each test the connected stub is loaded
 * into a Device and its Servers are started, and they are stopped after each test. Each test then
 * installs the device and either launches through Host and steps by view id names, or builds
 * MainTabActivity_bd directly and advances the main looper itself. The first test reads the shown
 * network figures, LAN count, ping, traffic split, app and nearby lists and the ongoing
 * notification, then leaves the network. The other two check that the signal figure stops at zero
 * and that a late animation frame hides no section.
 */
package com.fennotia.wifispeed.app.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fennotia.wifispeed.MainTabActivity_bd;
import com.fennotia.wifispeed.R;
import com.fennotia.wifispeed.support.SharedPreferencesManager;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.Device;
import standin.Host;
import standin.Servers;

/**
 * Job 4, the home tab, from the program's start on a phone joined to HomeNet (WPA2, -45 dBm) among
 * three networks, with two devices on its loopback LAN, 60 MB of traffic (20 MB mobile) and three
 * apps.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The one Robolectric application used by Device, the SharedPreferencesManager reads and the
     * notification manager lookup.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Device device;
    /**
     * Set in startServers and stopped in stopServers, so no server outlives its test.
     */
    private Servers servers;
    /**
     * JUnit makes a new instance for each test, so each test gets its own Host.
     */
    private final Host host = new Host();

    @Before
    public void startServers() throws Exception {
        // Every test starts from the same connected stub; a test that changes it does so through
        // device.world() before install.
        device = Device.load(app, "stubs/world-connected.json");
        servers = Servers.start(device);
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    @Test
    public void homeShowsTheJoinedNetworkItsLanItsTrafficAndTheOngoingNotification() throws Exception {
        // The order is install, then launch, then 6 s of host time, which brings the start up to
        // the first-run guide stepped next.
        device.install();
        host.launch();
        host.run(6000);
        host.step("tv_wifi_guide_go"); // the first-run guide, joined already
        host.run(10000);

        assertEquals("HomeNet", text("tv_home_wifi_name"));
        assertEquals("127.0.0.1", text("tv_home_wifi_ip_address"));
        assertEquals("02:00:00:00:00:10", text("tv_home_wifi_mac_address"));
        assertEquals("72", text("tv_home_wifi_max_speed"));
        int signal = Integer.parseInt(text("tv_home_wifi_single")); // -45 dBm is 79 of 80, less 5 to 10
        // The bounds are 79 - 10 = 69 and 79 - 5 = 74; the message shows the value read if the
        // check fails.
        assertTrue(signal + "", signal >= 69 && signal <= 74);
        int score = Integer.parseInt(text("tv_home_score"));
        // The score varies between runs, so only its range is fixed; the next check ties the shown
        // score to the saved one.
        assertTrue(score + "", score >= 63 && score <= 72);
        assertEquals(score, SharedPreferencesManager.getCurrentOptimizeScore(app));
        assertEquals("2", text("tv_home_wifi_phone_count")); // the printer and the PC answer the scan
        // Polls up to 100 times, each time sleeping 50 ms of real time and running 100 ms of host
        // time, until the field holds only digits (at most about 5 s of real time).
        for (int i = 0; i < 100 && !text("tv_home_wifi_net_delay").matches("\\d+"); i++) {
            Thread.sleep(50); // four pings take 3 s of real time
            host.run(100);
        }
        assertTrue(text("tv_home_wifi_net_delay").matches("\\d+")); // ping of the loopback host

        // With 60 MB in all and 20 MB mobile, WiFi is 40/60 = 67% and mobile 20/60 = 33%, which
        // matches the 40.0MB shown as used.
        assertEquals("67%", text("tv_home_wifi_traffic_percent"));
        assertEquals("33%", text("tv_home_other_traffic_percent"));
        assertEquals("使用量：40.0MB", text("tv_home_wifi_traffic_use"));
        // The pie's first slice is mobile with the value 33, and the second is WiFi.
        List<PieEntry> slices = ((PieChart) host.find("home_traffic_piechart")).getData().getDataSet().getValues();
        assertEquals("3G/4G", slices.get(0).getLabel());
        assertEquals(33f, slices.get(0).getValue(), 0f);
        assertEquals("WiFi", slices.get(1).getLabel());
        ViewGroup apps = (ViewGroup) host.find("layout_home_app_flows"); // most traffic first
        assertEquals(3, apps.getChildCount());
        assertEquals("Video", ((TextView) apps.getChildAt(0).findViewById(R.id.tv_item_home_app_name)).getText().toString());
        assertEquals("Browser", ((TextView) apps.getChildAt(1).findViewById(R.id.tv_item_home_app_name)).getText().toString());
        ViewGroup nearby = (ViewGroup) host.find("layout_home_wifi_scan"); // strongest first
        assertEquals(3, nearby.getChildCount());
        // The second row of the nearby list and its signal shown as a percentage.
        assertEquals("Office-5G", ((TextView) nearby.getChildAt(1).findViewById(R.id.tv_item_home_wifi_name)).getText().toString());
        assertEquals("57%", ((TextView) nearby.getChildAt(1).findViewById(R.id.tv_item_home_wifi_single)).getText().toString());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Inflates the first notification's RemoteViews into a throwaway FrameLayout, so its text
        // can be read like any other view.
        View ongoing = shadowOf(nm).getAllNotifications().get(0).contentView.apply(app, new FrameLayout(app));
        assertEquals("HomeNet", ((TextView) ongoing.findViewById(R.id.tv_wifi_name)).getText().toString());

        // leaving the network clears the figures and the notification; "not connected" leads to the keys
        device.leave();
        // One second of host time lets the app react to the lost connection.
        host.run(1000);
        assertEquals("--", text("tv_home_wifi_single"));
        assertEquals("--", text("tv_home_wifi_phone_count"));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        host.step("tv_home_go_to_wifi");
        host.run(500);
        // Tapping the not-connected key moves the main pager to page index 3.
        assertEquals(3, ((ViewPager) host.find("main_viewpager")).getCurrentItem());
    }

    @Test
    public void aWeakSignalShownLowerStaysAtZero() throws Exception {
        // The first network's level is changed before install, so the app sees it from the start;
        // 1 less 5 to 10 must still show as 0.
        device.world().getJSONObject("wifi").getJSONArray("networks").getJSONObject(0).put("level", -99); // 1 of 80
        device.install();
        // Frames then advance only as far as the looper time that the loop below runs.
        ShadowChoreographer.setPaused(true);
        MainTabActivity_bd tabs = Robolectric.buildActivity(MainTabActivity_bd.class).setup().get();
        // 300 rounds of 10 ms of looper time make 3 s, with a 5 ms real sleep in each round so
        // that the other thread can post its results.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5); // the presenter's thread
        }
        assertEquals("0", ((TextView) tabs.findViewById(R.id.tv_home_wifi_single)).getText().toString());
        // Both the view and the saved percent must show the floor of zero.
        assertEquals(0, SharedPreferencesManager.getCurrentWifiPercent(app));
    }

    @Test
    public void aLateFrameInHomesCheckSkipsNoSection() throws Exception {
        device.install();
        ShadowChoreographer.setPaused(true);
        ValueAnimator.clearAllAnimations(); // an earlier test's, still in the animation library's lists
        MainTabActivity_bd tabs = Robolectric.buildActivity(MainTabActivity_bd.class).setup().get();
        // Advances 10 ms at a time until the check's progress shows 20, for at most 10 s of looper
        // time.
        for (int i = 0; i < 1000 && !"20".equals(text(tabs, R.id.tv_wifi_progress_percent)); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(300)); // a busy phone: the next frame shows 26, not 25
        // 6 s more lets the check finish; every section must still end up visible after a frame
        // that skipped past 25.
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.layout_wifi).getVisibility());
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.layout_flows).getVisibility());
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.layout_apps).getVisibility());
    }

    /**
     * Finds a view by its id name through Host and reads its text.
     */
    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    /**
     * Returns null while the view is absent, so the polling loop above can run before the layout
     * exists.
     */
    private static String text(MainTabActivity_bd tabs, int id) {
        TextView v = tabs.findViewById(id);
        return v == null ? null : v.getText().toString();
    }
}
