/*
 * Translates reachability notices from WLANSDKManager into events on the owning SdkCoreImpl's
 * wifiCallback. The notice's status is mapped to a WifiSdkManager code by SdkCoreImpl.statusCode.
 * Availability codes produce an availability event naming the first SSID in the notice, and the
 * offline code produces an offline event carrying the mapped reason. Any other positive code
 * produces a connection-status event, and nothing is sent when the status is missing or maps to 0
 * or less.
 */
package com.lorleza.wlan.sdk.callback;

import com.lorleza.wlan.sdk.api.WLANSDKManager;
import com.lorleza.wlan.sdk.api.WifiSdkCallback;
import com.lorleza.wlan.sdk.api.WifiSdkManager;
import com.lorleza.wlan.sdk.api.WLANSDKManager.NotifyInfo;
import com.lorleza.wlan.sdk.api.WLANSDKManager.Status;
import com.lorleza.wlan.sdk.settings.Constants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

final class ReachabilityListener implements WLANSDKManager.ReachabilityCallback {
	/**
	 * The owner's wifiCallback is read on each notice, so events go to whatever callback it holds
	 * at that moment, including the no-op EmptyCallback after destroy.
	 */
	private SdkCoreImpl owner;

	ReachabilityListener( SdkCoreImpl parent ) {
		owner = parent;
	}

	@Override
	public final void accessPointAvailableNotification(JSONObject notice) {
		Status status = (Status)notice.opt(Constants.STATUS_KEY);
		if( status != null ) {
			int statusCode = SdkCoreImpl.statusCode(status);
			if( statusCode > 0 ) {
				if(
					statusCode == WifiSdkManager.WIFI_AVAILABLE_ALL ||
					statusCode == WifiSdkManager.WIFI_AVAILABLE_CARRIER ||
					statusCode == WifiSdkManager.WIFI_AVAILABLE_COMMERCE
				) {
					// filter the top SSID
					ArrayList ssidList = (ArrayList)notice.opt(Constants.SSID_LIST_KEY);
					// A missing or empty SSID list sends no availability event at all.
					if( ssidList != null && ssidList.size() > 0 ) {
						JSONObject obj = SdkCoreImpl.buildJson("available", statusCode);
						try {
							obj.put("ssid", ssidList.get(0));
						} catch (JSONException e) {
						}
						owner.wifiCallback.onCallback(WifiSdkCallback.EVENT_WIFI_AVAILABLE_STATUS_CHANGED, obj);
					}
				} else if( statusCode == WifiSdkManager.WIFI_STATUS_OFFLINE ) {
					// offline condition -- NotifyInfo
					NotifyInfo notifyInfo = (NotifyInfo)notice.opt(Constants.REASON_KEY);
					// A missing or unmapped reason yields code 0, and that code is still reported.
					int notifyInfoCode = SdkCoreImpl.notifyInfoCode(notifyInfo);
					JSONObject obj = SdkCoreImpl.buildJson("result", notifyInfoCode);
					owner.wifiCallback.onCallback(WifiSdkCallback.EVENT_CARRIER_WIFI_OFFLINE, obj);
				} else {
					// connection status changes
					JSONObject obj = SdkCoreImpl.buildJson("status", statusCode);
					owner.wifiCallback.onCallback(WifiSdkCallback.EVENT_WIFI_CONNECT_STATUS_CHANGED, obj);
				}
			}
		}
	}
}
