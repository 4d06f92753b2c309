package com.lorleza.wifi.sdk.plugin;

/**
 * Marks a Wi-Fi connect plugin module (see com.lorleza.wlan.sdk.plugin.WifiPluginImpl).
 */
public interface WifiConnectModule {
}
