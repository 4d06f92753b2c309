/*
 * Wraps a WifiManager to test whether Wi-Fi is up, and maps scan capability strings to one of
 * three lock types.
 */
package com.fennotia.wifispeed.support.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Wi-Fi connection state and the lock type of a network.
 */
public class WifiConnect {
	
	/** 加密方式：无密码 / WEP / WPA、WPA2、WPA3 */
	public static final int TYPE_NONE = 0;
	public static final int TYPE_WEP = 1;
	public static final int TYPE_WPA = 2;
	
	private WifiManager wifiManager;
	
	public WifiConnect(WifiManager wifiManager){
		this.wifiManager = wifiManager;
	}
	
	/**
	 * Connected when the radio is on and the Wi-Fi network is up.
	 */
	public boolean isWifiConnected(Context context){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Both the radio and the connection must be up, and a missing NetworkInfo counts as not
		// connected.
		return wifiManager.isWifiEnabled() && info != null && info.isConnected();
	}
	
	/**
	 * 根据ScanResult.capabilities判断加密方式，如 "[WPA2-PSK-CCMP][ESS]"
	 * @return 0 无密码，大于0 需要密码
	 */
	public static int getLockType(String capabilities){
		if(capabilities == null){
			return TYPE_NONE;
		}
		// WEP is tested first, so "[WEP][WPA]" gives TYPE_WEP.
		if(capabilities.contains("WEP")){
			return TYPE_WEP;
		}
		// "[WPA2-PSK-CCMP][ESS]" contains "WPA" and gives TYPE_WPA, while "[ESS]" alone matches
		// nothing and gives TYPE_NONE. EAP and SAE networks also map to TYPE_WPA.
		if(capabilities.contains("WPA") || capabilities.contains("RSN") || capabilities.contains("PSK")
				|| capabilities.contains("SAE") || capabilities.contains("EAP")){
			return TYPE_WPA;
		}
		return TYPE_NONE;
	}
}
