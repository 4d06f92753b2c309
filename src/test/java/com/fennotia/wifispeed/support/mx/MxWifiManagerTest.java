/*
 * Drives MxWifiManager, the app's entry to the portal SDK, inside an SdkWorld. Before each test a
 * fresh world is started, the manager for its application is fetched, the listener is set, initSDK
 * is called, and the test waits until the SDK reports commerce ready. Results arrive only through
 * the listener, so each test waits on the field that the listener sets. The world is stopped after
 * every test.
 */
package com.fennotia.wifispeed.support.mx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.fennotia.wifispeed.entity.WifiInfoEntity;
import com.lorleza.wlan.sdk.SdkWorld;
import com.lorleza.wlan.sdk.api.WifiSdkManager;
import com.lorleza.wlan.sdk.auth.SessionManager;
import com.lorleza.wlan.sdk.core.DeviceInfo;
import com.lorleza.wlan.sdk.core.SdkEngine;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.TreeSet;

/** The app's way into the portal SDK, against the loopback SDK server and captive portal. */
@RunWith(RobolectricTestRunner.class)
public class MxWifiManagerTest {
    private SdkWorld world;
    private MxWifiManager manager;
    /**
     * Set by freeWifiFound; it stays null until the first report, which is what the wait in the
     * query test checks.
     */
    private List<WifiInfoEntity> found;
    private boolean connected;

    @Before
    public void registerTheApp() throws Exception {
        world = SdkWorld.start();
        // Singleton; SdkWorld.start has already dropped the previous test's instance, so this one
        // binds to this test's application.
        manager = MxWifiManager.getInstance(world.app);
        manager.setMxWifiCallbackListener(new MxWifiManager.MxWifiCallbackListener() {
            @Override
            public void freeWifiFound(List<WifiInfoEntity> list) {
                found = list;
            }

            @Override
            public void onConnectSuccess() {
                connected = true;
            }
        });
        // The listener must be set before this call, since results are delivered only through it.
        manager.initSDK();
        SdkWorld.await("registration", () -> SdkEngine.isCommerceReady());
    }

    @After
    public void stop() {
        world.stop();
    }

    @Test
    public void initSdkFetchesThePortalData() {
        // Registration alone makes one session request, the one for the portal data.
        assertEquals(1, world.servers.sdkServer().sessionRequests());
        assertEquals(1, DeviceInfo.getInstance().getCarrierId("CMCC"));
        assertEquals(2, DeviceInfo.getInstance().getCarrierId("ChinaNet"));
    }

    @Test
    public void queryApDataReportsTheOpenCarrierAndMerchantNetworks() throws Exception {
        manager.queryApData();
        SdkWorld.await("free networks", () -> found != null);

        TreeSet<String> ssids = new TreeSet<>();
        for (WifiInfoEntity entity : found) {
            ssids.add(entity.getSsid());
            // Every reported network carries the free flag.
            assertEquals(1, entity.getMxFreeFlag());
        }
        assertEquals("[CMCC, Cafe Free, ChinaNet, Noodle Bar]", ssids.toString());
        // The query adds one request to the one made at registration.
        assertEquals(2, world.servers.sdkServer().sessionRequests());
    }

    @Test
    public void freeWifiOnlineLogsInThroughThePortalAndOfflineLogsOut() throws Exception {
        WifiInfoEntity cmcc = new WifiInfoEntity();
        cmcc.setSsid("CMCC");
        cmcc.setbSsid("02:00:00:00:00:04");
        manager.freeWifiOnline(cmcc);
        SdkWorld.await("online", () -> connected);

        WifiManager wifi = (WifiManager) world.app.getSystemService(Context.WIFI_SERVICE);
        // WifiInfo reports the SSID in quotes.
        assertEquals("\"CMCC\"", wifi.getConnectionInfo().getSSID());
        assertTrue(SessionManager.getInstance().containsSession("CMCC"));
        // The portal records which account logged in through it.
        assertEquals("13800138000", world.servers.portal().through());

        WifiSdkManager.offline(new JSONObject().put("ssid", "CMCC"));
        SdkWorld.await("offline", () -> !SessionManager.getInstance().containsSession("CMCC"));
        // After logout, the portal intercepts traffic again.
        assertTrue(world.servers.portal().intercepts());
    }
}
