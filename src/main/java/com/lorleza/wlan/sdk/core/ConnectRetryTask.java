package com.lorleza.wlan.sdk.core;

import com.lorleza.wlan.sdk.server.ServerApi;

/**
 * Send a type 2 notification for the given access point to the server.
 *
 */
final class ConnectRetryTask implements Runnable {
	private String ssid;
	private String bssid;
	
	ConnectRetryTask(String ssid, String bssid) {
		this.ssid = ssid;
		this.bssid = bssid;
	}

	/**
	 * Sends a type 2 notification. Errors are swallowed and never retried.
	 */
	@Override
	public final void run() {
		try {
			ServerApi.getInstance().sendNotification(ssid, bssid, 2);
		} catch (Throwable e) {
		}
	}
}
