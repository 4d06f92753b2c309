/*
 * Runs on the core's handler thread after ConnectionCheckTask posts it, and passes the task's
 * gateway probe payload unchanged to the app callback reached through that task's core.
 */
package com.lorleza.wlan.sdk.callback;

import com.lorleza.wlan.sdk.api.WifiSdkCallback;
import com.lorleza.wlan.sdk.core.DeviceInfo;

import org.json.JSONObject;

final class SecurityCheckNotifier implements Runnable
{
  private ConnectionCheckTask task;
  private JSONObject payload;

  SecurityCheckNotifier(ConnectionCheckTask task, JSONObject payload)
  {
    this.task = task;
    this.payload = payload;
  }

  @Override
  public final void run()
  {
    // Rechecked on delivery, so no event 106 reaches the app once the device has become
    // unavailable.
    if (DeviceInfo.getInstance().isAvailable())
      this.task.core.wifiCallback.onCallback(WifiSdkCallback.EVENT_WIFI_SECURITY_CHECK, this.payload);
  }
}
