/*
 * Remembers each configuration that is added or updated, keyed by network id, so that
 * enableNetwork can read its SSID and key back, unquote them and compare them with the world's
 * password. The shadow's own calls run first, and their results are returned unchanged. The
 * resetter clears Device.current.
 */
package standin;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the phone's Wi-Fi radio (Robolectric's ShadowWifiManager plus a password check):
 * enabling a configured network joins it when the key the app gave matches the world's password
 * (Device), and leaves any network when it doesn't, as a failed authentication does. Switching the
 * radio broadcasts its new state; off, it leaves any network and finds none nearby.
 */
@Implements(WifiManager.class)
public class DeviceWifiManager extends ShadowWifiManager {

    private final Map<Integer, WifiConfiguration> given = new HashMap<>();

    @Implementation
    @Override
    protected int addNetwork(WifiConfiguration config) {
        int id = super.addNetwork(config);
        given.put(id, config);
        return id;
    }

    @Implementation
    @Override
    protected int updateNetwork(WifiConfiguration config) {
        int id = super.updateNetwork(config);
        given.put(id, config);
        return id;
    }

    @Implementation
    @Override
    protected boolean enableNetwork(int netId, boolean attemptConnect) {
        boolean enabled = super.enableNetwork(netId, attemptConnect);
        WifiConfiguration config = given.get(netId);
        Device device = Device.current();
        if (enabled && attemptConnect && device != null && config != null) {
            String ssid = unquote(config.SSID);
            String password = device.password(ssid);
            try {
                // An unknown SSID (null password) fails like a wrong key; an open network matches
                // only when the config gives no key or the masked "*", since keyOf then returns
                // "".
                if (password != null && password.equals(keyOf(config))) {
                    device.join(ssid);
                } else {
                    device.leave();
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return enabled;
    }

    @Implementation
    @Override
    protected boolean setWifiEnabled(boolean enabled) {
        boolean done = super.setWifiEnabled(enabled);
        Device device = Device.current();
        if (device != null) {
            device.radio(enabled);
        }
        return done;
    }

    @Implementation
    @Override
    protected List<ScanResult> getScanResults() {
        return isWifiEnabled() ? super.getScanResults() : new ArrayList<>();
    }

    /** The platform's own level for an RSSI (the shadow's gives every network the top level). */
    @Implementation
    protected static int calculateSignalLevel(int rssi, int numLevels) {
        return Shadow.directlyOn(WifiManager.class, "calculateSignalLevel",
                ClassParameter.from(int.class, rssi), ClassParameter.from(int.class, numLevels));
    }

    /**
     * With a world, enableNetwork has joined or left already; the shadow's own reconnect would
     * connect again with a DHCP lease of 1.0.0.127 (off loopback), which a LAN scan would sweep.
     */
    @Implementation
    @Override
    protected boolean reconnect() {
        return Device.current() != null || super.reconnect();
    }

    /** The key the app gave: the pre-shared key, else the first WEP key, else "" (open). */
    private static String keyOf(WifiConfiguration config) {
        if (config.preSharedKey != null && !config.preSharedKey.isEmpty() && !"*".equals(config.preSharedKey)) {
            return unquote(config.preSharedKey);
        }
        if (config.wepKeys != null && config.wepKeys[0] != null) {
            return unquote(config.wepKeys[0]);
        }
        return "";
    }

    private static String unquote(String s) {
        return s != null && s.length() > 1 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    @Resetter
    public static void reset() {
        Device.current = null;
    }
}
