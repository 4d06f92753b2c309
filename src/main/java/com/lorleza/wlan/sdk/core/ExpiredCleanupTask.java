/*
 * Self-rescheduling cleanup pass over a DeviceInfo. When neither authentication nor the guide is
 * active, it forgets every stale network except the current SSID. Once scanCount exceeds the retry
 * limit, it writes the scan records to ApCache, persists them and clears them. It then re-posts
 * itself on the engine handler.
 */
package com.lorleza.wlan.sdk.core;

import java.util.Iterator;
import java.util.Map;

import com.lorleza.wlan.sdk.cache.ApCache;
import com.lorleza.wlan.sdk.settings.SdkConfig;

/**
 * Perform the stored scan result cleanup.
 *
 */
final class ExpiredCleanupTask implements Runnable {

    private DeviceInfo device;

    ExpiredCleanupTask(DeviceInfo device) {
		this.device = device;
	}

    @Override
    public final void run() {
		try {
            if (!device.isAuthenticating() && !device.isGuideActive() && device.staleNetworks != null && !device.staleNetworks.isEmpty()) {
				Iterator<Map.Entry<String, String>> iterator = device.staleNetworks.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, String> entry = iterator.next();
                    // The value is compared with the current SSID, ignoring case, so the network
                    // in use is kept while the others are forgotten.
                    if (!entry.getValue().equalsIgnoreCase(device.getCurrentSsid())) {
                        device.forgetNetwork(entry.getValue(), entry.getKey());
					}
				}
                device.staleNetworks.clear();
			}
			
			if (device.scanCount > SdkConfig.maxRetryLimit) {
                ApCache.getInstance(SdkEngine.getContext()).insertAll(device.scanRecords);

                DeviceInfo.persistScanResults(device);
                device.scanRecords.clear();
			}
            SdkEngine.getHandler().postDelayed(this, SdkConfig.doubleReportIntervalMs);
		} catch (Throwable e) {
			try {
                // Rescheduling here as well keeps the periodic cleanup running after any failure.
                SdkEngine.getHandler().postDelayed(this, SdkConfig.doubleReportIntervalMs);
			} catch (Throwable ex) {
			}
		}
	}
}
