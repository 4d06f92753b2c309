/*
 * Tests the optimise flow. One test launches through Host and goes from home into the one-tap run
 * and its results page, then through the deep-run gate, the app try-out and the deep run. The
 * other tests build the activities directly to check that leaving mid-run saves nothing and stops
 * every animator, that unlock before any ad has arrived starts nothing, and that the top ad
 * downloads an installable file. startOnHomeNet loads the connected stub, starts the servers,
 * installs the device and clears leftover animators before every test, and stopServers stops the
 * servers afterwards. Results are read from the saved score and flags in SharedPreferencesManager
 * as well as from views.
 */
package com.fennotia.wifispeed.app.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennotia.wifispeed.DownloadService;
import com.fennotia.wifispeed.R;
import com.fennotia.wifispeed.WebActivity;
import com.fennotia.wifispeed.common.Constants;
import com.fennotia.wifispeed.support.SharedPreferencesManager;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import standin.Device;
import standin.Host;
import standin.Servers;

/**
 * Job 5, the one-tap optimise from home and its results page, then the deep optimise gate and run,
 * on a phone joined to HomeNet with the loopback speed and news servers and two app ads; job 11's
 * app download from the results page's top ad.
 */
@RunWith(RobolectricTestRunner.class)
public class OptimizeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Device device;
    /**
     * Started before each test and stopped after it.
     */
    private Servers servers;
    private final Host host = new Host();

    @Before
    public void startOnHomeNet() throws Exception {
        device = Device.load(app, "stubs/world-connected.json");
        servers = Servers.start(device);
        // Installed before any activity is built, so every test starts on HomeNet.
        device.install();
        ValueAnimator.clearAllAnimations(); // an earlier test's, still in the animation library's lists
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    @Test
    @Config(qualifiers = "h1200dp") // the results page shows its links without scrolling
    public void optimiseFillsItsResultsAndTryingAnAppUnlocksTheDeepRun() throws Exception {
        host.launch();
        host.run(6000);
        host.step("tv_wifi_guide_go");
        host.run(10000);
        // The score before optimising, to compare with the score saved after the run.
        int before = SharedPreferencesManager.getCurrentOptimizeScore(app);
        host.step("tv_home_optimize");
        // 22 s of host time covers a whole run, which the back test puts at 18 s.
        host.run(22000);

        assertTrue(host.top() instanceof OptimizeActivity);
        int after = SharedPreferencesManager.getCurrentOptimizeScore(app);
        // The run must add 20 to 26 points; the message shows both scores if it does not.
        assertTrue(before + " -> " + after, after - before >= 20 && after - before <= 26);
        assertEquals(String.valueOf(after), text("tv_optimize_score"));
        // Polls until the delay is no longer "--", sleeping 50 ms of real time and running 100 ms
        // of host time each round, for at most 100 rounds.
        for (int i = 0; i < 100 && text("tv_optimize_network_delay").equals("--"); i++) {
            Thread.sleep(50); // four pings take 3 s of real time
            host.run(100);
        }
        assertTrue(text("tv_optimize_network_delay").matches("\\d+")); // ping of the loopback host
        // The average is digits with an optional point, and its unit must be one of the two the
        // page uses.
        assertTrue(text("tv_optimize_network_avg").matches("[\\d.]+"));
        assertTrue(text("tv_optimize_network_max_unit").matches("KB/s|MB/s"));
        assertEquals(View.VISIBLE, host.find("layout_ad_pic_top").getVisibility()); // the ad service's first ad
        ViewGroup news = (ViewGroup) host.find("layout_optimize_ads"); // three news rows and "more news"
        // Three news rows plus the more-news row make four children.
        assertEquals(4, news.getChildCount());
        assertEquals("Router placement: three rules for a stronger signal",
                ((TextView) news.getChildAt(0).findViewById(R.id.tv_item_ad_normal_title)).getText().toString());
        // A finished run saves the optimise flag as 1; the back test expects it to stay 0 when the
        // run is cut short.
        assertEquals(1, SharedPreferencesManager.getOptimizeFlag(app));

        host.step("tv_optimize_wifi");
        host.run(2000);
        assertTrue(host.top() instanceof OptimizeDeepMainActivity);
        assertEquals("NetGuard", text("tv_app_name"));
        // The first tap opens the landing page of the first stubbed ad, which is checked by URL
        // against the stub.
        host.step("btn_unlock"); // trying the app: its page
        host.run(1000);
        assertTrue(host.top() instanceof WebActivity);
        assertEquals(device.world().getJSONArray("ads").getJSONObject(0).getString("landingUrl"),
                host.top().getIntent().getStringExtra("url"));
        host.step("layout_back");
        host.run(1000);
        host.step("btn_unlock"); // now it unlocks
        host.run(1000);
        assertTrue(host.top() instanceof OptimizeDeepActivity);
        host.step("tv_deep_start");
        // 13 s of host time passes the 12 s a deep run takes.
        host.run(13000);
        assertEquals("深度优化已完成", text("tv_optimize_deep_tips"));
        assertEquals(1, SharedPreferencesManager.getOptimizeDeepFlag(app));
        View bar = host.find("img_optimize_deep_circle_bar"); // its turn ends with the run
        // Reads the angle, lets 500 ms more pass, then compares: an unchanged angle shows that the
        // spinner stopped.
        float turned = bar.getRotation();
        host.run(500);
        assertEquals(turned, bar.getRotation(), 0f);
    }

    @Test
    public void backMidRunSavesNoOptimiseAndLeavesNothingRunning() throws Exception {
        // setup takes the activity through create, start and resume, and that starts the run.
        ActivityController<OptimizeActivity> run = Robolectric.buildActivity(OptimizeActivity.class).setup();
        host.run(3000); // the second group of the run
        run.get().onBackPressed();
        // Then the rest of the lifecycle, as the system would drive it after back.
        run.pause().stop().destroy();
        host.run(25000); // past the 18 s a whole run takes
        // No saved flag, and no animator left in the animation library's lists.
        assertEquals(0, SharedPreferencesManager.getOptimizeFlag(app));
        assertEquals(0, ValueAnimator.getCurrentAnimationsCount());
    }

    @Test
    public void deepPageClosedMidRunSavesNoDeepRunAndLeavesNothingRunning() throws Exception {
        ActivityController<OptimizeDeepActivity> deep = Robolectric.buildActivity(OptimizeDeepActivity.class).setup();
        // Starts the deep run with a click, then leaves it by the back view two seconds in.
        deep.get().findViewById(R.id.tv_deep_start).performClick();
        host.run(2000);
        deep.get().findViewById(R.id.layout_back).performClick();
        deep.pause().stop().destroy();
        host.run(13000); // past the 12 s a whole run takes
        assertEquals(0, SharedPreferencesManager.getOptimizeDeepFlag(app));
        assertEquals(0, ValueAnimator.getCurrentAnimationsCount());
    }

    @Test
    public void unlockBeforeAnyAppHasArrivedDoesNothing() throws Exception {
        OptimizeDeepMainActivity gate = Robolectric.buildActivity(OptimizeDeepMainActivity.class).setup().get();
        gate.findViewById(R.id.btn_unlock).performClick(); // the ad service answers 100 ms later
        // One second of looper time lets the ad answer arrive after the click.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // Drains every started activity; none of them may be the landing page or the deep run.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(WebActivity.class.getName(), started.getComponent().getClassName());
            assertNotEquals(OptimizeDeepActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void topAdOfAnAppDownloadsItAndOffersToInstallIt() throws Exception {
        OptimizeActivity optimize = Robolectric.buildActivity(OptimizeActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS); // the ad service's first ad: an app (action 2)
        // Clicking the top picture must start DownloadService, which is taken from the queue of
        // started services.
        optimize.findViewById(R.id.img_ad_pic_top).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        // Robolectric records the service start but does not run it, so the service is created and
        // given the captured intent here.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = "Keeps idle apps off the network下载完成";
        Notification done = null;
        // Polls the notification every 50 ms of real time, for at most 15 s, until its title is
        // the finished-download title.
        for (int i = 0; i < 300 && (done == null || !title.equals(done.extras.getString(Notification.EXTRA_TITLE))); i++) {
            Thread.sleep(50); // the app comes at the news server's pace
            done = shadowOf(notifications).getNotification(10323);
        }
        assertEquals(title, done.extras.getString(Notification.EXTRA_TITLE));
        // The notification's tap intent views the file with the package-archive type.
        Intent install = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The file is in DOWNLOAD_PATH under the name the service was given, and its length equals
        // the stubbed ad's size, so the whole file arrived.
        assertEquals(new File(Constants.DOWNLOAD_PATH, download.getStringExtra("filename")), apk);
        assertEquals(device.world().getJSONArray("ads").getJSONObject(0).getInt("size"), apk.length());
    }

    /**
     * Finds a view by its id name through Host and reads its text.
     */
    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }
}
