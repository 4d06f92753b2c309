/*
 * Defines the single listener through which the SDK reports events. Each call pairs one of the
 * event codes below, 101 to 109, with a JSON payload.
 */
package com.lorleza.wlan.sdk.api;

import org.json.JSONObject;

public interface WifiSdkCallback {
    /**
     * Interface fields are implicitly public static final, so these are compile-time constants.
     */
    final int EVENT_SDK_INIT = 101;
    final int EVENT_WIFI_ONLINE = 102;
    final int EVENT_WIFI_OFFLINE = 103;
    final int EVENT_WIFI_CONNECT_STATUS_CHANGED = 104;
    final int EVENT_FREE_WIFI_FOUND = 105;
    final int EVENT_WIFI_SECURITY_CHECK = 106;
    final int EVENT_WIFI_NETWORK_CHECK = 107;
    final int EVENT_CARRIER_WIFI_OFFLINE = 108;
    final int EVENT_WIFI_AVAILABLE_STATUS_CHANGED = 109;

    void onCallback(int eventId, JSONObject param);
}
