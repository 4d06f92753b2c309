/*
 * Sets up and tears down the portal SDK's environment for one test. It clears the SDK's static
 * state by reflection, loads the device description, starts the loopback servers from it and
 * installs the device. Tests call start before touching the SDK and stop afterwards. await and
 * advance let them drive the main looper while the SDK works on its own thread.
 */
package com.lorleza.wlan.sdk;

import android.app.Application;

import com.fennotia.wifispeed.support.mx.MxWifiManager;
import com.lorleza.wlan.sdk.api.WifiSdkManager;
import com.lorleza.wlan.sdk.auth.SessionManager;
import com.lorleza.wlan.sdk.cache.ApCache;
import com.lorleza.wlan.sdk.core.DeviceInfo;
import com.lorleza.wlan.sdk.core.SdkEngine;
import com.lorleza.wlan.sdk.location.LocationTracker;
import com.lorleza.wlan.sdk.portal.PortalBase;
import com.lorleza.wlan.sdk.report.ReportManager;
import com.lorleza.wlan.sdk.request.RequestBuilder;
import com.lorleza.wlan.sdk.server.ServerApi;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.Device;
import standin.DeviceWifiManager;
import standin.Servers;

/**
 * The portal SDK's world for a test: the device of stubs/world.json and the loopback servers, with
 * the SDK's process-wide singletons dropped first (Robolectric gives each test a new application
 * but keeps the statics of the classes it loaded, which would still hold the last test's).
 */
public final class SdkWorld {
    public final Application app = RuntimeEnvironment.getApplication();
    public final Device device;
    public final Servers servers;

    /**
     * Order matters: singletons go first so nothing built later sees the last test's state, and
     * the extra networks join the world before Servers.start reads it.
     */
    private SdkWorld(String... networks) throws Exception {
        dropSingletons();
        device = Device.load(app, "stubs/world.json");
        for (String network : networks) {
            device.world().getJSONObject("wifi").getJSONArray("networks").put(new JSONObject(network));
        }
        servers = Servers.start(device);
        // an earlier test's SDK thread, still ending, may have loaded that test's settings since
        // dropSingletons: load them anew, now that the store points at this test's servers
        set(PortalBase.class, "settingsLoaded", false);
        // Installed last, once the servers are running and the settings flag is cleared.
        device.install();
    }

    /** The sample world, with the given networks (JSON) added. */
    public static SdkWorld start(String... networks) throws Exception {
        return new SdkWorld(networks);
    }

    public void stop() {
        WifiSdkManager.release();
        servers.stop();
        // Robolectric does not run the resetters of shadows given in robolectric.properties, so the
        // installed device would stay the radio's world in the next test
        DeviceWifiManager.reset();
    }

    /** Waits (up to 20 s) until done holds, running the main looper meanwhile. */
    public static void await(String what, Callable<Boolean> done) throws Exception {
        // 400 turns of 50 ms give the 20 s limit; the main looper is idled between checks so
        // callbacks posted there can run and make done true.
        for (int i = 0; i < 400; i++) {
            if (done.call()) {
                return;
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Moves the clock on, so the SDK's delayed and periodic tasks come due. */
    public static void advance(long ms) {
        // Idling the main looper for ms moves Robolectric's clock that far and runs the tasks that
        // come due, without waiting in real time.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Must run before any SDK use in a test. It releases the SDK, ends its engine thread, then
     * nulls every static that would carry state across tests.
     */
    public static void dropSingletons() throws Exception {
        WifiSdkManager.release();
        // The handler's looper is touched only when an engine exists; quitting it ends the SDK's
        // thread.
        SdkEngine engine = (SdkEngine) get(SdkEngine.class, "instance");
        if (engine != null) {
            SdkEngine.getHandler().getLooper().quit();
        }
        for (Class<?> c : new Class<?>[]{MxWifiManager.class, SdkEngine.class, DeviceInfo.class, ServerApi.class,
                SessionManager.class, ReportManager.class, RequestBuilder.class, ApCache.class, LocationTracker.class}) {
            set(c, "instance", null);
        }
        set(SessionManager.class, "username", null);
        set(ReportManager.class, "context", null);
        set(PortalBase.class, "portalData", null);
        set(PortalBase.class, "account", null);
        set(PortalBase.class, "hostMap", new JSONObject());
        set(PortalBase.class, "settingsLoaded", false);
        // These portal classes are looked up by name, since only their instance fields are
        // touched.
        for (String portal : new String[]{"CmccPortalLogin", "TelecomPortalLogin", "PortalAuthenticator", "IWifiPortal2",
                "SdkAuthPortal"}) {
            set(Class.forName("com.lorleza.wlan.sdk.portal." + portal), "instance", null);
        }
    }

    /**
     * Reads a static field, private or not; getDeclaredField throws if the class has no field of
     * that name, so a renamed field shows up as a test error.
     */
    private static Object get(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /**
     * Writes a static field the same way; passing null as the target object works only for static
     * fields.
     */
    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
