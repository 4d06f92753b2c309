package com.lorleza.wlan.sdk.core;

import com.lorleza.wlan.sdk.api.WLANSDKManager.Result;
import com.lorleza.wlan.sdk.server.ServerApi;
import com.lorleza.wlan.sdk.settings.SdkConfig;

/**
 * Perform the periodically scan.
 *
 */
final class ScanRetryTask implements Runnable {
	private DeviceInfo service;

	ScanRetryTask(DeviceInfo service) {
		this.service = service;
	}

	@Override
	public final void run() {
		try {
			// Increments pendingSendCount until it reaches 20, then tries to send on every pass.
			// The count resets only when a send succeeds, so a failed send is retried on the next
			// pass.
			if (SdkConfig.autoLogin) {
				// The report is performed periodically, use the count to control the report interval.
				if (service.pendingSendCount >= 20) {
					// Also process pending report contents here
					if (!service.pendingReports.isEmpty()) {
						if (service.isMonitoring()
								&& ServerApi.getInstance().sendApData(service.pendingReports) == Result.Success) {
							service.pendingReports.clear();
							service.pendingSendCount = 0;
						}
					}
				} else {
					++service.pendingSendCount;
				}
			}

            // Interval is doubleReportIntervalMs while monitoring and reportIntervalMs otherwise.
            // After an error it is always doubleReportIntervalMs.
            if (service.isMonitoring()) {
                if (!service.isReportPending()) {
					service.reportScan(service.collectScanData());
				}
                SdkEngine.getInstance().getHandler().postDelayed(this, SdkConfig.doubleReportIntervalMs);
			} else {
                SdkEngine.getInstance().getHandler().postDelayed(this, SdkConfig.reportIntervalMs);
			}
		} catch (Throwable e) {
			try {
				SdkEngine.getInstance().getHandler().postDelayed(this, SdkConfig.doubleReportIntervalMs);
			} catch (Throwable ex) {
				
			}
		}
	}
}
