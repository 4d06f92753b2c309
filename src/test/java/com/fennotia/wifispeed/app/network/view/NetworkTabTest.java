/*
 * Tests the news tab under Robolectric with native graphics, so Glide's pictures are really drawn
 * and their pixels can be read. setUp loads the unconnected stub, starts its servers, installs the
 * device, reads the news API base from settings and empties NetworkFragment's static title list.
 * tearDown stops the servers and then waits up to 10 s for any DeviceScanManager thread to end.
 * Two tests launch through Host, step by id names and use runUntil to wait on other threads. The
 * other two build NetworkActivity directly to check a restore and what happens to answers that
 * arrive after it is gone.
 */
package com.fennotia.wifispeed.app.network.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennotia.wifispeed.MainTabActivity;
import com.fennotia.wifispeed.MainTabActivity_bd;
import com.fennotia.wifispeed.R;
import com.fennotia.wifispeed.WebActivity;
import com.fennotia.wifispeed.common.Constants;
import com.fennotia.wifispeed.devicescan.DeviceScanManager;
import com.fennotia.wifispeed.support.SharedPreferencesManager;
import com.fennotia.wifispeed.support.eventbus.MainTabEvent;
import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.Device;
import standin.Host;
import standin.Servers;

/**
 * The news tab from the app's start: titles from the news API in the strip, a news page with rows
 * and pictures, a web page, a row opened in WebActivity; the tab kept when left; the news from
 * the 4-tab host in NetworkActivity, which holds one news tab when restored and drops titles and
 * news that come after it closed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkTabTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Servers servers;
    /**
     * The news API base read in setUp; the expected page URLs are built on it.
     */
    private String api;

    @Before
    public void setUp() throws Exception {
        Device device = Device.load(app, "stubs/world.json");
        servers = Servers.start(device);
        device.install();
        api = Constants.setting(app, "NEWS_API_URL", "");
        NetworkFragment.mTitleList.clear(); // static: left by an earlier test
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
        // the home tab's LAN scans end first: they query 127.0.0.x, where a later test may listen
        for (long end = System.currentTimeMillis() + 10000; scanning() && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
        }
    }

    private static boolean scanning() {
        // A scan counts as running if any live thread has a frame in DeviceScanManager or in a
        // nested class of it, since those class names start with its name.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(DeviceScanManager.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void newsTabShowsTitlesNewsAndWebPagesAndOpensARow() throws Exception {
        // Goes past the first-run guide and its network choice, then opens the news tab.
        Host host = start("tv_wifi_guide_go", "tv_wifi_guide_wifi_select_skip", "layout_tab_network");
        assertTrue(host.top() instanceof MainTabActivity);
        // Waits for two normal rows and a drawn picture, both of which load off the main thread.
        runUntil(host, () -> host.shown("tv_item_ad_normal_title").size() == 2
                && ((ImageView) host.find("img_item_ad_normal_pic")).getDrawable() != null);
        assertEquals("[热点, Wi-Fi tips, Speed]", texts(host.shown("tv_title")).toString());
        ViewGroup rows = (ViewGroup) host.find("layout_network_ads");
        assertEquals(5, rows.getChildCount()); // one row for each of the five news, shown by type
        assertEquals("Router placement: three rules for a stronger signal",
                ((TextView) host.find("tv_item_ad_normal_title")).getText().toString());
        assertEquals("City parks with free Wi-Fi", ((TextView) host.find("tv_girls_title")).getText().toString());
        // the pictures come through Glide from the news server
        View pic = host.find("img_item_ad_normal_pic");
        // Draws the picture view into a bitmap of its own size and samples the centre pixel.
        Bitmap picture = Bitmap.createBitmap(pic.getWidth(), pic.getHeight(), Bitmap.Config.ARGB_8888);
        pic.draw(new Canvas(picture));
        // Both sides go through rgb565, so the expected colour loses the same low bits that the
        // 16-bit picture lost.
        assertEquals(rgb565(0x3f7fd0), rgb565(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2)));

        NetworkFragment tab = (NetworkFragment) shownFragment(((FragmentActivity) host.top()).getSupportFragmentManager().getFragments());
        // Steps to the title at index 1; the pager must then show page 1, the web page.
        host.step("tv_title@1");
        host.run(2000);
        assertEquals(1, tab.mViewPager.getCurrentItem());
        NetworkWebFragment web = (NetworkWebFragment) shownFragment(tab.getChildFragmentManager().getFragments());
        // The SDK WebView wraps a platform WebView, and the shadow of that view records the last
        // URL it loaded.
        assertEquals(api + "page/wifi-tips.html", shadowOf((android.webkit.WebView) web.mWebView.getView()).getLastLoadedUrl());

        // leaving the tab keeps its pages: the news rows are the same views on return
        host.step("layout_tab_optimize");
        host.run(2000);
        host.step("layout_tab_network");
        host.step("tv_title@0");
        host.run(2000);
        // assertSame shows the rows view was kept and not rebuilt.
        assertSame(rows, host.find("layout_network_ads"));

        // Tapping the first row opens WebActivity on that row's page under the news API base.
        host.step("layout_main");
        host.run(2000);
        assertTrue(host.top() instanceof WebActivity);
        assertEquals("实时热点", ((TextView) host.find("tv_title")).getText().toString());
        WebView page = host.top().findViewById(R.id.web_view);
        assertEquals(api + "page/router-placement.html", shadowOf((android.webkit.WebView) page.getView()).getLastLoadedUrl());
    }

    @Test
    public void theFourTabHostOpensTheNewsInNetworkActivity() throws Exception {
        // With the first-open flag set, start needs no steps, and the top activity is
        // MainTabActivity_bd.
        SharedPreferencesManager.saveFirstOpenFlag(app, 1);
        Host host = start();
        assertTrue(host.top() instanceof MainTabActivity_bd);
        // what the optimise page's "more news" asks of the host
        MainTabEvent more = new MainTabEvent();
        more.setType(2);
        // Posted on the default EventBus; the next checks show NetworkActivity on top with its
        // news loaded.
        EventBus.getDefault().post(more);
        host.run(2000);
        assertTrue(host.top() instanceof NetworkActivity);
        runUntil(host, () -> host.shown("tv_item_ad_normal_title").size() == 2);
        assertEquals("[热点, Wi-Fi tips, Speed]", texts(host.shown("tv_title")).toString());
        assertEquals(5, ((ViewGroup) host.find("layout_network_ads")).getChildCount());
    }

    @Test
    public void networkActivityRestoredHoldsOneNewsTab() {
        ActivityController<NetworkActivity> news = Robolectric.buildActivity(NetworkActivity.class).setup();
        news.recreate(); // turned, or back after the process was ended
        // Counts the NetworkFragment instances after recreate; more than one would mean the
        // restore added a second tab.
        int tabs = 0;
        for (Fragment f : news.get().getSupportFragmentManager().getFragments()) {
            tabs += f instanceof NetworkFragment ? 1 : 0;
        }
        assertEquals(1, tabs);
    }

    @Test
    public void titlesAndNewsComingAfterTheNewsScreenClosedAreDropped() throws Exception {
        ActivityController<NetworkActivity> news = Robolectric.buildActivity(NetworkActivity.class).create().start().resume();
        // The tab placed in tab_content, kept so its pager can be checked after the activity is
        // destroyed.
        NetworkFragment tab = (NetworkFragment) news.get().getSupportFragmentManager().findFragmentById(R.id.tab_content);
        NetworkNewsFragment page = new NetworkNewsFragment(); // a news page, as the tab's pager makes one
        // commitNow attaches the page at once, so its rows view exists before the activity is
        // destroyed.
        news.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ViewGroup rows = page.getView().findViewById(R.id.layout_network_ads);
        news.pause().stop().destroy(); // back before the titles and the news come
        // Half a second of real time lets the answers arrive; idle then delivers whatever they
        // posted to the main thread.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // After destroy, neither the tab's pager adapter nor the page's rows were filled.
        assertNull(tab.mViewPager.getAdapter());
        assertEquals(0, rows.getChildCount());
    }

    /**
     * Launches, lets 6 s pass, then steps through each id name in order with 3 s of host time
     * after each.
     */
    private static Host start(String... steps) throws Exception {
        Host host = new Host();
        host.launch();
        host.run(6000);
        for (String step : steps) {
            host.step(step);
            host.run(3000);
        }
        return host;
    }

    /** Runs the host until done holds, or 30 s: the news server and Glide answer on other threads. */
    private static void runUntil(Host host, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // Runs at least once and checks done after each 500 ms of host time; a condition that
        // never holds ends after 30 s of real time without failing here.
        do {
            host.run(500);
        } while (!done.call() && System.currentTimeMillis() < end);
    }

    /**
     * Returns the first fragment that is both user-visible and shown, or null; null entries in the
     * list are skipped.
     */
    private static Fragment shownFragment(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f != null && f.getUserVisibleHint() && f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    /** Glide shows pictures in 16-bit colour. */
    private static int rgb565(int c) {
        // Keeps the top 5 bits of red, 6 of green and 5 of blue in their 565 places: bits 23-19
        // move to 15-11, bits 15-10 to 10-5 and bits 7-3 to 4-0, and alpha is dropped.
        return (c >> 8 & 0xf800) | (c >> 5 & 0x7e0) | (c >> 3 & 0x1f);
    }

    /**
     * Collects the views' texts in order, so they can be compared as one list string.
     */
    private static List<String> texts(List<View> views) {
        List<String> texts = new ArrayList<>();
        for (View v : views) {
            texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }
}
