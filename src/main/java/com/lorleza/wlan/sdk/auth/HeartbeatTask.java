/*
 * A self-rescheduling Runnable on the SdkEngine handler. It sends heartbeats according to
 * SessionManager's state and updates the owner's running and scheduled flags. It reposts
 * owner.heartbeatTask rather than this, so whatever task the owner currently holds is the one that
 * runs next.
 */
package com.lorleza.wlan.sdk.auth;

import com.lorleza.wlan.sdk.core.DeviceInfo;
import com.lorleza.wlan.sdk.core.SdkEngine;
import com.lorleza.wlan.sdk.server.ServerApi;
import com.lorleza.wlan.sdk.settings.SdkConfig;

/**
 * 
 * 周期执行, 根据会话状态发送心跳
 */
final class HeartbeatTask implements Runnable {

    /**
     * The shared SessionManager whose package fields this task reads and writes.
     */
    private SessionManager owner;
    
    HeartbeatTask(SessionManager owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        // Both paths repost heartbeatTask after heartbeatIntervalMs, so the check never stops.
        try {
            // With sessions, a type-1 heartbeat goes out only if an active session exists.
            // Otherwise nothing is sent this round, but the task still reposts itself.
            if (owner.hasSessions()) {
                if (null != owner.getActiveSession()) {
                    // Type 1 is sent when a session is active, and type 2 when there are no
                    // sessions.
                    ServerApi.getInstance().sendHeartBeat(1);
                    if (owner.running) {
                        owner.running = false;
                    }
                    // scheduled stays true from here until a round finds no sessions.
                    owner.scheduled = true;
                }
            } else {
                // With no sessions, scheduled is cleared. A type-2 heartbeat is sent only when
                // Wi-Fi is connected and a network is available.
                owner.scheduled = false;
                // Both checks go through the DeviceInfo singleton.
                if (DeviceInfo.getInstance().isWifiConnected() && DeviceInfo.getInstance().hasNetwork()) {
                    ServerApi.getInstance().sendHeartBeat(2);
                }
            }
            
            // 把自己放到队列里面, 周期执行
            SdkEngine.getHandler().postDelayed(owner.heartbeatTask, SdkConfig.heartbeatIntervalMs);
        } catch (Throwable e) {
            // 不能抛出异常, 队列里不能因为某个任务抛出异常而影响了整个队列
            
            // 把自己放到队列里面, 周期执行
            SdkEngine.getHandler().postDelayed(owner.heartbeatTask, SdkConfig.heartbeatIntervalMs);
        }
    }
}
