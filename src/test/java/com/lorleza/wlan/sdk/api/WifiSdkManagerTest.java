/*
 * Drives WifiSdkManager's public static calls as an app would, inside an SdkWorld with the
 * loopback SDK server and captive portal. Every event sent to the callback lands in a concurrent
 * map keyed by event id; await waits for an id and removes it. register starts the world,
 * initializes the SDK and waits for the portal data request, leaving the server's session request
 * count at 1. Tests then count further requests to see what reached the server, moving the clock
 * with SdkWorld.advance and sleeping briefly where the SDK thread needs time.
 */
package com.lorleza.wlan.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.lorleza.wlan.sdk.SdkWorld;
import com.lorleza.wlan.sdk.auth.SessionManager;
import com.lorleza.wlan.sdk.core.SdkEngine;
import com.lorleza.wlan.sdk.report.Http;
import com.lorleza.wlan.sdk.settings.Constants;
import com.lorleza.wlan.sdk.storage.LocalStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import standin.sdkserver.SdkServer;

/** The SDK's public calls as an app makes them, against the loopback SDK server and captive portal. */
@RunWith(RobolectricTestRunner.class)
public class WifiSdkManagerTest {
    /**
     * Written from whichever thread the SDK calls back on, while the test thread reads it.
     */
    private final Map<Integer, JSONObject> events = new ConcurrentHashMap<>();
    private SdkWorld world;

    private final WifiSdkCallback callback = new WifiSdkCallback() {
        @Override
        public void onCallback(int id, JSONObject param) {
            // A later event with the same id overwrites an earlier one that has not been awaited
            // yet.
            events.put(id, param);
        }
    };

    @After
    public void release() {
        if (world != null) {
            world.stop();
        }
        // Released again even when no world was started, for the tests that call init directly.
        WifiSdkManager.release();
    }

    /** Waits for the event, which reaches the app on the main thread or the SDK's own. */
    private JSONObject await(final int id) throws Exception {
        SdkWorld.await("event " + id, () -> events.containsKey(id));
        // Removing the event means a later await for the same id waits for a new one.
        return events.remove(id);
    }

    /** Starts the world (with the given networks added) and registers with its SDK server. */
    private SdkServer register(String... networks) throws Exception {
        world = SdkWorld.start(networks);
        WifiSdkManager.init(new JSONObject().put("Context", world.app), callback);
        assertEquals(WifiSdkManager.WIFI_RESULT_SUCCESS, await(WifiSdkCallback.EVENT_SDK_INIT).getInt("result"));
        assertNotEquals("the device has an id to register under", "", SdkEngine.getDeviceId());
        final SdkServer server = world.servers.sdkServer();
        // the server can't read a session's requests: the first one is the portal data
        SdkWorld.await("portal data", () -> server.sessionRequests() == 1);
        return server;
    }

    @Test
    public void initWithoutServerReportsNoNetwork() throws Exception {
        SdkWorld.dropSingletons();
        Application app = RuntimeEnvironment.getApplication();
        // Nothing listens on that port, so the connection is refused and init reports no network.
        seedServerUrl(app, "http://127.0.0.1:" + closedPort());

        // The server URL is seeded into LocalStore before init, which is where the SDK reads it
        // from.
        WifiSdkManager.init(new JSONObject().put("Context", app), callback);

        assertEquals(WifiSdkManager.REGISTER_RESULT_COMMUNICATE_SERVER_NO_NETWORK, await(WifiSdkCallback.EVENT_SDK_INIT).getInt("result"));
    }

    @Test
    public void initWithoutContextReportsContextNull() throws Exception {
        SdkWorld.dropSingletons();
        // A parameter object without a Context key.
        WifiSdkManager.init(new JSONObject(), callback);

        assertEquals(WifiSdkManager.REGISTER_RESULT_CONTEXT_NULL, await(WifiSdkCallback.EVENT_SDK_INIT).getInt("result"));
    }

    @Test
    public void searchingReportsFreeNetworksEveryIntervalInSecondsUntilStopped() throws Exception {
        SdkServer server = register();
        // Interval of 10 s; one second in, only the registration request has been made.
        WifiSdkManager.startSearchingFreeWifi(10);
        SdkWorld.advance(1000);
        // A real sleep lets the SDK thread act on whatever came due before the count is read.
        Thread.sleep(300);
        assertEquals("no query within the first half interval", 1, server.sessionRequests());

        // Six seconds in, past half the interval, the first search has reported the free networks.
        SdkWorld.advance(5000);
        JSONArray data = await(WifiSdkCallback.EVENT_FREE_WIFI_FOUND).getJSONArray("data");
        assertEquals("[CMCC, Cafe Free, ChinaNet, Noodle Bar]", new TreeSet<>(ssids(data)).toString());

        // After stopping, 20 s more bring no further request and no new event; the earlier event
        // was already removed by await.
        WifiSdkManager.stopSearchingFreeWifi();
        SdkWorld.advance(20000);
        Thread.sleep(300);
        assertEquals(2, server.sessionRequests());
        assertFalse(events.containsKey(WifiSdkCallback.EVENT_FREE_WIFI_FOUND));
    }

    @Test
    public void queriesReturnMerchantInfoInTheOrderAsked() throws Exception {
        SdkServer server = register();
        // QueryBusinessData adds merchant fields such as storeName, quality and storeAddr to each
        // entry.
        JSONArray byQuality = WifiSdkManager.queryApData(new JSONObject().put("QueryBusinessData", true).put("SortType", "qualityLevel"));
        assertEquals("[Noodle Bar, Cafe Free, CMCC, ChinaNet]", ssids(byQuality).toString());
        assertEquals("Noodle Bar", byQuality.getJSONObject(0).getString("storeName"));
        assertEquals(5, byQuality.getJSONObject(0).getInt("quality"));
        assertEquals("1 Main Street", byQuality.getJSONObject(1).getString("storeAddr"));
        // The query made one server request on top of the portal data.
        assertEquals(2, server.sessionRequests());

        // the fast query answers from what the last query brought, without asking the server
        JSONArray bySsid = WifiSdkManager.fastQueryApData(new JSONObject().put("QueryBusinessData", true).put("SortType", "ssid"));
        // Sorting by ssid ignores case, so the mixed-case name comes before the all-capitals one,
        // where the TreeSet above put capitals first.
        assertEquals("[Cafe Free, ChinaNet, CMCC, Noodle Bar]", ssids(bySsid).toString());
        assertEquals("Corner Cafe", bySsid.getJSONObject(0).getString("storeName"));
        assertEquals(2, server.sessionRequests());

        // ReturnAllData also includes networks that need a key, each marked with connectable.
        JSONArray all = WifiSdkManager.queryApData(new JSONObject().put("ReturnAllData", true));
        int home = ssids(all).indexOf("HomeNet");
        assertFalse("a network with a key is no free one", all.getJSONObject(home).getBoolean("connectable"));
    }

    @Test
    public void securityTypeFollowsTheCapabilities() {
        // 0 is open, 1 WEP, 2 pre-shared key, 3 EAP; null counts as open.
        assertEquals(0, WifiSdkManager.getWifiSecurityType("[ESS]"));
        assertEquals(1, WifiSdkManager.getWifiSecurityType("[WEP][ESS]"));
        assertEquals(2, WifiSdkManager.getWifiSecurityType("[WPA2-PSK-CCMP][ESS]"));
        assertEquals(3, WifiSdkManager.getWifiSecurityType("[WPA2-EAP-CCMP][ESS]"));
        assertEquals(0, WifiSdkManager.getWifiSecurityType(null));
    }

    @Test
    public void releaseStopsSearchingAndDropsTheRegistration() throws Exception {
        SdkServer server = register();
        WifiSdkManager.startSearchingFreeWifi(10);
        // Released right after starting the search, so no search request is ever made.
        WifiSdkManager.release();
        SdkWorld.advance(10000);
        Thread.sleep(300);
        // Ten seconds later the count is still the registration's single request.
        assertEquals(1, server.sessionRequests());
        assertFalse(SdkEngine.isCommerceReady());

        // Queries still answer after release, from local data and without a server request; only
        // carrier networks count as free then.
        JSONArray free = WifiSdkManager.queryApData(new JSONObject().put("QueryBusinessData", true));
        assertEquals("without the server's merchant data only carrier networks are free",
                "[CMCC, ChinaNet]", ssids(free).toString());
        assertEquals(1, server.sessionRequests());
    }

    @Test
    public void onlineSessionSendsHeartbeatsAndUploadsItsReports() throws Exception {
        SdkServer server = register();
        // Logging in to the carrier network goes through the portal, which records the account
        // used.
        WifiSdkManager.online(new JSONObject().put("ssid", "ChinaNet"));
        assertEquals(WifiSdkManager.WIFI_RESULT_SUCCESS, await(WifiSdkCallback.EVENT_WIFI_ONLINE).getInt("result"));
        assertEquals("18900189000", world.servers.portal().through());
        assertTrue(SessionManager.getInstance().containsSession("ChinaNet"));
        // the portal data, then the new session's two notifications
        SdkWorld.await("notifications", () -> server.sessionRequests() == 3);

        // A minute on, the login report is uploaded and a heartbeat is sent, the fourth session
        // request.
        SdkWorld.advance(60000);
        SdkWorld.await("login report", () -> server.logs() == 1);
        SdkWorld.await("heartbeat", () -> server.sessionRequests() == 4);
        assertFalse("uploaded, so deleted", LocalStore.exists(Constants.LOGIN_FILE_PREFIX));

        WifiSdkManager.offline(new JSONObject().put("ssid", "ChinaNet"));
        assertEquals(WifiSdkManager.WIFI_RESULT_SUCCESS, await(WifiSdkCallback.EVENT_WIFI_OFFLINE).getInt("result"));
        assertTrue(world.servers.portal().intercepts());
        // Thirty seconds after logout, the logout report is the second upload.
        SdkWorld.advance(30000);
        SdkWorld.await("logout report", () -> server.logs() == 2);
    }

    @Test
    public void authenticationErrorTakesTheJoinedNetworkOffline() throws Exception {
        register();
        WifiSdkManager.online(new JSONObject().put("ssid", "ChinaNet"));
        assertEquals(WifiSdkManager.WIFI_RESULT_SUCCESS, await(WifiSdkCallback.EVENT_WIFI_ONLINE).getInt("result"));
        // Cleared so only events caused by the broadcast are seen.
        events.clear();

        // A supplicant disconnect carrying an authentication error.
        world.app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.DISCONNECTED)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
        // The SDK answers with the carrier-offline event and marks the session offline, instead of
        // reporting a connection change.
        await(WifiSdkCallback.EVENT_CARRIER_WIFI_OFFLINE);
        assertTrue(SessionManager.getInstance().isMarkedOffline("ChinaNet"));
        assertFalse("no connection reported", events.containsKey(WifiSdkCallback.EVENT_WIFI_CONNECT_STATUS_CHANGED));
    }

    @Test
    public void httpsRequestsLeaveTheProcessWideSocketFactoryAlone() throws Exception {
        // The platform default is kept so the test can check that no request replaces it
        // process-wide.
        SSLSocketFactory platform = HttpsURLConnection.getDefaultSSLSocketFactory();
        try {
            // The port is closed, so the call fails; only its effect on the default factory
            // matters.
            Http.request("https://127.0.0.1:" + closedPort() + "/report", Constants.METHOD_GET, (String) null, false);
        } catch (IOException refused) {
        }
        assertSame(platform, HttpsURLConnection.getDefaultSSLSocketFactory());
    }

    @Test
    public void wisprIwifiAndSdkPortalsLogInAndOut() throws Exception {
        register("{'ssid': 'Hotel', 'bssid': '02:00:00:00:00:07', 'portalData': {'carrier': 9, 'portal': 'PortalAuthenticator',"
                        + " 'user': 'room12', 'password': 'pw12'}}",
                "{'ssid': 'iWifi', 'bssid': '02:00:00:00:00:08', 'portalData': {'carrier': 9, 'portal': 'IWifiPortal2'}}",
                "{'ssid': 'Burger', 'bssid': '02:00:00:00:00:09', 'portalData': {'carrier': 27}}");
        // Each case pairs an SSID with the value the portal records for its login.
        String[][] cases = {{"Hotel", "room12"}, {"iWifi", "iwifi"}, {"Burger", "sdkauth"}};
        for (String[] c : cases) {
            // Each network logs in and out in turn, so one session is closed before the next
            // begins.
            WifiSdkManager.online(new JSONObject().put("ssid", c[0]));
            assertEquals(c[0], WifiSdkManager.WIFI_RESULT_SUCCESS, await(WifiSdkCallback.EVENT_WIFI_ONLINE).getInt("result"));
            assertEquals(c[1], world.servers.portal().through());
            WifiSdkManager.offline(new JSONObject().put("ssid", c[0]));
            assertEquals(WifiSdkManager.WIFI_RESULT_SUCCESS, await(WifiSdkCallback.EVENT_WIFI_OFFLINE).getInt("result"));
            assertTrue(c[0], world.servers.portal().intercepts());
        }
    }

    private static List<String> ssids(JSONArray data) throws Exception {
        List<String> ssids = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            ssids.add(data.getJSONObject(i).getString("ssid"));
        }
        return ssids;
    }

    private static int closedPort() throws IOException {
        // Port 0 lets the system choose a free port; closing it right away leaves a port that
        // nothing listens on.
        ServerSocket unused = new ServerSocket(0);
        int port = unused.getLocalPort();
        unused.close();
        return port;
    }

    private static void seedServerUrl(Application app, String url) {
        // LocalStore is initialized with the application before the write; it is not among the
        // statics dropSingletons clears.
        LocalStore.init(app);
        LocalStore.getInstance().putString(Constants.SERVER_URL_KEY, url);
    }
}
