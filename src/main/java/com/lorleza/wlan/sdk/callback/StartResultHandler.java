package com.lorleza.wlan.sdk.callback;

import com.lorleza.wlan.sdk.api.WLANSDKManager;
import com.lorleza.wlan.sdk.api.WifiSdkCallback;

import org.json.JSONObject;

final class StartResultHandler implements WLANSDKManager.AsyncActionResult
{
  private SdkCoreImpl notifier;

  StartResultHandler(SdkCoreImpl paramSdkCoreImpl)
  {
    this.notifier = paramSdkCoreImpl;
  }

  @Override
  public final void handleResult(WLANSDKManager.Result paramResult)
  {
    JSONObject localJSONObject = SdkCoreImpl.buildJson("result", Integer.valueOf(SdkCoreImpl.resultCode(paramResult)));
    this.notifier.wifiCallback.onCallback(WifiSdkCallback.EVENT_WIFI_ONLINE, localJSONObject);
    // The app hears every start result as event 102 first; only Success then goes on to the
    // follow-up step in SdkCoreImpl.
    if (paramResult == WLANSDKManager.Result.Success)
      this.notifier.postUpdate();
  }
}
