package com.lorleza.wlan.sdk.callback;

import android.os.Process;

import com.lorleza.wlan.sdk.core.DeviceInfo;
import com.lorleza.wlan.sdk.network.ArpProbe;
import com.lorleza.wlan.sdk.portal.PortalBase;

import org.json.JSONObject;

final class StatusChecker
  implements Runnable
{
  final SdkCoreImpl notifier;

  StatusChecker(SdkCoreImpl paramSdkCoreImpl)
  {
    this.notifier = paramSdkCoreImpl;
  }

  @Override
  public final void run()
  {
    // The background priority makes this check yield CPU to foreground work.
    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    try
    {
      Thread.sleep(1000L);
    }
    catch (InterruptedException localInterruptedException)
    {
    }
    if (DeviceInfo.getInstance().isAvailable())
    {
      String str = PortalBase.AuthResponse.getResult();
      if (str != null)
      {
        JSONObject localJSONObject1 = SdkCoreImpl.buildJson("result", str);
        // Results are posted to the handler so the callbacks run on its thread rather than this
        // worker.
        this.notifier.handler.post(new StatusNotifier(this, localJSONObject1));
        if ((DeviceInfo.getInstance().isAvailable()) && (str.equals("ok")))
        {
          boolean bool2 = new ArpProbe().isGatewayReachable(DeviceInfo.getInstance().getDhcpInfo(SdkCoreImpl.appContext));
          // Event 106 carries true when the gateway did not answer the probe.
          boolean bool3 = !bool2;
          JSONObject localJSONObject2 = SdkCoreImpl.buildJson("result", Boolean.valueOf(bool3));
          this.notifier.handler.post(new LimitNotifier(this, localJSONObject2));
        }
      }
    }
  }
}
