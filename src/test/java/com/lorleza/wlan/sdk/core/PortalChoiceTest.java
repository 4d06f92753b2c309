/*
 * Checks that PortalBase.getInstance returns the login object picked by the SSID of the current
 * Wi-Fi connection. The SSIDs are looked up in portal data handed to the session store as a JSON
 * array. LocalStore and DeviceInfo's WifiManager are set up first. The shadowed connection is then
 * switched four times, and the returned instance is compared by identity after each switch.
 */
package com.lorleza.wlan.sdk.core;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lorleza.wlan.sdk.portal.CmccPortalLogin;
import com.lorleza.wlan.sdk.portal.PortalBase;
import com.lorleza.wlan.sdk.portal.TelecomPortalLogin;
import com.lorleza.wlan.sdk.portal.WebPortal;
import com.lorleza.wlan.sdk.storage.LocalStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** The portal used for a login is the one the server's portal data gives the network Wi-Fi is on. */
@RunWith(RobolectricTestRunner.class)
public class PortalChoiceTest {

    /**
     * Each call replaces the shadow WifiManager's connection info, so the SSID given here is the
     * network the next getInstance call works from.
     */
    private static void connectTo(WifiManager wifiManager, String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(1);
        shadowOf(wifiManager).setConnectionInfo(info);
    }

    @Test
    public void portalFollowsNameThenCarrierOfTheCurrentNetwork() {
        Application app = RuntimeEnvironment.getApplication();
        LocalStore.init(app);
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        DeviceInfo.initWifiManager(DeviceInfo.getInstance(), wifiManager);
        // The asserts below show that carrier 1 maps to CmccPortalLogin and carrier 2 to
        // TelecomPortalLogin. The Cafe row also has carrier 2 but names WebPortal, and that name
        // wins over the carrier.
        PortalBase.getSessionStore().setPortalData("[{\"ssid\":\"CMCC\",\"carrier\":1},"
                + "{\"ssid\":\"ChinaNet\",\"carrier\":2},"
                + "{\"ssid\":\"Cafe\",\"carrier\":2,\"portal\":\"WebPortal\"}]");

        connectTo(wifiManager, "CMCC");
        assertSame(CmccPortalLogin.getInstance(), PortalBase.getInstance());
        connectTo(wifiManager, "ChinaNet");
        assertSame(TelecomPortalLogin.getInstance(), PortalBase.getInstance());
        connectTo(wifiManager, "Cafe");
        assertSame(WebPortal.getInstance(), PortalBase.getInstance());
        // Home matches no row, so getInstance falls back to the session store object itself.
        connectTo(wifiManager, "Home");
        assertSame(PortalBase.getSessionStore(), PortalBase.getInstance());
    }
}
