/*
 * Blocks a thread polling the server for connectivity while the SDK's own connection is up. After
 * the last failed check, it removes the SDK-added configuration of the current network and records
 * the BSSID in pendingNetworks, so isAllowed refuses it from then on.
 */
package com.lorleza.wlan.sdk.core;

import com.lorleza.wlan.sdk.report.DeviceUtils;
import com.lorleza.wlan.sdk.server.ServerApi;
import com.lorleza.wlan.sdk.settings.SdkConfig;

/**
 * Wait for connectivity on the monitored network and forget it on timeout.
 *
 */
final class ConnectivityWaitTask implements Runnable {
	private DeviceInfo device;
	ConnectivityWaitTask(DeviceInfo device) {
		this.device = device;
	}

	/**
	 * Blocks its thread for up to maxRetries checks, sleeping 5 s after each. For example, 3
	 * retries take about 15 s. If maxRetries is 0 or less, nothing happens.
	 */
	@Override
	public final void run() {
		try {
			if (DeviceInfo.getInstance().isMonitoring()) {
				// The number of checks is read from SdkConfig.MAX_RETRIES once, when the task
				// starts.
				int loop = SdkConfig.MAX_RETRIES;
				while (loop > 0) {
					// A successful check leaves the loop at once, without the sleep.
					if (ServerApi.getInstance().checkConnectivity()) {
						break;
					}
					
					// The pre-decrement makes the forget run on the same pass as the last failed
					// check. The 5 s sleep still follows.
					if (--loop == 0) {
						// On timeout, forget the network and keep it as pending.
						String ssid = DeviceInfo.getInstance().getCurrentSsid();
						String bssid = DeviceInfo.getInstance().getCurrentBssid();
						
                        device.forgetNetwork(ssid, bssid);
						// forgetNetwork does not touch pendingNetworks, so this entry survives the
						// reset that forgetNetwork may trigger.
						device.pendingNetworks.put(bssid, ssid);
					}
					DeviceUtils.sleep(5000);
				}
			}
		} catch (Throwable e) {
		}
	}
}
