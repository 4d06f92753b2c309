package com.lorleza.wlan.sdk.callback;

import com.lorleza.wlan.sdk.api.WifiSdkCallback;

import org.json.JSONObject;

/**
 * Runnable that hands the stored payload to the app callback as event 105.
 */
final class PayloadDispatcher implements Runnable
{
  private SdkCoreImpl notifier;
  private JSONObject payload;

  PayloadDispatcher(SdkCoreImpl paramSdkCoreImpl, JSONObject paramJSONObject)
  {
    this.notifier = paramSdkCoreImpl;
    this.payload = paramJSONObject;
  }

  @Override
  public final void run()
  {
    this.notifier.wifiCallback.onCallback(WifiSdkCallback.EVENT_FREE_WIFI_FOUND, this.payload);
  }
}
