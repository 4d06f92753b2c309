/*
 * Plugins report each SDK event id with its JSON payload through one method.
 */
package com.lorleza.wifi.sdk.plugin;

import org.json.JSONObject;

/**
 * Receives the SDK events a plugin passes on (same ids and payloads as WifiSdkCallback).
 */
public interface WifiPluginCallback {
    void onCallback(int eventId, JSONObject param);
}
