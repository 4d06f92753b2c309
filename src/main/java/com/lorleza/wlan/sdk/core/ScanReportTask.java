package com.lorleza.wlan.sdk.core;

import com.lorleza.wlan.sdk.api.WLANSDKManager.Result;
import com.lorleza.wlan.sdk.server.ServerApi;
import com.lorleza.wlan.sdk.settings.SdkConfig;

/**
 * Periodically queue the scan records and send the pending ones to the server.
 *
 */
final class ScanReportTask implements Runnable {
	private DeviceInfo device;

	ScanReportTask(DeviceInfo device) {
		this.device = device;
	}

	@Override
	public final void run() {
		try {
			// Increments pendingSendCount until it reaches 20, then tries to send on every pass.
			// The count resets only when a send succeeds, so a failed send is retried on the next
			// pass.
			if (SdkConfig.autoLogin) {
				// The report is performed periodically, use the count to control the report interval.
				if (device.pendingSendCount >= 20) {
					// Also process pending report contents here
					if (!device.pendingReports.isEmpty()) {
						if (device.isMonitoring()
								&& ServerApi.getInstance().sendApData(device.pendingReports) == Result.Success) {
							device.pendingReports.clear();
							device.pendingSendCount = 0;
						}
					}
				} else {
					++device.pendingSendCount;
				}
			}

            // Interval is doubleReportIntervalMs while monitoring and reportIntervalMs otherwise.
            // After an error it is always doubleReportIntervalMs.
            if (device.isMonitoring()) {
                if (!device.isReportPending()) {
					device.reportScan(device.collectScanData());
				}
                SdkEngine.getHandler().postDelayed(this, SdkConfig.doubleReportIntervalMs);
			} else {
                SdkEngine.getHandler().postDelayed(this, SdkConfig.reportIntervalMs);
			}
		} catch (Throwable e) {
			try {
				SdkEngine.getHandler().postDelayed(this, SdkConfig.doubleReportIntervalMs);
			} catch (Throwable ex) {
				
			}
		}
	}
}
