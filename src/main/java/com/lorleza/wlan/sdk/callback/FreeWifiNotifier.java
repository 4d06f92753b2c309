/*
 * Delivers its payload to the app callback on whatever thread runs it, and unlike the network and
 * security notifiers it does not check device availability first.
 */
package com.lorleza.wlan.sdk.callback;

import com.lorleza.wlan.sdk.api.WifiSdkCallback;

import org.json.JSONObject;

/**
 * Runnable that hands the stored payload to the app callback as event 105.
 */
final class FreeWifiNotifier implements Runnable
{
  private SdkCoreImpl core;
  private JSONObject payload;

  FreeWifiNotifier(SdkCoreImpl core, JSONObject payload)
  {
    this.core = core;
    this.payload = payload;
  }

  @Override
  public final void run()
  {
    this.core.wifiCallback.onCallback(WifiSdkCallback.EVENT_FREE_WIFI_FOUND, this.payload);
  }
}
