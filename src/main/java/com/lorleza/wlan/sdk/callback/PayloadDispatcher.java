package com.lorleza.wlan.sdk.callback;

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
    this.notifier.wifiCallback.onCallback(105, this.payload);
  }
}
