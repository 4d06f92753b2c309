/*
 * Runs on the SDK handler after a network or supplicant connection change and re-evaluates the
 * receiver's shared DeviceInfo. When the device is available and notifications are on, it sends
 * the listener an AvailableCarrier result holding the current SSID. It then resumes that SSID's
 * session if it is the selected SSID and is marked offline. When the device is unavailable, it
 * reports NotAvailable and marks every session offline. Any throwable ends the run silently, so
 * one failed event never propagates out of the handler.
 */
package com.lorleza.wlan.sdk.core;

import com.lorleza.wlan.sdk.api.WLANSDKManager;
import com.lorleza.wlan.sdk.auth.SessionManager;
import com.lorleza.wlan.sdk.settings.Constants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task to handle a changed connection state.
 */
final class ConnectStateTask implements Runnable {

    /**
     * Gives access to the DeviceInfo that this task shares with the other tasks the receiver
     * posts.
     */
    private WifiStateReceiver receiver;

    ConnectStateTask(WifiStateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        try {
            //refresh (un)available state first!
            receiver.device.refresh();
            if (receiver.device.isAvailable()) {
                // notify availability
                if (receiver.device.notifyEnabled) {
                    // The payload carries AvailableCarrier and a one-element SSID list with the
                    // current SSID. If put throws, the object is still dispatched, possibly
                    // missing fields.
                    JSONObject jsonObject = new JSONObject();
                    ArrayList<String> ssidList = new ArrayList<String>();
                    ssidList.add(receiver.device.getCurrentSsid());
                    try {
                        jsonObject.put(Constants.STATUS_KEY,
                                WLANSDKManager.Status.AvailableCarrier);
                        jsonObject.put(Constants.SSID_LIST_KEY, ssidList);
                    } catch (JSONException exception) {
                        // ignore
                    }

                    //notify the result to listener
                    SdkEngine.getInstance().dispatchResult(
                            jsonObject);
                }

                // resume the session of the selected ssid if it was marked offline
                if (receiver.device.getCurrentSsid().equals(DeviceInfo.getInstance().getSelectedSsid())
                        && SessionManager.getInstance().isMarkedOffline(receiver.device.getCurrentSsid())) {
                    SessionManager.getInstance().resumeSession(receiver.device.getCurrentSsid());
                }
            } else {
                // notify not availability
                if (receiver.device.notifyEnabled) {
                    // The not-available payload holds only the status, with no SSID list.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put(Constants.STATUS_KEY,
                                WLANSDKManager.Status.NotAvailable);
                    } catch (JSONException exception) {
                        // ignore
                    }
                    //notify the result to listener
                    SdkEngine.getInstance().dispatchResult(
                            jsonObject);
                }
                // The check skips re-marking when every session is already offline, so
                // markAllOffline runs only on the transition to unavailable.
                if (!SessionManager.getInstance().allMarkedOffline()) {
                    SessionManager.getInstance().markAllOffline();
                }
            }
        } catch (Throwable t) {
        }
    }
}
