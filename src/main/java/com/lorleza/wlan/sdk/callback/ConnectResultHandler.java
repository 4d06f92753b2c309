package com.lorleza.wlan.sdk.callback;

import com.lorleza.wlan.sdk.api.WLANSDKManager;
import com.lorleza.wlan.sdk.api.WifiSdkCallback;

import org.json.JSONObject;

/**
 * Passes each connect result on to the app callback.
 */
final class ConnectResultHandler implements WLANSDKManager.AsyncActionResult
{
  private SdkCoreImpl notifier;

  ConnectResultHandler(SdkCoreImpl paramSdkCoreImpl)
  {
    this.notifier = paramSdkCoreImpl;
  }

  @Override
  public final void handleResult(WLANSDKManager.Result paramResult)
  {
    // SdkCoreImpl turns the result enum into an integer, which is sent to the app as event 101
    // under "result".
    JSONObject localJSONObject = SdkCoreImpl.buildJson("result", Integer.valueOf(SdkCoreImpl.resultCode(paramResult)));
    this.notifier.wifiCallback.onCallback(WifiSdkCallback.EVENT_SDK_INIT, localJSONObject);
  }
}
