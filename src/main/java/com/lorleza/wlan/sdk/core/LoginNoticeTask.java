package com.lorleza.wlan.sdk.core;

import com.lorleza.wlan.sdk.server.ServerApi;

/**
 * Send a type 1 notification for the given access point to the server.
 *
 */
final class LoginNoticeTask implements Runnable {
	private String ssid;
	private String bssid;

	LoginNoticeTask(String ssid, String bssid) {
		this.ssid = ssid;
		this.bssid = bssid;
	}

	/**
	 * Sends ssid and bssid as given. Errors are swallowed and never retried.
	 */
	@Override
	public final void run() {
		try {
			ServerApi.getInstance().sendNotification(ssid, bssid, 1);
		} catch (Throwable e) {
		}
	}
}
