/*
 * Runs once on a background-priority thread: after a one-second pause, if Wi-Fi is on a managed or
 * carrier network and the portal has an auth result, it posts that result as the network check
 * event. Only for "ok" does it then probe the DHCP gateway and post the security check. Both
 * notifiers check availability again when they run.
 */
package com.lorleza.wlan.sdk.callback;

import android.os.Process;

import com.lorleza.wlan.sdk.core.DeviceInfo;
import com.lorleza.wlan.sdk.network.ArpProbe;
import com.lorleza.wlan.sdk.portal.PortalBase;

import org.json.JSONObject;

final class ConnectionCheckTask
  implements Runnable
{
  final SdkCoreImpl core;

  ConnectionCheckTask(SdkCoreImpl core)
  {
    this.core = core;
  }

  @Override
  public final void run()
  {
    // The background priority makes this check yield CPU to foreground work.
    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    try
    {
      // An interrupt only cuts the pause short; the check still runs.
      Thread.sleep(1000L);
    }
    catch (InterruptedException ignored)
    {
    }
    if (DeviceInfo.getInstance().isAvailable())
    {
      String authResult = PortalBase.AuthResponse.getResult();
      // With no auth result, neither event is posted.
      if (authResult != null)
      {
        JSONObject networkCheck = SdkCoreImpl.buildJson("result", authResult);
        // Results are posted to the handler so the callbacks run on its thread rather than this
        // worker.
        this.core.handler.post(new NetworkCheckNotifier(this, networkCheck));
        if ((DeviceInfo.getInstance().isAvailable()) && (authResult.equals("ok")))
        {
          // The probe runs on this worker, not on the handler thread; its gateway comes from the
          // DHCP info of SdkCoreImpl.appContext.
          boolean reachable = new ArpProbe().isGatewayReachable(DeviceInfo.getInstance().getDhcpInfo(SdkCoreImpl.appContext));
          // Event 106 carries true when the gateway did not answer the probe.
          boolean unreachable = !reachable;
          JSONObject securityCheck = SdkCoreImpl.buildJson("result", Boolean.valueOf(unreachable));
          this.core.handler.post(new SecurityCheckNotifier(this, securityCheck));
        }
      }
    }
  }
}
