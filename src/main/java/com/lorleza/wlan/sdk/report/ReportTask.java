package com.lorleza.wlan.sdk.report;

import com.lorleza.wlan.sdk.core.DeviceInfo;
import com.lorleza.wlan.sdk.core.SdkEngine;
import com.lorleza.wlan.sdk.settings.SdkConfig;

final class ReportTask implements Runnable {

	private ReportManager reportManager;

	ReportTask(ReportManager rptMgr) {
		reportManager = rptMgr;
	}

	@Override
	public final void run() {
		try {
			// 1) When connected, upload all pending files
			if (DeviceInfo.getInstance().isConnected()) {
				reportManager.uploadPendingFiles(false);
			} else {
				// 2) Otherwise, if statistics are enabled, upload only generic and AP error results
				if (SdkConfig.statsEnabled) {
					reportManager.uploadPendingFiles(true);
				}

				// 3) Count down the retries and reschedule with a growing delay
				reportManager.retryCount--;
				if (reportManager.retryCount > 0) {
					SdkEngine
					.getInstance()
					.getHandler()
					.postDelayed(
							this,
							SdkConfig.requestTimeoutMs
							+ (10 - reportManager.retryCount > 2 ? (10 - reportManager.retryCount - 2)
									* SdkConfig.requestTimeoutMs
									: 0));
				}
			}
		} catch (Throwable exp) {
		}
	}
}
