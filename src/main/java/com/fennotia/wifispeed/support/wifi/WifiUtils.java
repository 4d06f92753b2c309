/*
 * Connects to a named network by replacing any saved configuration of that name with a new one
 * built from the lock type and password. It then enables that configuration and polls the
 * connection until it reaches that network or 15 seconds pass. WifiConnect supplies the connected
 * check used in the poll. On success the password is saved through SharedPreferencesManager.
 */
package com.fennotia.wifispeed.support.wifi;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.fennotia.wifispeed.support.SharedPreferencesManager;

import java.util.List;

/**
 * Joins a network with a password. Blocking: run it off the main thread.
 */
public class WifiUtils {
	
	/** 等待连接结果的最长时间 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	
	private Context mContext;
	private WifiManager wifiManager;
	private WifiConnect wifiConnect;
	
	public WifiUtils(Context context){
		mContext = context;
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifiConnect = new WifiConnect(wifiManager);
	}
	
	/**
	 * 连接指定wifi，等待连接结果；成功时保存密码
	 * @param lockType WifiConnect.getLockType 的结果
	 * @return 是否连接成功
	 */
	public boolean connectWifiTest(String SSID, String password, int lockType){
		if(!wifiManager.isWifiEnabled()){
			// Enabling is only requested here, and the code does not wait for the radio before
			// configuring.
			wifiManager.setWifiEnabled(true);
		}
		// WifiConfiguration.SSID and WifiInfo.getSSID hold the name in double quotes, so the
		// quoted form is what gets compared and stored.
		String quoted = "\"" + SSID + "\"";
		// An older entry for the same name would keep its old password.
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if(configs != null){
			for (WifiConfiguration c : configs) {
				if(quoted.equals(c.SSID)){
					wifiManager.removeNetwork(c.networkId);
				}
			}
		}
		int netId = wifiManager.addNetwork(createConfig(quoted, password, lockType));
		// -1 means addNetwork refused the config. enableNetwork with true also disables the other
		// configured networks.
		if(netId == -1 || !wifiManager.enableNetwork(netId, true)){
			return false;
		}
		wifiManager.reconnect();
		long end = System.currentTimeMillis() + CONNECT_TIMEOUT;
		// With the 500 ms sleep, about 30 checks fit in the 15 s window.
		while (System.currentTimeMillis() < end) {
			WifiInfo info = wifiManager.getConnectionInfo();
			// Needs the right name, a completed supplicant handshake and the system reporting
			// Wi-Fi connected.
			if(info != null && quoted.equals(info.getSSID()) && info.getSupplicantState() == SupplicantState.COMPLETED
					&& wifiConnect.isWifiConnected(mContext)){
				// Saves the unquoted SSID, exactly as the caller passed it.
				SharedPreferencesManager.saveWifiConnectPassword(mContext, SSID, password);
				return true;
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				// An interrupt ends the wait and reports failure.
				return false;
			}
		}
		return false;
	}
	
	private WifiConfiguration createConfig(String quotedSsid, String password, int lockType){
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = quotedSsid;
		// Any lockType other than TYPE_NONE and TYPE_WEP, TYPE_WPA included, takes the pre-shared
		// key branch.
		if(lockType == WifiConnect.TYPE_NONE){
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}else if(lockType == WifiConnect.TYPE_WEP){
			// WEP keys of 10, 26 or 58 hex digits go unquoted, other keys as text.
			boolean hex = password.matches("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{58}");
			config.wepKeys[0] = hex ? password : "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		}else{
			// The surrounding quotes mark the key as a passphrase.
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return config;
	}
}
