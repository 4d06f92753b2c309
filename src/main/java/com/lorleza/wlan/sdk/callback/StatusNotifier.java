package com.lorleza.wlan.sdk.callback;

import com.lorleza.wlan.sdk.api.WifiSdkCallback;
import com.lorleza.wlan.sdk.core.DeviceInfo;

import org.json.JSONObject;

final class StatusNotifier implements Runnable
{
  private StatusChecker parent;
  private JSONObject payload;

  StatusNotifier(StatusChecker paramStatusChecker, JSONObject paramJSONObject)
  {
    this.parent = paramStatusChecker;
    this.payload = paramJSONObject;
  }

  @Override
  public final void run()
  {
    // Availability is checked again at delivery time because it can change between posting and
    // running.
    if (DeviceInfo.getInstance().isAvailable())
      this.parent.notifier.wifiCallback.onCallback(WifiSdkCallback.EVENT_WIFI_NETWORK_CHECK, this.payload);
  }
}
