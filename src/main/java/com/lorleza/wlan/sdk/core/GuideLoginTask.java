/*
 * Runs up to two guide logins. After a successful one, it polls connectivity until
 * checkConnectivity returns false, then makes up to two normal portal logins. A normal login that
 * succeeds starts a report retry with 1 and sends a type 1 notification. Any other final result
 * logs out, ends the session, reports a Break logout, starts a retry with 10 and resets
 * DeviceInfo.
 */
package com.lorleza.wlan.sdk.core;

import com.lorleza.wlan.sdk.api.WLANSDKManager.Result;
import com.lorleza.wlan.sdk.portal.PortalBase;
import com.lorleza.wlan.sdk.report.DeviceUtils;
import com.lorleza.wlan.sdk.report.ReportManager;
import com.lorleza.wlan.sdk.auth.SessionManager;
import com.lorleza.wlan.sdk.server.ServerApi;

/**
 * Perform the guide login.
 *
 */
final class GuideLoginTask implements Runnable {
	private SdkEngine engine;

	GuideLoginTask(SdkEngine engine) {
		this.engine = engine;
	}

	@Override
	public final void run() {
		Result previous = Result.Failed;

		try {
			Result result = null;
			int guideLoginRetry = 2;
			
			while (guideLoginRetry > 0) {
                PortalBase portal = PortalBase.getInstance();
                result = portal.guideLogin();
				--guideLoginRetry;
                DeviceUtils.sleep(1000);
				
				// Each non-Success guide result uses up one of the two attempts; two failures
				// leave result non-Success, which skips the normal login and leads to the logout
				// path.
				if (result != Result.Success) {
					continue;
				}
				
				// Polls at most 60 times, 2 s apart (about two minutes), and stops as soon as
				// checkConnectivity returns false; the outer loop then ends whatever happened.
				int loop = 60;
				while (loop > 0) {
					if (!ServerApi.getInstance().checkConnectivity()) {
						break;
					}
					else {
                        DeviceUtils.sleep(2000);
					}
					--loop;
				}
				break;
			}
	
			if (result == Result.Success) {
				int normalRetry = 2;
				
				while (normalRetry > 0) {
                    DeviceUtils.sleep(1000);

					// An AlreadyLogin on a retry that follows a different result
					// is treated as a successful login.
					result = PortalBase.getInstance().login(
                            PortalBase.LoginType.NormalType);
                    // normalRetry < 2 means this is the second attempt, and previous holds the
                    // first attempt's result.
                    if (result == Result.AlreadyLogin && normalRetry < 2
                            && previous != Result.AlreadyLogin) {
                        result = Result.Success;
						break;
					}
					// AccountError ends the retries at once and, not being Success, falls through
					// to the logout path.
					if (result == Result.Success
							|| result == Result.AccountError) {
						break;
					}
					--normalRetry;
					previous = result;
				}
				
                if (result == Result.Success) {
                    ReportManager.getInstance().startRetry(1);

					ServerApi.getInstance().sendNotification(DeviceInfo.getInstance().getCurrentSsid(),
							DeviceInfo.getInstance().getCurrentBssid(),
							1);
				}
			}
	
			// Login failed: log out, end the session and report the break.
			if (result != Result.Success) {
                PortalBase.getInstance().logout(
                        DeviceInfo.getInstance().getCurrentSsid(),
                        DeviceInfo.getInstance().getCurrentBssid());

                SessionManager.getInstance().endSession(
                        DeviceInfo.getInstance().getCurrentSsid());
				
				// The Break report carries the engine's session start time and the elapsed seconds
				// and traffic for the current SSID.
				long endTime = System.currentTimeMillis();
                ReportManager.getInstance().reportLogout(
						engine.sessionStartTime, Result.Break,endTime,
                        SessionManager.getInstance().getElapsedSeconds(
                                DeviceInfo.getInstance().getCurrentSsid()),
                        SessionManager.getInstance().getElapsedTraffic(
                                DeviceInfo.getInstance().getCurrentSsid()));
                ReportManager.getInstance().startRetry(
                        10);

                DeviceInfo.getInstance().reset();
			}
		} catch (Throwable e) {
		}
	}
}
