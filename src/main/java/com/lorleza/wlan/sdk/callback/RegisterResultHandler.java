/*
 * Bridges WLANSDKManager's asynchronous result interface to the app callback for the connect step,
 * holding only the core whose callback receives the event.
 */
package com.lorleza.wlan.sdk.callback;

import com.lorleza.wlan.sdk.api.WLANSDKManager;
import com.lorleza.wlan.sdk.api.WifiSdkCallback;

import org.json.JSONObject;

/**
 * Passes each connect result on to the app callback.
 */
final class RegisterResultHandler implements WLANSDKManager.AsyncActionResult
{
  private SdkCoreImpl core;

  RegisterResultHandler(SdkCoreImpl core)
  {
    this.core = core;
  }

  @Override
  public final void handleResult(WLANSDKManager.Result result)
  {
    // SdkCoreImpl turns the result enum into an integer, which is sent to the app as event 101
    // under "result".
    JSONObject payload = SdkCoreImpl.buildJson("result", Integer.valueOf(SdkCoreImpl.resultCode(result)));
    // The callback runs on the thread that calls handleResult, since nothing is posted to a
    // handler here.
    this.core.wifiCallback.onCallback(WifiSdkCallback.EVENT_SDK_INIT, payload);
  }
}
