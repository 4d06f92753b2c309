/*
 * Adapts WLANSDKManager's asynchronous result interface to the app callback; the core given at
 * construction supplies both the app callback and, through SdkCoreImpl, the conversion of the
 * result to a code.
 */
package com.lorleza.wlan.sdk.callback;

import com.lorleza.wlan.sdk.api.WLANSDKManager;
import com.lorleza.wlan.sdk.api.WifiSdkCallback;

import org.json.JSONObject;

final class OfflineResultHandler
  implements WLANSDKManager.AsyncActionResult
{
  private SdkCoreImpl core;

  OfflineResultHandler(SdkCoreImpl core)
  {
    this.core = core;
  }

  @Override
  public final void handleResult(WLANSDKManager.Result result)
  {
    // Every disconnect result, success or failure, goes to the app callback as event 103 under
    // "result".
    JSONObject payload = SdkCoreImpl.buildJson("result", Integer.valueOf(SdkCoreImpl.resultCode(result)));
    this.core.wifiCallback.onCallback(WifiSdkCallback.EVENT_WIFI_OFFLINE, payload);
  }
}
