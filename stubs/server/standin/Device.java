/*
 * Holds a world JSON and, once install() runs, makes it the device the shadows reach through
 * current(): the Wi-Fi shadow asks password() and calls join() or leave(), the traffic shadow asks
 * uidBytes(), and the process and activity-manager shadows read running() and call kill(). join()
 * and leave() both end in setNetwork(), which updates ConnectivityManager and sends the Wi-Fi
 * state, network state and connectivity broadcasts as sticky ones, so a receiver registered later
 * still gets the last state.
 */
package standin;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone the app runs on: the device's world (nearby networks with security,
 * signal and password, the connected one, installed apps with their traffic and which of them run)
 * read from a JSON file (a sample in stubs/world.json) and put into Robolectric's shadows, and the
 * ads the ad service stand-in answers with (its local ad list). The radio checks a network's
 * password when the app enables it (DeviceWifiManager); killing an app ends its processes
 * (DeviceActivityManager, DeviceProcesses). Addresses are loopback, so a LAN scan
 * stays on this machine.
 */
public class Device {

    /** The installed device, read by the shadows through current(). */
    static Device current;

    final JSONObject world;
    private final Application app;
    private final Map<String, JSONObject> networks = new HashMap<>();
    private final Map<Integer, long[]> uidTraffic = new HashMap<>();
    /** The running apps' packages and uids. */
    private final Map<String, Integer> running = new LinkedHashMap<>();

    public Device(Application app, JSONObject world) {
        this.app = app;
        this.world = world;
    }

    /** The device installed for this test's application, else null (one installed for an earlier test stays behind). */
    static Device current() {
        return current != null && current.app == RuntimeEnvironment.getApplication() ? current : null;
    }

    public static Device load(Application app, String path) throws Exception {
        return new Device(app, new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
    }

    public JSONObject world() {
        return world;
    }

    /** Puts the world into the shadows; a connected network in the world is joined at once. */
    public Device install() throws Exception {
        // Set before anything else, since setWifiEnabled below already goes through
        // DeviceWifiManager, which calls radio() on current(): enabled sends the state broadcast,
        // disabled leaves any network.
        current = this;
        // the user allows what the app asks for
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        JSONObject wifi = world.getJSONObject("wifi");
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(wifi.optBoolean("enabled", true));
        List<ScanResult> scan = new ArrayList<>();
        JSONArray nets = wifi.getJSONArray("networks");
        for (int i = 0; i < nets.length(); i++) {
            JSONObject n = nets.getJSONObject(i);
            networks.put(n.getString("ssid"), n);
            ScanResult sr = new ScanResult();
            sr.SSID = n.getString("ssid");
            sr.BSSID = n.getString("bssid");
            sr.capabilities = n.optString("capabilities", "[ESS]");
            sr.level = n.optInt("level", -60);
            sr.frequency = n.optInt("frequency", 2437);
            scan.add(sr);
        }
        shadowOf(wm).setScanResults(scan);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = ip(wifi.optString("ip", "127.0.0.1"));
        dhcp.gateway = ip(wifi.optString("gateway", "127.0.0.1"));
        dhcp.netmask = ip(wifi.optString("netmask", "255.255.255.0"));
        dhcp.dns1 = dhcp.gateway;
        shadowOf(wm).setDhcpInfo(dhcp);

        JSONObject traffic = world.optJSONObject("traffic");
        if (traffic != null) {
            ShadowTrafficStats.setTotalRxBytes(traffic.optInt("totalRx"));
            ShadowTrafficStats.setTotalTxBytes(traffic.optInt("totalTx"));
            ShadowTrafficStats.setMobileRxBytes(traffic.optInt("mobileRx"));
            ShadowTrafficStats.setMobileTxBytes(traffic.optInt("mobileTx"));
        }
        JSONArray apps = world.optJSONArray("apps");
        for (int i = 0; apps != null && i < apps.length(); i++) {
            JSONObject a = apps.getJSONObject(i);
            PackageInfo pi = new PackageInfo();
            pi.packageName = a.getString("package");
            pi.applicationInfo = new ApplicationInfo();
            pi.applicationInfo.packageName = pi.packageName;
            pi.applicationInfo.processName = pi.packageName;
            pi.applicationInfo.uid = a.getInt("uid");
            pi.applicationInfo.nonLocalizedLabel = a.optString("label", pi.packageName);
            pi.requestedPermissions = a.optBoolean("internet", true)
                    ? new String[]{"android.permission.INTERNET"} : new String[0];
            shadowOf(app.getPackageManager()).installPackage(pi);
            uidTraffic.put(pi.applicationInfo.uid, new long[]{a.optLong("rx", -1), a.optLong("tx", -1)});
            if (a.optBoolean("running")) {
                running.put(pi.packageName, pi.applicationInfo.uid);
            }
        }

        JSONArray ads = world.optJSONArray("ads");
        Files.write(new java.io.File(app.getFilesDir(), "mkads.json").toPath(),
                (ads == null ? "[]" : ads.toString()).getBytes(StandardCharsets.UTF_8));

        String connected = wifi.optString("connected", "");
        // A connected name that is empty, absent or not among the networks starts the device on no
        // network, with the disconnected broadcasts sent.
        if (networks.containsKey(connected)) {
            join(connected);
        } else {
            leave();
        }
        return this;
    }

    /** Sets the app's host settings (default SharedPreferences) to the given values. */
    public void setting(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
    }

    /** The password the world gives a network, "" for an open one, null for an unknown one. */
    String password(String ssid) {
        JSONObject n = networks.get(ssid);
        return n == null ? null : n.optString("password", "");
    }

    long uidBytes(int uid, int index) {
        long[] t = uidTraffic.get(uid);
        return t == null ? -1 : t[index];
    }

    Map<String, Integer> running() {
        return running;
    }

    /** Ends a running app's processes. */
    void kill(String packageName) {
        running.remove(packageName);
    }

    /** Joins a network of the world: connection info, connectivity and the broadcasts. */
    public void join(String ssid) throws Exception {
        JSONObject n = networks.get(ssid);
        JSONObject wifi = world.getJSONObject("wifi");
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo si = shadowOf(info);
        si.setSSID(ssid);
        si.setBSSID(n.getString("bssid"));
        si.setRssi(n.optInt("level", -60));
        si.setLinkSpeed(n.optInt("linkSpeed", 72));
        si.setMacAddress(wifi.optString("mac", "02:00:00:00:00:00"));
        si.setInetAddress(InetAddress.getByName(wifi.optString("ip", "127.0.0.1")));
        si.setSupplicantState(SupplicantState.COMPLETED);
        si.setNetworkId(n.optInt("networkId", 1));
        shadowOf(wm).setConnectionInfo(info);
        setNetwork(NetworkInfo.DetailedState.CONNECTED, true);
    }

    /** Leaves any network. */
    public void leave() {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSupplicantState(SupplicantState.DISCONNECTED);
        shadowOf(wm).setConnectionInfo(info);
        setNetwork(NetworkInfo.DetailedState.DISCONNECTED, false);
    }

    /** The radio switched: off leaves any network; its new state is broadcast. */
    void radio(boolean on) {
        if (on) {
            sendWifiState();
        } else {
            leave();
        }
    }

    private void sendWifiState() {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        Intent wifiState = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiState.putExtra(WifiManager.EXTRA_WIFI_STATE, wm.getWifiState());
        app.sendStickyBroadcast(wifiState);
    }

    private void setNetwork(NetworkInfo.DetailedState state, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, connected);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
        shadowOf(cm).setActiveNetworkInfo(connected ? ni : null);
        sendWifiState();
        Intent netState = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        netState.putExtra(WifiManager.EXTRA_NETWORK_INFO, ni);
        app.sendStickyBroadcast(netState);
        Intent conn = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        conn.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ni);
        conn.putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI);
        app.sendStickyBroadcast(conn);
    }

    /** A dotted address as WifiManager packs it (first byte lowest). */
    static int ip(String dotted) {
        String[] p = dotted.split("\\.");
        return Integer.parseInt(p[0]) | Integer.parseInt(p[1]) << 8
                | Integer.parseInt(p[2]) << 16 | Integer.parseInt(p[3]) << 24;
    }
}
