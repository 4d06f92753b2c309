/*
 * Receives Android Wi-Fi broadcasts and turns them into tasks posted on the SDK handler, all
 * sharing this receiver's DeviceInfo. Connection-change actions post ConnectStateTask and scan
 * results post ScanResultsTask. Wi-Fi, network and supplicant state actions post
 * SupplicantStateTask, so NETWORK_STATE_CHANGED_ACTION posts two tasks. The other methods are
 * callbacks from those tasks: they handle authentication failures and append connect and retry
 * timestamps to session JSON objects.
 */
package com.lorleza.wlan.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import java.util.ArrayList;

import org.json.JSONObject;

import com.lorleza.wlan.sdk.settings.Constants;

/**
 * Receive state changed of wifi.
 */
final class WifiStateReceiver extends BroadcastReceiver {
    /**
     * The shared device state that every posted task reads and writes.
     */
    final DeviceInfo device;

    WifiStateReceiver(DeviceInfo device) {
        this.device = device;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        // Network state has changed
        if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                || intent.getAction().equals(
                WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
            try {
                SdkEngine.getHandler().post(new ConnectStateTask(this));
            } catch (Throwable t) {
            }
        } else if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            // Scan broadcasts are ignored until the device has a WifiManager.
            if (device.wifiManager != null) {
                try {
                    SdkEngine.getHandler().post(new ScanResultsTask(this));
                } catch (Throwable t) {
                }
            }
        }
        // Wifi, network or supplicant state has changed
        if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)
                || intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                || intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
            try {
                SdkEngine.getHandler().post(new SupplicantStateTask(this, intent));
            } catch (Throwable t) {
            }
        }
    }

    void onSsidState(String ssid, int error) {
        // Acts only with connection enabled, Wi-Fi ready and an authentication error. If the
        // device still reports the same SSID, it is treated as dropped, stored as lastSsid, and
        // reported through notifyConnected with a null second argument.
        if (device.connectionEnabled && device.wifiReady && error == WifiManager.ERROR_AUTHENTICATING) {
            String connectedSsid = device.wifiManager.getConnectionInfo().getSSID();
            connectedSsid = DeviceInfo.cleanSsid(connectedSsid);
            if (connectedSsid != null && connectedSsid.equals(ssid)) {
                // the network refused the authentication: it is dropped, not connected
                DeviceInfo.onDisconnected(device);
                device.lastSsid = ssid;

                // notify the new status (offline)
                device.notifyConnected(ssid, null);
            }
        }
    }

    void recordConnect() {
        try {
            // Reuses the session's connect-time list when present, otherwise starts a new one,
            // appends now, sets the connected flag and stores the list back. Two connects
            // therefore leave two timestamps.
            if (device.sessionMap.containsKey(device.getCurrentKey())) {
                JSONObject session = (JSONObject) device.sessionMap
                        .get(device.getCurrentKey());
                ArrayList<Long> conn = session
                        .has(Constants.CONNECT_TIMES) ? (ArrayList<Long>) session
                        .get(Constants.CONNECT_TIMES) : new ArrayList<Long>();
                long connect = System.currentTimeMillis();
                conn.add(connect);
                session.put(Constants.CONNECTED_FLAG, true);
                session.put(Constants.CONNECT_TIMES, conn);
            }
        } catch (Throwable exception) {
        }
    }

    void recordRetry() {
        try {
            // Uses connectKey, saved when the IP was recorded, rather than getCurrentKey.
            // Timestamps accumulate the same way as connect times, and any failure is ignored.
            if (device.sessionMap.containsKey(device.connectKey)) {
                JSONObject session = (JSONObject) device.sessionMap
                        .get(device.connectKey);
                ArrayList<Long> retry = session
                        .has(Constants.RETRY_TIMES) ? (ArrayList<Long>) session
                        .get(Constants.RETRY_TIMES) : new ArrayList<Long>();
                long reconn = System.currentTimeMillis();
                retry.add(reconn);
                session.put(Constants.RETRY_TIMES, retry);
            }
        } catch (Throwable ex) {
        }
    }
}
