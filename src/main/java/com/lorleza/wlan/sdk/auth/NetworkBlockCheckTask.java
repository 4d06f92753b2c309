/*
 * A one-shot check that runs only when DeviceInfo reports an offline check is needed. It polls
 * ServerApi connectivity. If every retry fails, it records OfflineNetworkBlock and breaks the
 * session on the current SSID. Unlike the heartbeat and limit tasks, it does not repost itself.
 */
package com.lorleza.wlan.sdk.auth;

import com.lorleza.wlan.sdk.api.WLANSDKManager;
import com.lorleza.wlan.sdk.core.DeviceInfo;
import com.lorleza.wlan.sdk.report.DeviceUtils;
import com.lorleza.wlan.sdk.server.ServerApi;
import com.lorleza.wlan.sdk.settings.SdkConfig;

/**
 * 每隔5秒检查一次, 检查次数用完仍未通过时, 以网络阻断为由结束当前会话
 * */
final class NetworkBlockCheckTask implements Runnable {

    private SessionManager owner;
    
    NetworkBlockCheckTask(SessionManager owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        // Blocks its thread while sleeping and swallows any Throwable.
        try {
            DeviceInfo deviceInfo = DeviceInfo.getInstance();
            // When no check is needed, the task returns at once.
            if (deviceInfo.needsOfflineCheck()) {
                // Runs up to maxRetries reachability checks, 5 s apart, and returns on the first
                // success. With maxRetries 3, checks run at 0, 5 and 10 s, and the session breaks
                // after the third failure.
                int counter = SdkConfig.MAX_RETRIES;
                while (counter > 0) {
                    if (ServerApi.getInstance().checkConnectivity()) {
                        return;
                    }
                    
                    counter--;
                    if (0 == counter) {
                        // The reason is set before breakSession is called.
                        owner.offlineReason = WLANSDKManager.NotifyInfo.OfflineNetworkBlock;
                        owner.breakSession(DeviceInfo.getInstance().getCurrentSsid());
                    }
                    // Also runs after the final failure, so the task returns 5 s after breaking
                    // the session.
                    DeviceUtils.sleep(5000L);
                }
            }
        } catch (Throwable e) {
            
        }
    }
}
