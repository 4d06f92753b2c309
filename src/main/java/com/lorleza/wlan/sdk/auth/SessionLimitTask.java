/*
 * A periodic task on the SdkEngine handler. It calls SessionManager.enforceLimits while sessions
 * exist and stops itself when none remain.
 */
package com.lorleza.wlan.sdk.auth;

import com.lorleza.wlan.sdk.core.SdkEngine;
import com.lorleza.wlan.sdk.settings.SdkConfig;

/**
 * 
 * 存在会话时周期执行, 没有会话时把自己从队列里移除
 */
final class SessionLimitTask implements Runnable {

    /**
     * The owner supplies the session check, the limit enforcement and the limitTask field that
     * gets reposted.
     */
    private SessionManager owner;
    
    SessionLimitTask(SessionManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // On a Throwable it reposts only if sessions remain.
        try {
            // Reposts itself every limitCheckIntervalMs only while sessions exist. With none, pending
            // callbacks are removed and the loop stays stopped until posted again.
            if (owner.hasSessions()) {
                // If enforceLimits throws, the catch still reposts while sessions remain.
                owner.enforceLimits();
                // 把自己放到队列里面，周期执行
                SdkEngine.getHandler().postDelayed(owner.limitTask, SdkConfig.limitCheckIntervalMs);
            } else {
                // 从队列里面把自己移除
                SdkEngine.getHandler().removeCallbacks(owner.limitTask);
            }
        } catch (Throwable e) {
            // 不能抛出异常，队列里不能因为某个任务抛出异常而影响了整个队列
            if (owner.hasSessions()) {
                // 把自己放到队列里面，周期执行
                SdkEngine.getHandler().postDelayed(owner.limitTask, SdkConfig.limitCheckIntervalMs);
            }
        } 
    }
}
