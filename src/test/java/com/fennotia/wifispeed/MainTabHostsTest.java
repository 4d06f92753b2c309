/*
 * Runs both main tab hosts, MainTabActivity_bd with four tabs and MainTabActivity with five, under
 * Robolectric against a device world loaded from a stub file. Servers are started from that device
 * before each test and stopped after it. Each test calls device.install() before building a host,
 * then drives it by clicking views by id. It advances the main looper with run, which idles it in
 * 10 ms slices and sleeps briefly so results posted from other threads can land. Every host is
 * paused, stopped and destroyed before the next one is built.
 */
package com.fennotia.wifispeed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fennotia.wifispeed.support.eventbus.MainTabEvent;
import com.fennotia.wifispeed.support.eventbus.NetworkUpdateEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.Device;
import standin.Servers;

/**
 * Job 3, the main tab hosts: the 4-tab host and the 5-tab host switch tabs from their bars, from
 * home's "more" links (MainTabEvent) and from the ongoing notification's shortcuts (notifytype,
 * once: a later return keeps the tab picked since), on a phone joined to HomeNet; both ask for
 * location again once it was denied.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabHostsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Servers servers;

    private Device device;

    @Before
    public void startServers() throws Exception {
        // With the choreographer paused, frame callbacks wait for the looper to be advanced, so
        // run decides when they happen.
        ShadowChoreographer.setPaused(true);
        // Every test starts from the connected world; a test that needs a different start edits it
        // before install().
        device = Device.load(app, "stubs/world-connected.json");
        servers = Servers.start(device);
    }

    @After
    public void stopServers() {
        // @After runs even when the test failed, so the servers never leak into the next test.
        servers.stop();
    }

    @Test
    public void bothHostsOpenTheTabBarsHomesLinksAndTheNotificationAskFor() throws Exception {
        device.install();
        ActivityController<MainTabActivity_bd> bd = Robolectric.buildActivity(MainTabActivity_bd.class).setup();
        run(8000); // home's check of HomeNet ends with the ongoing notification
        ViewPager pager = bd.get().findViewById(R.id.main_viewpager);
        // In the four-tab host the speed tab is page 2, the traffic link page 1 and the keys link
        // page 3; optimize is clicked first because the "more" links are on home's page.
        click(bd.get(), R.id.layout_tab_speed);
        assertEquals(2, pager.getCurrentItem());
        click(bd.get(), R.id.layout_tab_optimize);
        click(bd.get(), R.id.tv_home_app_more);
        assertEquals(1, pager.getCurrentItem()); // traffic
        click(bd.get(), R.id.layout_tab_optimize);
        click(bd.get(), R.id.tv_home_wifi_more);
        assertEquals(3, pager.getCurrentItem()); // keys

        // The first posted notification is taken to be the ongoing one that home's check leaves
        // behind.
        Notification ongoing = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // The RemoteViews are inflated into real views so their shortcuts can be clicked; each
        // click records a started activity, which is fed back through newIntent.
        View shown = ongoing.contentView.apply(app, new FrameLayout(app));
        shown.findViewById(R.id.layout_wifi_speed).performClick();
        bd.pause().newIntent(shadowOf(app).getNextStartedActivity()).resume();
        // The speed shortcut lands on page 0 and the free shortcut on page 3 of this host.
        assertEquals(0, pager.getCurrentItem());
        shown.findViewById(R.id.layout_wifi_free).performClick();
        bd.pause().newIntent(shadowOf(app).getNextStartedActivity()).resume();
        assertEquals(3, pager.getCurrentItem());
        click(bd.get(), R.id.layout_tab_speed); // then the user picks a tab, leaves and comes back
        // A plain restart carries no new intent, so the notifytype read earlier must not be
        // applied again, and page 2 picked from the bar stays.
        bd.pause().stop().restart().start().resume();
        assertEquals(2, pager.getCurrentItem());
        bd.pause().stop().destroy();

        ActivityController<MainTabActivity> five = Robolectric.buildActivity(MainTabActivity.class).setup();
        run(8000);
        // In the five-tab host traffic is page 1, the news page 2, speed 3 and keys 4.
        pager = five.get().findViewById(R.id.main_viewpager);
        click(five.get(), R.id.tv_home_app_more);
        assertEquals(1, pager.getCurrentItem()); // traffic
        click(five.get(), R.id.layout_tab_optimize);
        click(five.get(), R.id.tv_home_wifi_more);
        assertEquals(4, pager.getCurrentItem()); // keys
        MainTabEvent moreNews = new MainTabEvent(); // the optimise results' "more news"
        moreNews.setType(2);
        // The page is checked straight after post, so the host must be registered on the default
        // bus and must switch on the posting thread.
        EventBus.getDefault().post(moreNews);
        assertEquals(2, pager.getCurrentItem());
        click(five.get(), R.id.layout_tab_speed);
        assertEquals(3, pager.getCurrentItem());
        EventBus.getDefault().post(new NetworkUpdateEvent()); // two home checks close together
        EventBus.getDefault().post(new NetworkUpdateEvent());
        // After two back-to-back updates and 2 s of looper time, the red tips must be showing.
        run(2000);
        assertEquals(View.VISIBLE, five.get().findViewById(R.id.tv_red_tips).getVisibility());
        five.pause().stop().destroy();
    }

    @Test
    public void homeOfTheFiveTabHostKeepsWhatItLearntWhileAnotherTabWasShown() throws Exception {
        // The world is edited before install() so the installed device starts from the changed
        // wifi state; HomeNet is joined only later.
        device.world().getJSONObject("wifi").put("connected", "");
        device.install();
        ActivityController<MainTabActivity> five = Robolectric.buildActivity(MainTabActivity.class).setup();
        run(1000);
        click(five.get(), R.id.layout_tab_key);
        // Home's views are still found while the key tab shows, so the pager keeps home's page
        // alive.
        assertNotNull(five.get().findViewById(R.id.tv_home_wifi_name)); // home's page stays
        device.join("HomeNet"); // joined from the key tab
        // Home must take in the join during these 10 s while hidden, because returning to it must
        // show HomeNet with no new wait.
        run(10000);
        click(five.get(), R.id.layout_tab_optimize);
        assertEquals("HomeNet", ((TextView) five.get().findViewById(R.id.tv_home_wifi_name)).getText().toString());
        five.pause().stop().destroy();
    }

    @Test
    public void bothHostsAskForLocationAgainOnceItWasDenied() throws Exception {
        device.install();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // denied once before: a rationale is due
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        ActivityController<MainTabActivity_bd> bd = Robolectric.buildActivity(MainTabActivity_bd.class).setup();
        // setup() alone must issue the request; no looper time is given.
        assertNotNull(shadowOf(bd.get()).getLastRequestedPermission());
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(bd.get()).getLastRequestedPermission().requestedPermissions);
        bd.pause().stop().destroy();
        // The five-tab host is built only after the four-tab one is destroyed, so the last request
        // read here is its own.
        ActivityController<MainTabActivity> five = Robolectric.buildActivity(MainTabActivity.class).setup();
        assertNotNull(shadowOf(five.get()).getLastRequestedPermission());
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(five.get()).getLastRequestedPermission().requestedPermissions);
        five.pause().stop().destroy();
    }

    private static void click(Activity activity, int id) throws Exception {
        // The click's effects are given 500 ms of looper time before the caller looks at them.
        activity.findViewById(id).performClick();
        run(500);
    }

    private static void run(long ms) throws Exception {
        // The loop does ceil(ms / 10) slices: run(8000) idles 800 times and sleeps 80 times for 2
        // ms, about 160 ms of real time, while run(15) gives 20 ms of looper time.
        for (long t = 0; t < ms; t += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (t % 100 == 0) {
                Thread.sleep(2); // the presenters' threads post their results
            }
        }
    }
}
