/*
 * Implements WifiConnectModule with private helpers that delegate to static calls on
 * WifiSdkManager, PortalBase, DeviceUtils and SdkConfig. init adds this module's version string to
 * the params and registers the PluginCallbackForwarder with the SDK. SDK events therefore reach
 * whichever WifiPluginCallback init last received, and that callback is the only per-instance
 * state.
 */
package com.lorleza.wlan.sdk.plugin;

import android.content.Context;

import com.lorleza.wifi.sdk.plugin.WifiConnectModule;
import com.lorleza.wifi.sdk.plugin.WifiPluginCallback;
import com.lorleza.wlan.sdk.api.WifiSdkCallback;
import com.lorleza.wlan.sdk.api.WifiSdkManager;
import com.lorleza.wlan.sdk.settings.SdkConfig;
import com.lorleza.wlan.sdk.portal.PortalBase;
import com.lorleza.wlan.sdk.report.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WifiPluginImpl implements WifiConnectModule {

	/**
	 * Created along with the instance and handed to the SDK on every init, so SDK events always
	 * come through this forwarder.
	 */
	private WifiSdkCallback sdkCallback = new PluginCallbackForwarder( this );
	/**
	 * Set only by init with a non-null callback; until then the forwarder drops events.
	 */
	WifiPluginCallback      pluginCallback;
	private static final String protocolVersion = "2";
	
	private static int getLevelOne() {
		return 1;
	}

	private static void release() {
		WifiSdkManager.release();
	}

	private static JSONArray queryApData(JSONObject params) {
		return WifiSdkManager.queryApData(params);
	}

	private static int getLevelZero() {
		return 0;
	}

	private static void startSearchingFreeWifi(long interval) {
		WifiSdkManager.startSearchingFreeWifi(interval);
	}

	private static String getVersion() {
        return "21.26.4";
	}
	
	private static void offline(JSONObject params) {
		WifiSdkManager.offline(params);
	}

	private static boolean isReady() {
		return PortalBase.getInstance().isReady();
	}

	private static int getLevelTwo() {
		return 2;
	}

	private static void stopSearchingFreeWifi() {
		WifiSdkManager.stopSearchingFreeWifi();
	}

	/**
	 * A null callback keeps the previous one. Version is added to non-null params before the SDK
	 * sees them, and the SDK init call still runs with null params.
	 */
	private void init(JSONObject params, WifiPluginCallback callback) {
		if( callback != null ) {
			pluginCallback = callback;
		}
		if( params != null ) {
			try {
				params.put("Version", getVersion());
			} catch( JSONException ex ) {
            }
		}
		WifiSdkManager.init(params, sdkCallback);
	}

	private static void online(JSONObject params) {
		WifiSdkManager.online(params);
	}

	private static int getSecurityType(String caps) {
		return WifiSdkManager.getWifiSecurityType(caps);
	}

	private static String getDeviceInfo(Context context) {
		// A null context returns null without calling DeviceUtils.
		return context == null ? null : DeviceUtils.getDeviceInfo(context);
	}

	private static void setDebugEnabled(boolean enabled) {
		// A static flag, so the change applies to every user of SdkConfig in the process.
		SdkConfig.notifyEnabled = enabled;
	}

	private static JSONArray fastQueryApData(JSONObject params) {
		return WifiSdkManager.fastQueryApData(params);
	}
}
