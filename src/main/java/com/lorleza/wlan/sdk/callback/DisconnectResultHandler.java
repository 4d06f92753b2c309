package com.lorleza.wlan.sdk.callback;

import com.lorleza.wlan.sdk.api.WLANSDKManager;
import com.lorleza.wlan.sdk.api.WifiSdkCallback;

import org.json.JSONObject;

final class DisconnectResultHandler
  implements WLANSDKManager.AsyncActionResult
{
  private SdkCoreImpl notifier;

  DisconnectResultHandler(SdkCoreImpl paramSdkCoreImpl)
  {
    this.notifier = paramSdkCoreImpl;
  }

  @Override
  public final void handleResult(WLANSDKManager.Result paramResult)
  {
    // Every disconnect result, success or failure, goes to the app callback as event 103 under
    // "result".
    JSONObject localJSONObject = SdkCoreImpl.buildJson("result", Integer.valueOf(SdkCoreImpl.resultCode(paramResult)));
    this.notifier.wifiCallback.onCallback(WifiSdkCallback.EVENT_WIFI_OFFLINE, localJSONObject);
  }
}
