/*
 * Periodic Wi-Fi watchdog run on the engine handler. When notifications are enabled, it fetches
 * the WifiManager lazily and turns Wi-Fi on if it is off. It reconnects a device that is connected
 * but offline. For a connecting device with a weak signal, it rechecks once after authTimeoutMs,
 * then disconnects and reconnects. Finally it updates rssiLowCount to request report retries and
 * re-posts itself.
 */
package com.lorleza.wlan.sdk.core;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.lorleza.wlan.sdk.report.DeviceUtils;
import com.lorleza.wlan.sdk.report.ReportManager;
import com.lorleza.wlan.sdk.auth.SessionManager;
import com.lorleza.wlan.sdk.settings.SdkConfig;

/**
 * Periodically check the Wi-Fi state and reconnect when the signal is too weak.
 *
 */
final class WifiMonitorTask implements Runnable {
	private DeviceInfo device;
	
	WifiMonitorTask(DeviceInfo device) {
		this.device = device;
	}

	/**
	 * Reschedules itself every wifiMonitorIntervalMs, even after an error. The only exception is the
	 * weak-signal recheck, which returns early and uses authTimeoutMs.
	 */
	@Override
	public final void run() {
		try {
			if (SdkConfig.notifyEnabled) {
				if (device.wifiManager == null) {
					device.wifiManager = (WifiManager) SdkEngine.getContext().getSystemService(Context.WIFI_SERVICE);
				}
				
				if (device.wifiManager != null) {
                    if (!device.wifiManager.isWifiEnabled()) {
                        DeviceInfo.enableWifi(device);
					}

                    if (device.isConnected()) {
						if (!DeviceInfo.getInstance().isOnline() && !SdkEngine.getInstance().isLoginInProgress()) {
                            device.reconnect();
						}
                    } else if (device.isConnecting()) {
                        int rssi = device.wifiManager.getConnectionInfo().getRssi();

                        // The first weak reading only sets rssiFlag and rechecks after
                        // authTimeoutMs. The next weak reading clears the flag and reconnects,
                        // unless sessions exist or a login is in progress.
                        if (rssi <= SdkConfig.minRssiThreshold) {
                            device.rssiLowCount = 1;
                            if (!device.rssiFlag) {
                                device.rssiFlag = true;
                                SdkEngine.getHandler().postDelayed(this, SdkConfig.authTimeoutMs);
                                return;
							} else {
                                device.rssiFlag = false;
                                if (!SessionManager.getInstance().hasSessions() && !SdkEngine.getInstance().isLoginInProgress()) {
									DeviceInfo.getInstance().disconnect();
									DeviceUtils.sleep(1000);
                                    device.reconnect();
								}
							}
						} else {
							if (SdkConfig.sslEnabled) {
                                device.connect(device.currentSsid, false, false);
							}
						}
					}
				}
			}

            if (device.isConnected()) {
                device.rssiLowCount =1;
            } else if (device.isConnecting()) {
                // While connecting, the count rises by one each run and stops at 10. Starting from
                // 1, it reaches 5 and then 10, and each of those starts a retry with 2. Because it
                // stays at 10 and 10 % 5 == 0, every later run also starts one.
                device.rssiLowCount = device.rssiLowCount < 10 ? device.rssiLowCount + 1 : device.rssiLowCount;
                if (device.rssiLowCount % 5 == 0) {
					ReportManager.getInstance().startRetry(
							2);
				}
			}

			SdkEngine.getHandler().postDelayed(this, SdkConfig.wifiMonitorIntervalMs);
		} catch (Throwable e) {
			try {
				SdkEngine.getHandler().postDelayed(this, SdkConfig.wifiMonitorIntervalMs);
			} catch (Throwable ex) {
				
			}
		}
	}
}
