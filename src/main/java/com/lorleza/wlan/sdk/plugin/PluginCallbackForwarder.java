/*
 * Passes every SDK event unchanged to the plugin callback held by WifiPluginImpl, and drops events
 * while none is set.
 */
package com.lorleza.wlan.sdk.plugin;

import com.lorleza.wlan.sdk.api.WifiSdkCallback;

import org.json.JSONObject;

final class PluginCallbackForwarder implements WifiSdkCallback {
	private WifiPluginImpl owner;

	PluginCallbackForwarder( WifiPluginImpl parent ) {
		owner = parent;
	}

	@Override public final void onCallback(int eventId, JSONObject param) {
		// Read on each event, so a callback set later by init takes effect at once.
		if( owner.pluginCallback != null ) {
			// passthrough, no filter
			owner.pluginCallback.onCallback(eventId, param);
		}
	}
}
