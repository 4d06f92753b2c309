/*
 * Holds the SDK's process-wide Wi-Fi state in one lazily created singleton and wraps the
 * WifiManager calls the SDK makes. A connection moves through connect, which records targetSsid
 * and sets connectionEnabled, then through the static onHandshake, handleConnected and
 * onDisconnected, and ends in reset, which clears that state again. Scan results become JSON
 * records through toRecord and flow via scanRecords into pendingReports for the server, while the
 * server's access point data lives in a lazily loaded map backed by ApCache. getCurrentSsid and
 * getCurrentBssid call refresh every time, so the many methods built on them query WifiManager
 * afresh.
 */
package com.lorleza.wlan.sdk.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.lorleza.wlan.sdk.api.WLANSDKManager;
import com.lorleza.wlan.sdk.auth.SessionManager;
import com.lorleza.wlan.sdk.cache.ApCache;
import com.lorleza.wlan.sdk.portal.PortalBase;
import com.lorleza.wlan.sdk.report.DeviceUtils;
import com.lorleza.wlan.sdk.settings.Constants;
import com.lorleza.wlan.sdk.settings.SdkConfig;
import com.lorleza.wlan.sdk.storage.LocalStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wi-Fi state of the device as the SDK sees it, and the WifiManager operations the SDK performs.
 * The tasks of this package read and write its fields directly.
 */
public class DeviceInfo {
    /**
     * Sets the ids of scan-derived records apart from server records, whose id saveApData replaces
     * with the plain BSSID.
     */
    private static final String SCAN_ID_PREFIX = "scan:";

    /**
     * volatile, so the double-checked creation in getInstance hands other threads a fully built
     * object.
     */
    private static volatile DeviceInfo instance = null;

    /**
     * Filled lazily by connectionInfo from SdkEngine, and null until SdkEngine supplies one; every
     * use checks for null.
     */
    WifiManager wifiManager = null;
    /**
     * The latest WifiManager scan results.
     */
    List scanResults = null;
    /**
     * Scan records (JSONObject in the ApCache form) by BSSID, cached by ExpiredCleanupTask.
     */
    HashMap scanRecords = new HashMap();
    ArrayList<ScanResult> availableList = new ArrayList<ScanResult>();
    ArrayList<ScanResult> commerceList = new ArrayList<ScanResult>();
    /**
     * Visible managed networks by SSID, valued with their records.
     */
    HashMap carrierMap = new HashMap();
    HashMap commerceMap = new HashMap();
    /**
     * Starts at Initialize and returns there on reset; onHandshake, handleConnected and
     * onDisconnected move it to Attaching, Authenticating and Offline.
     */
    WLANSDKManager.Status status = WLANSDKManager.Status.Initialize;
    int channelCountdown = 0;
    boolean carrierEnabled = true;
    String preferredSsid = null;
    String bestSsid = null;
    String bestBssid = null;
    String selectedSsid = null;
    String selectedBssid = null;
    /**
     * The network the SDK is connecting to or is connected to.
     */
    String targetSsid = null;
    String lastSsid = null;
    String connectKey = "";
    /**
     * Only refresh writes these two, so read them through getCurrentSsid and getCurrentBssid,
     * which refresh first.
     */
    String currentSsid = "";
    private String currentBssid = "";
    ArrayList rankedList = null;
    ArrayList commerceRankedList = null;
    boolean notifyEnabled = true;
    /**
     * True while the SDK manages the connection to targetSsid.
     */
    boolean connectionEnabled = false;
    /**
     * disconnect, reset and connect with reset clear connected and ipAssigned; isConnected needs
     * both together with connectionEnabled.
     */
    boolean connected = false;
    boolean ipAssigned = false;
    boolean wifiReady = false;
    boolean rssiFlag = false;
    /**
     * Per network (getCurrentKey) connect and retry times.
     */
    HashMap sessionMap = new HashMap();
    /**
     * BSSID to SSID of networks to forget once they are not in use.
     */
    Map<String, String> staleNetworks = new HashMap<String, String>();
    /**
     * BSSID to SSID of networks that had no connectivity; they are not offered again.
     */
    Map<String, String> pendingNetworks = new HashMap<String, String>();
    /**
     * Counts every result that recordScanResult stores, including a repeated BSSID that replaces
     * an earlier record.
     */
    int scanCount = 0;
    int pendingSendCount = 0;
    int rssiLowCount = 1;
    /**
     * Scan records by BSSID waiting to be sent with ServerApi.sendApData.
     */
    HashMap pendingReports = new HashMap();

    /**
     * SSID to network id of the configurations connect added itself; forgetNetwork removes only
     * these, so networks the user saved stay.
     */
    private final HashMap<String, Integer> addedNetworks = new HashMap<String, Integer>();
    /**
     * Null until first use; apData() fills it from ApCache.
     */
    private HashMap<String, JSONObject> apData = null;
    private boolean loginReportEnabled = true;
    private boolean genericReportEnabled = true;

    private DeviceInfo() {
    }

    /**
     * Double-checked locking: the first test skips the lock once the instance exists, and the
     * second test, inside the lock, keeps two threads from each creating one.
     */
    public static DeviceInfo getInstance() {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    // ------------------------------------------------------------------ helpers of the tasks

    /**
     * The SSID without the quotes WifiInfo puts around it; "" for null.
     */
    static String cleanSsid(String ssid) {
        if (ssid == null) {
            return "";
        }
        // The length check leaves a single quote character unchanged; for example "\"Cafe\""
        // becomes Cafe, while Cafe stays as it is.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * A null manager leaves the device untouched, so wifiManager and wifiReady keep their earlier
     * values.
     */
    static void initWifiManager(DeviceInfo device, WifiManager manager) {
        if (manager != null) {
            device.wifiManager = manager;
            device.wifiReady = manager.isWifiEnabled();
        }
    }

    /**
     * 0 for an open network, 1 WEP, 2 WPA/WPA2/WPA3 personal, 3 enterprise.
     */
    public static int getSecurity(String capabilities) {
        if (capabilities == null) {
            return 0;
        }
        // Order matters: EAP is tested first, so [WPA2-EAP-CCMP] gives 3 while [WPA2-PSK-CCMP]
        // gives 2, and WEP counts only when neither of those key types appears.
        if (capabilities.contains("EAP")) {
            return 3;
        }
        if (capabilities.contains("PSK") || capabilities.contains("SAE")) {
            return 2;
        }
        if (capabilities.contains("WEP")) {
            return 1;
        }
        return 0;
    }

    /**
     * A scan result in the record form that ApCache stores and the server receives.
     */
    static JSONObject toRecord(ScanResult scan) {
        // A failed put is ignored, so a record can come back with fewer fields. The signal level
        // fills FIELD_STATE, SIGNAL_LEVEL and SORT_KEY, and FIELD_FLAG 0 marks the record as
        // scan-derived, unlike the 1 that saveApData sets and apData() filters on.
        JSONObject record = new JSONObject();
        try {
            record.put(Constants.FIELD_ID, SCAN_ID_PREFIX + scan.BSSID);
            record.put(Constants.FIELD_BSSID, scan.BSSID);
            record.put(Constants.FIELD_NAME, cleanSsid(scan.SSID));
            record.put(Constants.FIELD_TYPE, getSecurity(scan.capabilities));
            record.put(Constants.FIELD_STATE, scan.level);
            record.put(Constants.FIELD_FLAG, 0);
            record.put(Constants.FIELD_DATA, String.valueOf(scan.frequency));
            record.put(Constants.SIGNAL_LEVEL, scan.level);
            // The time is stored in whole seconds, cast to int.
            record.put(Constants.TIMESTAMP, (int) (System.currentTimeMillis() / 1000));
            record.put(Constants.SORT_KEY, scan.level);
        } catch (JSONException ignored) {
        }
        return record;
    }

    /**
     * Results without a BSSID are skipped; a later result for the same BSSID replaces the earlier
     * record.
     */
    static void recordScanResult(DeviceInfo device, ScanResult scan) {
        if (scan != null && scan.BSSID != null) {
            device.scanRecords.put(scan.BSSID, toRecord(scan));
            device.scanCount++;
        }
    }

    /**
     * The strongest result per SSID among the networks of the given kind (1 carrier networks,
     * 2 networks the server has data for); equal signals prefer the less crowded channel. Networks
     * no longer seen are dropped from map.
     */
    static HashMap<String, ScanResult> filterNetworks(ArrayList<ScanResult> list,
            HashMap<Integer, Integer> frequencies, HashMap map, int type) {
        DeviceInfo device = getInstance();
        HashMap<String, ScanResult> result = new HashMap<String, ScanResult>();
        for (ScanResult scan : list) {
            String ssid = cleanSsid(scan.SSID);
            // Type 1 asks getCarrierId about the cleaned SSID; any other type looks for server
            // data under the BSSID.
            boolean managed = type == 1 ? device.getCarrierId(ssid) > 0 : device.getApData(scan.BSSID) != null;
            if (!managed) {
                continue;
            }
            ScanResult best = result.get(ssid);
            // Example: two results of one SSID, both at -60 dBm, on frequencies counted 3 and 1 in
            // frequencies; the one counted 1 is kept. A -55 result would beat both.
            if (best == null || scan.level > best.level || (scan.level == best.level
                    && count(frequencies, scan.frequency) < count(frequencies, best.frequency))) {
                result.put(ssid, scan);
            }
        }
        // Removes from map, in place, every SSID that has no managed result in this scan; the
        // values of the remaining entries are not updated here.
        map.keySet().retainAll(result.keySet());
        return result;
    }

    /**
     * A frequency missing from the map counts as 0.
     */
    private static int count(HashMap<Integer, Integer> frequencies, int frequency) {
        Integer n = frequencies.get(frequency);
        return n == null ? 0 : n;
    }

    /**
     * Puts the record of each result of list into map under its SSID, the strongest one winning.
     */
    static void saveScanResults(DeviceInfo device, ArrayList<ScanResult> list, HashMap map) {
        // levels covers only this call, so a record that map already holds for an SSID is replaced
        // by the strongest result of list, even if the old record was stronger.
        HashMap<String, Integer> levels = new HashMap<String, Integer>();
        for (ScanResult scan : list) {
            String ssid = cleanSsid(scan.SSID);
            Integer level = levels.get(ssid);
            if (level == null || scan.level > level) {
                levels.put(ssid, scan.level);
                map.put(ssid, toRecord(scan));
            }
        }
    }

    /**
     * Rank the server gives the network; networks with a session rank first.
     */
    static int getRank(DeviceInfo device, String ssid) {
        JSONObject entry = PortalBase.getEntry(ssid);
        int rank = entry == null ? 0 : entry.optInt("rank");
        // Example: rank 5 with a session gives 1005, which sorts above rank 900 without one.
        return SessionManager.getInstance().containsSession(ssid) ? rank + 1000 : rank;
    }

    static void onHandshake(DeviceInfo device) {
        // Ignored unless the SDK manages the connection, so a network the user picked produces no
        // notice.
        if (device.connectionEnabled) {
            device.status = WLANSDKManager.Status.Attaching;
            device.notifyConnected(device.targetSsid, null);
        }
    }

    /**
     * The managed network dropped: its session is marked offline and the network is forgotten
     * once it is no longer in use.
     */
    static void onDisconnected(DeviceInfo device) {
        if (device.targetSsid != null) {
            SessionManager.getInstance().markOffline(device.targetSsid);
            // The BSSID is marked stale only when the selected network is the target, and
            // isAllowed then refuses it; markOffline runs whenever a target exists.
            if (device.selectedBssid != null && device.targetSsid.equals(device.selectedSsid)) {
                device.staleNetworks.put(device.selectedBssid, device.targetSsid);
            }
        }
        // The status becomes Offline even when there is no target.
        device.status = WLANSDKManager.Status.Offline;
    }

    /**
     * The managed network came up: without a session yet, the portal login runs (guide login
     * first).
     */
    static void handleConnected(DeviceInfo device) {
        device.connected = true;
        device.status = WLANSDKManager.Status.Authenticating;
        SdkEngine engine = SdkEngine.getInstance();
        // The login is skipped while one is running or when the target already has a session; the
        // start time is taken when the login is posted, not when it runs.
        if (!engine.isLoginInProgress() && !SessionManager.getInstance().containsSession(device.targetSsid)) {
            engine.sessionStartTime = System.currentTimeMillis();
            SdkEngine.getHandler().post(new GuideLoginTask(engine));
        }
    }

    static void enableWifi(DeviceInfo device) {
        if (device.wifiManager != null) {
            device.wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Queues the cached scan records for the server.
     */
    static void persistScanResults(DeviceInfo device) {
        // The records stay in scanRecords as well; a pending record under the same BSSID is
        // replaced.
        device.pendingReports.putAll(device.scanRecords);
    }

    // ------------------------------------------------------------------ state

    /**
     * Reads the current connection from WifiManager.
     */
    public final void refresh() {
        WifiInfo info = connectionInfo();
        // A network id of -1 means WifiManager reports no network, so both names are cleared.
        if (info != null && info.getNetworkId() != -1) {
            currentSsid = cleanSsid(info.getSSID());
            currentBssid = info.getBSSID() == null ? "" : info.getBSSID();
        } else {
            currentSsid = "";
            currentBssid = "";
        }
        // wifiReady is false when no WifiManager could be obtained.
        wifiReady = wifiManager != null && wifiManager.isWifiEnabled();
    }

    private WifiInfo connectionInfo() {
        if (wifiManager == null) {
            // Asks SdkEngine again on each call until it returns a WifiManager.
            initWifiManager(this, SdkEngine.getInstance().getWifiManager());
        }
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    /**
     * Wi-Fi is connected to a network the SDK manages or knows as a carrier network.
     */
    public final boolean isAvailable() {
        // Example: with an address on a network whose portal entry has carrier 2, this is true
        // even when connectionEnabled is false; without an IP address it is never true.
        return isWifiConnected() && (connectionEnabled || getCarrierId(getCurrentSsid()) > 0);
    }

    public final boolean isWifiConnected() {
        WifiInfo info = connectionInfo();
        // An IP of 0 means no address yet, so being associated with a network is not enough.
        return info != null && info.getNetworkId() != -1 && info.getIpAddress() != 0;
    }

    public final boolean hasNetwork() {
        // Covers any transport, not only Wi-Fi; a missing context or service ends in the catch and
        // gives false.
        try {
            ConnectivityManager cm = (ConnectivityManager) SdkEngine.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo active = cm.getActiveNetworkInfo();
            return active != null && active.isConnected();
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * The SDK's own connection is up and has an address.
     */
    public final boolean isConnected() {
        return connectionEnabled && connected && ipAssigned;
    }

    public final boolean isConnecting() {
        // True from connect until connected and ipAssigned are both set, and false again after
        // reset.
        return connectionEnabled && !isConnected();
    }

    /**
     * The current network has a session that is not marked offline.
     */
    public final boolean isOnline() {
        // Looks at the network Wi-Fi is on now, not at targetSsid.
        String ssid = getCurrentSsid();
        return SessionManager.getInstance().containsSession(ssid) && !SessionManager.getInstance().isMarkedOffline(ssid);
    }

    public final boolean isAuthenticating() {
        return status == WLANSDKManager.Status.Authenticating;
    }

    public final boolean isGuideActive() {
        return SdkEngine.getInstance().isLoginInProgress();
    }

    /**
     * The SDK's connection is up, so the network is watched for connectivity and scans are
     * reported at the short interval.
     */
    public final boolean isMonitoring() {
        return isConnected();
    }

    public final boolean needsOfflineCheck() {
        // Unlike isAvailable, this needs a session but not a managed or carrier network.
        return isWifiConnected() && SessionManager.getInstance().containsSession(getCurrentSsid());
    }

    public final boolean isAllowed(String ssid, String bssid) {
        // Only the BSSID is looked up; a BSSID in either staleNetworks or pendingNetworks is
        // refused.
        return !staleNetworks.containsKey(bssid) && !pendingNetworks.containsKey(bssid);
    }

    /**
     * Entries of map not blocked (unless includeBlocked) and not the connected network (unless
     * includeConnected).
     */
    public final HashMap filterCommerce(HashMap map, boolean includeBlocked, boolean includeConnected) {
        HashMap result = new HashMap();
        String current = getCurrentSsid();
        // Keys are SSIDs and values are records carrying FIELD_BSSID, as saveScanResults writes
        // them; the connected network is recognized by its SSID.
        for (Object item : map.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            JSONObject record = (JSONObject) entry.getValue();
            String bssid = record.optString(Constants.FIELD_BSSID);
            if (!includeBlocked && !isAllowed((String) entry.getKey(), bssid)) {
                continue;
            }
            if (!includeConnected && entry.getKey().equals(current)) {
                continue;
            }
            result.put(entry.getKey(), record);
        }
        return result;
    }

    public final String getCurrentSsid() {
        refresh();
        return currentSsid;
    }

    public final String getCurrentBssid() {
        refresh();
        return currentBssid;
    }

    public final String getSelectedSsid() {
        return selectedSsid;
    }

    /**
     * Key of the current network in sessionMap.
     */
    public final String getCurrentKey() {
        // sessionMap entries use the SSID as key because connect adds them under the SSID as well.
        return getCurrentSsid();
    }

    /**
     * Tells the listener the connection status of ssid.
     */
    public final void notifyConnected(String ssid, String bssid) {
        JSONObject notice = new JSONObject();
        ArrayList<String> ssidList = new ArrayList<String>();
        ssidList.add(ssid);
        try {
            // status is read at call time, so a caller sets it first, as onHandshake does.
            notice.put(Constants.STATUS_KEY, status);
            notice.put(Constants.SSID_LIST_KEY, ssidList);
        } catch (JSONException ignored) {
        }
        // The notice goes out through SdkEngine.dispatchResult rather than straight to a callback.
        SdkEngine.getInstance().dispatchResult(notice);
    }

    // ------------------------------------------------------------------ WifiManager operations

    public final List getScanResults() {
        // Called only to make sure wifiManager has been obtained; its return value is not used.
        connectionInfo();
        return wifiManager == null ? null : wifiManager.getScanResults();
    }

    public final DhcpInfo getDhcpInfo(Context context) {
        // With a context, the WifiManager of its application context is used; without one, the
        // cached manager is used, which may still be null.
        WifiManager manager = context == null ? wifiManager
                : (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager == null ? null : manager.getDhcpInfo();
    }

    /**
     * Connects to the open network ssid. reset clears the connection state first; force connects
     * even when that network is already connected.
     */
    public final boolean connect(String ssid, boolean reset, boolean force) {
        if (ssid == null || connectionInfo() == null) {
            return false;
        }
        // Already on ssid with an address: returns true without touching any state, so targetSsid
        // and connectionEnabled keep their earlier values.
        if (!force && ssid.equals(getCurrentSsid()) && isWifiConnected()) {
            return true;
        }
        if (reset) {
            connected = false;
            ipAssigned = false;
        }
        int id = -1;
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            // Every configuration is checked, so the last one whose cleaned SSID matches wins.
            for (WifiConfiguration config : configs) {
                if (ssid.equals(cleanSsid(config.SSID))) {
                    id = config.networkId;
                }
            }
        }
        if (id == -1) {
            WifiConfiguration config = new WifiConfiguration();
            // WifiConfiguration expects the SSID in quotes, and KeyMgmt.NONE makes the network
            // open.
            config.SSID = "\"" + ssid + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            id = wifiManager.addNetwork(config);
            if (id == -1) {
                return false;
            }
            // Recorded so that forgetNetwork can remove this configuration later.
            addedNetworks.put(ssid, id);
        }
        targetSsid = ssid;
        connectionEnabled = true;
        // An existing sessionMap entry is kept, so its times carry over when the SDK connects to
        // the same network again.
        if (!sessionMap.containsKey(ssid)) {
            sessionMap.put(ssid, new JSONObject());
        }
        // && short-circuits, so reconnect is skipped when enableNetwork fails. targetSsid and
        // connectionEnabled are already set by then, so a false return still leaves the SDK
        // managing ssid.
        return wifiManager.enableNetwork(id, true) && wifiManager.reconnect();
    }

    public final void reconnect() {
        if (wifiManager == null) {
            return;
        }
        wifiManager.reconnect();
        // A ConnectRetryTask for the target and selectedBssid runs after SdkConfig.authTimeoutMs;
        // nothing is scheduled when there is no target.
        if (targetSsid != null) {
            SdkEngine.getHandler().postDelayed(new ConnectRetryTask(targetSsid, selectedBssid), SdkConfig.authTimeoutMs);
        }
    }

    public final void disconnect() {
        if (wifiManager != null) {
            wifiManager.disconnect();
        }
        // The flags are cleared even without a WifiManager; connectionEnabled and targetSsid stay,
        // so isConnecting becomes true.
        connected = false;
        ipAssigned = false;
    }

    /**
     * Removes the configuration the SDK added for ssid.
     */
    public final void forgetNetwork(String ssid, String bssid) {
        // remove both finds and drops the entry, so a second call for the same SSID removes
        // nothing from WifiManager.
        Integer id = addedNetworks.remove(ssid);
        if (id != null && wifiManager != null) {
            wifiManager.removeNetwork(id);
        }
        // Forgetting the target also ends the SDK's management through reset.
        if (ssid != null && ssid.equals(targetSsid)) {
            reset();
        }
    }

    /**
     * Ends the SDK's management of the connection.
     */
    public final void reset() {
        // sessionMap, staleNetworks, pendingNetworks and addedNetworks are left as they are.
        connectionEnabled = false;
        connected = false;
        ipAssigned = false;
        targetSsid = null;
        connectKey = "";
        status = WLANSDKManager.Status.Initialize;
    }

    // ------------------------------------------------------------------ scan reports

    /**
     * The strongest and newest scan records, at most SdkConfig.defaultInfoAcceptNum.
     */
    public final HashMap collectScanData() {
        ArrayList entries = new ArrayList(scanRecords.entrySet());
        Collections.sort(entries, new ScanResultComparator());
        HashMap data = new HashMap();
        // Example: with 40 records and a limit of 30, the first 30 in comparator order are kept;
        // with fewer records than the limit, all of them are kept.
        for (int i = 0; i < entries.size() && i < SdkConfig.defaultInfoAcceptNum; i++) {
            Map.Entry entry = (Map.Entry) entries.get(i);
            data.put(entry.getKey(), entry.getValue());
        }
        return data;
    }

    public final void reportScan(HashMap data) {
        // A pending record under the same BSSID is replaced.
        pendingReports.putAll(data);
    }

    public final boolean isReportPending() {
        return !pendingReports.isEmpty();
    }

    /**
     * Keeps the access point data the server sent (records by BSSID; FIELD_DATA holds the
     * merchant details) and caches it.
     */
    public final void saveApData(ArrayList list) {
        HashMap records = new HashMap();
        for (Object item : list) {
            JSONObject record = (JSONObject) item;
            String bssid = record.optString(Constants.FIELD_BSSID);
            try {
                // The records of list are changed in place: FIELD_ID becomes the BSSID and
                // FIELD_FLAG 1. apData() keeps only records with that flag when it reloads from
                // ApCache, so scan records with flag 0 in the same cache are not taken as server
                // data.
                record.put(Constants.FIELD_ID, bssid);
                record.put(Constants.FIELD_FLAG, 1);
            } catch (JSONException ignored) {
            }
            apData().put(bssid, record);
            records.put(bssid, record);
        }
        // Without a context the data stays only in memory for this process.
        if (SdkEngine.getContext() != null) {
            ApCache.getInstance(SdkEngine.getContext()).insertAll(records);
        }
    }

    /**
     * The server's data of an access point, or null.
     */
    final JSONObject getApData(String bssid) {
        return bssid == null ? null : apData().get(bssid);
    }

    /**
     * synchronized, so two first callers cannot both load the cache; every later call just returns
     * the map.
     */
    private synchronized HashMap<String, JSONObject> apData() {
        if (apData == null) {
            apData = new HashMap<String, JSONObject>();
            if (SdkEngine.getContext() != null) {
                HashMap cached = ApCache.getInstance(SdkEngine.getContext()).loadAll();
                for (Object value : cached.values()) {
                    JSONObject record = (JSONObject) value;
                    if (record.optInt(Constants.FIELD_FLAG) == 1) {
                        // FIELD_DATA may come back from the cache as a JSON string; it is parsed
                        // back into an object, and a string that fails to parse stays a string.
                        if (record.opt(Constants.FIELD_DATA) instanceof String) {
                            try {
                                record.put(Constants.FIELD_DATA, new JSONObject(record.getString(Constants.FIELD_DATA)));
                            } catch (JSONException ignored) {
                            }
                        }
                        apData.put(record.optString(Constants.FIELD_BSSID), record);
                    }
                }
            }
        }
        return apData;
    }

    public final boolean isLoginReportEnabled() {
        return loginReportEnabled;
    }

    public final boolean isGenericReportEnabled() {
        return genericReportEnabled;
    }

    // ------------------------------------------------------------------ carrier and account

    /**
     * Carrier id the server's portal data gives the network, 0 for none.
     */
    public final int getCarrierId(String ssid) {
        // optInt gives 0 when the entry has no carrier field.
        JSONObject entry = PortalBase.getEntry(ssid);
        return entry == null ? 0 : entry.optInt("carrier");
    }

    /**
     * Name of the carrier network Wi-Fi is on (its session name), or null.
     */
    public final String getCarrierSsid() {
        String ssid = getCurrentSsid();
        return getCarrierId(ssid) > 0 ? ssid : null;
    }

    public final String getCarrierAccount() {
        // Null whenever Wi-Fi is not on a carrier network, even if the portal entry has a user.
        return getCarrierSsid() == null ? null : getAccount();
    }

    public final boolean isCarrierOnline() {
        return isWifiConnected() && getCarrierSsid() != null;
    }

    /**
     * Seconds a session of the current network may stay offline.
     */
    public final String getPeriodLimit() {
        return String.valueOf(PortalBase.getInstance().getLimit(getCurrentSsid(), getCurrentBssid()));
    }

    /**
     * Portal account of the current network.
     */
    public final String getAccount() {
        JSONObject entry = PortalBase.getEntry(getCurrentSsid());
        // optString with a null fallback returns null when user is missing.
        return entry == null ? null : entry.optString("user", null);
    }

    public final boolean isLoggedIn() {
        return SessionManager.getInstance().containsSession(getCurrentSsid());
    }

    /**
     * Negotiation asks the server to log this device in again when it holds an earlier token.
     */
    public final boolean shouldReLogin() {
        return DeviceUtils.isNotEmpty(getDeviceToken());
    }

    public final void setToken(String token) {
        LocalStore.getInstance().putString(Constants.TOKEN_KEY, token);
    }

    public final String getDeviceToken() {
        // Returns null without a context, before LocalStore is asked.
        return SdkEngine.getContext() == null ? null : LocalStore.getInstance().getString(Constants.TOKEN_KEY);
    }

    // ------------------------------------------------------------------ device and connection identity

    public final String getMacAddress() {
        WifiInfo info = connectionInfo();
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    public final String getIpAddress() {
        WifiInfo info = connectionInfo();
        return info == null ? "" : intToIp(info.getIpAddress());
    }

    /**
     * MAC of the access point.
     */
    public final String getServerMac() {
        return getCurrentBssid();
    }

    private static String intToIp(int ip) {
        return (ip & 255) + "." + (ip >> 8 & 255) + "." + (ip >> 16 & 255) + "." + (ip >>> 24);
    }

    public final String getDeviceId() {
        return SdkEngine.getDeviceId();
    }

    public final String getDeviceSerial() {
        return Build.SERIAL;
    }

    /**
     * "type/ssid/bssid" of the network in use.
     */
    public final String getNetworkInfo() {
        // Falls back to none when there is no active network or the lookup throws, for example
        // without a context; the SSID and BSSID parts still come from WifiManager.
        String type = "none";
        try {
            ConnectivityManager cm = (ConnectivityManager) SdkEngine.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo active = cm.getActiveNetworkInfo();
            if (active != null) {
                type = active.getTypeName();
            }
        } catch (Throwable ignored) {
        }
        return type + "/" + getCurrentSsid() + "/" + getCurrentBssid();
    }
}
