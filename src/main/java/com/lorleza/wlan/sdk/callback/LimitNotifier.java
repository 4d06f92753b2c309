package com.lorleza.wlan.sdk.callback;

import com.lorleza.wlan.sdk.api.WifiSdkCallback;
import com.lorleza.wlan.sdk.core.DeviceInfo;

import org.json.JSONObject;

final class LimitNotifier implements Runnable
{
  private StatusChecker parent;
  private JSONObject payload;

  LimitNotifier(StatusChecker paramStatusChecker, JSONObject paramJSONObject)
  {
    this.parent = paramStatusChecker;
    this.payload = paramJSONObject;
  }

  @Override
  public final void run()
  {
    // Rechecked on delivery, so no event 106 reaches the app once the device has become
    // unavailable.
    if (DeviceInfo.getInstance().isAvailable())
      this.parent.notifier.wifiCallback.onCallback(WifiSdkCallback.EVENT_WIFI_SECURITY_CHECK, this.payload);
  }
}
