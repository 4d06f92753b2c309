/*
 * Converts each online action result to SdkCoreImpl's integer code for the app callback, using the
 * core it was built with both for that callback and for posting the follow-up connection check.
 */
package com.lorleza.wlan.sdk.callback;

import com.lorleza.wlan.sdk.api.WLANSDKManager;
import com.lorleza.wlan.sdk.api.WifiSdkCallback;

import org.json.JSONObject;

final class OnlineResultHandler implements WLANSDKManager.AsyncActionResult
{
  private SdkCoreImpl core;

  OnlineResultHandler(SdkCoreImpl core)
  {
    this.core = core;
  }

  @Override
  public final void handleResult(WLANSDKManager.Result result)
  {
    JSONObject payload = SdkCoreImpl.buildJson("result", Integer.valueOf(SdkCoreImpl.resultCode(result)));
    this.core.wifiCallback.onCallback(WifiSdkCallback.EVENT_WIFI_ONLINE, payload);
    // The app hears every online result as event 102 first; only Success then goes on to the
    // follow-up step in SdkCoreImpl.
    if (result == WLANSDKManager.Result.Success)
      this.core.postConnectionCheck();
  }
}
