/*
 * Runs on the core's handler thread once ConnectionCheckTask posts it, and passes the task's auth
 * result payload unchanged to the app callback reached through that task's core.
 */
package com.lorleza.wlan.sdk.callback;

import com.lorleza.wlan.sdk.api.WifiSdkCallback;
import com.lorleza.wlan.sdk.core.DeviceInfo;

import org.json.JSONObject;

final class NetworkCheckNotifier implements Runnable
{
  private ConnectionCheckTask task;
  private JSONObject payload;

  NetworkCheckNotifier(ConnectionCheckTask task, JSONObject payload)
  {
    this.task = task;
    this.payload = payload;
  }

  @Override
  public final void run()
  {
    // Availability is checked again at delivery time because it can change between posting and
    // running.
    if (DeviceInfo.getInstance().isAvailable())
      this.task.core.wifiCallback.onCallback(WifiSdkCallback.EVENT_WIFI_NETWORK_CHECK, this.payload);
  }
}
