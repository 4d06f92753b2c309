/*
 * Checks WifiConnect and WifiUtils against Robolectric's WifiManager and ConnectivityManager
 * shadows. getLockType reads a scan result's capabilities string, and isWifiConnected combines the
 * Wi-Fi network state with the radio being on. connectWifiTest builds a configuration for the lock
 * type, enables it and stores the password. setWifiNetwork replaces the Wi-Fi NetworkInfo that the
 * shadow returns, so each call sets the state the next check sees.
 */
package com.fennotia.wifispeed.support.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.fennotia.wifispeed.support.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Lock type from a scan result, the connected state, and joining a network with its password. */
@RunWith(RobolectricTestRunner.class)
public class WifiConnectTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

    @Test
    public void lockTypeFromCapabilities() {
        // No security marker, an empty string and null all give TYPE_NONE.
        assertEquals(WifiConnect.TYPE_NONE, WifiConnect.getLockType("[ESS]"));
        assertEquals(WifiConnect.TYPE_NONE, WifiConnect.getLockType(""));
        assertEquals(WifiConnect.TYPE_NONE, WifiConnect.getLockType(null));
        assertEquals(WifiConnect.TYPE_WEP, WifiConnect.getLockType("[WEP][ESS]"));
        assertEquals(WifiConnect.TYPE_WPA, WifiConnect.getLockType("[WPA2-PSK-CCMP][ESS]"));
        // Mixed WPA and WPA2 modes, and SAE under RSN, all fall into TYPE_WPA.
        assertEquals(WifiConnect.TYPE_WPA, WifiConnect.getLockType("[WPA-PSK-TKIP+CCMP][WPA2-PSK-TKIP+CCMP][ESS]"));
        assertEquals(WifiConnect.TYPE_WPA, WifiConnect.getLockType("[RSN-SAE-CCMP][ESS]"));
    }

    @Test
    public void connectedOnlyWithTheWifiNetworkUpAndTheRadioOn() {
        WifiConnect connect = new WifiConnect(wifiManager);
        setWifiNetwork(NetworkInfo.State.DISCONNECTED);
        assertFalse(connect.isWifiConnected(context));
        setWifiNetwork(NetworkInfo.State.CONNECTED);
        assertTrue(connect.isWifiConnected(context));
        // Only the radio changes here, so the false that follows comes from the radio being off
        // while the network stays connected.
        wifiManager.setWifiEnabled(false);
        assertFalse(connect.isWifiConnected(context));
    }

    @Test
    public void joinsWithTheKeyOfItsLockTypeAndRemembersThePassword() {
        // the device reaches the network as soon as it is enabled
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadowInfo = shadowOf(info);
        shadowInfo.setSSID("Home");
        shadowInfo.setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifiManager).setConnectionInfo(info);
        setWifiNetwork(NetworkInfo.State.CONNECTED);

        assertTrue(new WifiUtils(context).connectWifiTest("Home", "secret12", WifiConnect.TYPE_WPA));
        // getLastEnabledNetwork gives the id of the network just enabled; its configuration shows
        // how the key was written.
        WifiConfiguration config = shadowOf(wifiManager).getWifiConfiguration(shadowOf(wifiManager).getLastEnabledNetwork().first);
        assertEquals("\"Home\"", config.SSID);
        // A WPA key is stored in quotes, as a passphrase.
        assertEquals("\"secret12\"", config.preSharedKey);
        // The password is remembered under the SSID.
        assertEquals("secret12", SharedPreferencesManager.getWifiConnectPassword(context, "Home"));

        assertTrue(new WifiUtils(context).connectWifiTest("Home", "0123456789", WifiConnect.TYPE_WEP));
        config = shadowOf(wifiManager).getWifiConfiguration(shadowOf(wifiManager).getLastEnabledNetwork().first);
        // Unlike the WPA key, the WEP key goes into the first key slot without quotes.
        assertEquals("0123456789", config.wepKeys[0]);
    }

    private void setWifiNetwork(NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null extra info, subtype 0 and available true; only the state changes between calls.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                null, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }
}
