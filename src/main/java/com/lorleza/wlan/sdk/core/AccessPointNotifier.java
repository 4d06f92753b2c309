/*
 * Runnable that passes its stored JSON parameters to SdkEngine's static access-point listener, if
 * one is set, and discards any Throwable the listener raises.
 */
package com.lorleza.wlan.sdk.core;

import org.json.JSONObject;

/**
 * Notify the application of the managed SSID availability.
 *
 */
final class AccessPointNotifier implements Runnable {
	private JSONObject params;

	AccessPointNotifier(JSONObject params) {
		this.params = params;
	}

	@Override
	public final void run() {
		try {
			if ( SdkEngine.accessPointListener != null) {
				 SdkEngine.accessPointListener.accessPointAvailableNotification(params);
			}
		} catch (Throwable e) {
		}
	}
}
