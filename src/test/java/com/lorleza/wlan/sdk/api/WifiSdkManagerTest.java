package com.lorleza.wlan.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.lorleza.wlan.sdk.settings.Constants;
import com.lorleza.wlan.sdk.storage.LocalStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;

/** SDK registration (init) as the app starts it, with no SDK server to talk to. */
@RunWith(RobolectricTestRunner.class)
public class WifiSdkManagerTest {
    private int eventId;
    private JSONObject payload;

    private final WifiSdkCallback callback = new WifiSdkCallback() {
        @Override
        public void onCallback(int id, JSONObject param) {
            if (id == EVENT_SDK_INIT) {
                eventId = id;
                payload = param;
            }
        }
    };

    @After
    public void release() {
        WifiSdkManager.release();
    }

    /** Waits for event 101, which reaches the app on the main thread. */
    private void awaitInit() throws InterruptedException {
        for (int i = 0; i < 200 && payload == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("no register result", payload);
    }

    @Test
    public void initWithoutServerReportsNoNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int port;
        ServerSocket unused = new ServerSocket(0);
        port = unused.getLocalPort();
        unused.close();
        seedServerUrl(app, "http://127.0.0.1:" + port);

        WifiSdkManager.init(new JSONObject().put("Context", app), callback);
        awaitInit();

        assertEquals(WifiSdkCallback.EVENT_SDK_INIT, eventId);
        assertEquals(WifiSdkManager.REGISTER_RESULT_COMMUNICATE_SERVER_NO_NETWORK, payload.getInt("result"));
    }

    @Test
    public void initWithoutContextReportsContextNull() throws Exception {
        WifiSdkManager.init(new JSONObject(), callback);
        awaitInit();

        assertEquals(WifiSdkManager.REGISTER_RESULT_CONTEXT_NULL, payload.getInt("result"));
    }

    private static void seedServerUrl(Application app, String url) {
        LocalStore.init(app);
        LocalStore.getInstance().putString(Constants.SERVER_URL_KEY, url);
    }
}
