/*
 * Runs on the SDK handler for Wi-Fi, network and supplicant state broadcasts, tracking connection
 * to the target SSID and IP assignment in the shared DeviceInfo. From the current connection info
 * and the intent's new supplicant state, it forwards supplicant errors for the target SSID to the
 * receiver. On COMPLETED it marks the device connected and records the first assigned IP.
 * Handshake states are passed to DeviceInfo, and any other state clears IP assignment. A
 * DISCONNECTED network info clears the flags for the target SSID, records a retry under the saved
 * connect key, and then empties that key.
 */
package com.lorleza.wlan.sdk.core;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Task to handle a changed supplicant or network state.
 */
final class SupplicantStateTask implements Runnable {

    private WifiStateReceiver receiver;
    private Intent intent;

    SupplicantStateTask(WifiStateReceiver receiver, Intent intent) {
        this.receiver = receiver;
        this.intent = intent;
    }

    @Override
    public final void run() {
        try {
            // The WifiManager is created lazily, and nothing runs without it.
            if (receiver.device.wifiManager == null) {
                DeviceInfo.initWifiManager(
                        receiver.device, SdkEngine.getInstance()
                                .getWifiManager());
            }
            if (receiver.device.wifiManager != null) {
                WifiInfo wifiInfo = receiver.device.wifiManager
                        .getConnectionInfo();
                // Placeholder SSIDs "0x" and "<unknown ssid>", matched case-insensitively, skip
                // the supplicant handling below.
                String ssid = DeviceInfo.cleanSsid(wifiInfo == null ? null : wifiInfo.getSSID());
                if (wifiInfo != null && !ssid.equalsIgnoreCase("0x") && !ssid
                        .equalsIgnoreCase("<unknown ssid>")) {
                    SupplicantState state = intent
                            .getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                    // Intents that carry no supplicant state skip this whole block.
                    if (state != null) {
                        if (receiver.device.connectionEnabled && ssid
                                .equalsIgnoreCase(receiver.device.targetSsid) && intent.getAction()
                                .equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                            // Defaults to -1 when the extra is absent. onSsidState acts only on
                            // ERROR_AUTHENTICATING, so -1 has no effect.
                            int error = intent.getIntExtra(
                                    WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                            receiver.onSsidState(ssid, error);
                        }

                        if (state == SupplicantState.COMPLETED) {
                            if (receiver.device.connectionEnabled && ssid
                                    .equalsIgnoreCase(receiver.device.targetSsid)) {
                                receiver.device.connected = true;
                            }
                            // A zero address means none has been assigned yet, so a later
                            // COMPLETED broadcast that has an address records the connect. The
                            // ipAssigned flag limits this to once until it is cleared.
                            if (!receiver.device.ipAssigned && wifiInfo.getIpAddress() != 0) {
                                receiver.device.ipAssigned = true;

                                receiver.device.getCurrentSsid();
                                //record current key
                                receiver.device.connectKey = receiver.device.getCurrentKey();
                                receiver.recordConnect();
                            }
                        } else if (state == SupplicantState.FOUR_WAY_HANDSHAKE ||
                                state == SupplicantState.GROUP_HANDSHAKE) {
                            DeviceInfo.onHandshake(receiver.device);
                        } else {
                            // Any other state resets ipAssigned, so the next COMPLETED with an
                            // address records a new connect.
                            receiver.device.ipAssigned = false;
                        }
                    }
                }

                // Checked for every intent, independently of the supplicant-state block above.
                NetworkInfo info = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null && info.getState() == NetworkInfo.State.DISCONNECTED) {
                    if (receiver.device.connectionEnabled && ssid
                            .equalsIgnoreCase(receiver.device.targetSsid)) {
                        receiver.device.connected = false;
                        receiver.device.ipAssigned = false;
                        //policy when connection disconnected!
                        DeviceInfo.onDisconnected(receiver.device);
                    }
                    // A retry is recorded on every disconnect, not only for the target SSID. The
                    // key is then cleared so that the next connect sets it afresh.
                    receiver.recordRetry();
                    receiver.device.connectKey = "";
                }
            }
        } catch (Throwable t) {
        }
    }
}
