/*
 * Records Wi-Fi connect and disconnect transitions in the default shared preferences and, on a new
 * connection, may pop up WifiConnectActivity. onReceive compares the live connection state with a
 * stored connected flag, so each transition is acted on once. The static getters and setters share
 * the same preference keys, so other code can read them too. The popup is skipped when this app's
 * own package is reported as current, when the activity is already showing, within 15 minutes of
 * the last popup, or while the keyguard is locked.
 */
package com.fennotia.wifispeed;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fennotia.wifispeed.app.connect.view.WifiConnectActivity;
import com.fennotia.wifispeed.common.Tools;
import com.fennotia.wifispeed.support.wifi.WifiConnect;

public class WifiConnectReceiver extends BroadcastReceiver {
	
	public static boolean mIsRecordConnected = false;
	public static final String TAG = WifiConnectReceiver.class.getName();
	private WifiConnect mWifiConnect;
	private WifiManager mWifiManager;

	@Override
	public void onReceive(final Context context, Intent intent) {
		// The system service and the helper are created on the first broadcast and then reused by
		// this receiver instance.
		if(mWifiManager == null){
			mWifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		}
		if(mWifiConnect == null){
			mWifiConnect = new WifiConnect(mWifiManager);
		}
		
		WifiConnect connect = new WifiConnect(mWifiManager);
		
		if(connect.isWifiConnected(context)){
			// With a default of false, a missing flag counts as not yet connected, so only the
			// first connected broadcast after a recorded disconnect (or ever) gets past this
			// check.
			if (checkRecordConnected(context, false)) {//已经连接
				
			} else {
				// The flag and start time are saved before the popup filters run, so a later
				// broadcast while still connected is ignored even when no popup was shown.
				saveRecordConnected(context, true);
				saveConnectedTimeStart(context);
				String name = Tools.getCurPackageName(context);
				Log.i(TAG, "getCurPackageName:"+name);
				// A null package name also lets the popup through.
				if (name == null || !name.equals(context.getPackageName())) {//过滤自己
					if (!WifiConnectActivity.isShow) {//过滤已经显示的
							final SharedPreferences sp = PreferenceManager
									.getDefaultSharedPreferences(context.getApplicationContext());
							long showTime = sp.getLong("WIFI_CONNECTED_TIME", 0);
							// 15 * 60 * 1000 is 900000 ms; with no stored time the default 0 makes
							// the difference huge, so the first qualifying connection shows the
							// popup, and a popup at time t blocks others until t + 900000.
							if (System.currentTimeMillis() - showTime > 15 * 60 * 1000) {//15分钟之内不要显示
								// The time is stored before the thread starts, so a popup held
								// back by the lock screen still starts a new 15-minute window.
								sp.edit().putLong("WIFI_CONNECTED_TIME", System.currentTimeMillis())
										.commit();
								new Thread() {
									public void run() {
										KeyguardManager keyguardManager = (KeyguardManager) context
												.getSystemService(Context.KEYGUARD_SERVICE);
										// The activity is launched only when the keyguard is not
										// restricting input.
										if (keyguardManager.inKeyguardRestrictedInputMode() == false) {
											Intent popupIntent = new Intent(context,
													WifiConnectActivity.class);
											// 这一句必须要设置 否则无法从广播中启动activity
											popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											context.startActivity(popupIntent);
										}
									}
								}.start();
						}
					}
				}
			}
		} else {//已经断开
			// With a default of true, a missing flag is read as connected, so the first disconnect
			// broadcast also clears the record and stores the disconnect time.
			if (checkRecordConnected(context, true)) {
				saveRecordConnected(context, false);
				saveConnectedSSID(context, "");
				saveUnconnectTime(context, System.currentTimeMillis());
			}
		}
	}
	
	public static String getConnectedSSID(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("WIFI_RECEIVER_SSID", "");
	}
	
	public static void saveConnectedSSID(Context context,String SSID) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString("WIFI_RECEIVER_SSID", SSID).commit();
	}
	
	/**
	 * If no start was ever saved, this falls back to the current time, so any elapsed time
	 * computed from it comes out as zero.
	 */
	public static long getConnectedTimeStart(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getLong("WIFI_RECEIVER_TIME_START", System.currentTimeMillis());
	}
	
	public static void saveConnectedTimeStart(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putLong("WIFI_RECEIVER_TIME_START", System.currentTimeMillis()).commit();
	}
	
	
	public static long getUnconnectTime(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns 0 when no disconnect has been recorded.
		return sp.getLong("WIFI_UNCONNECT_TIME", 0);
	}
	
	public synchronized static void saveUnconnectTime(Context context, long unconnectTime) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putLong("WIFI_UNCONNECT_TIME", unconnectTime).commit();
	}
	
	
	/**
	 * The connected argument is only the fallback returned when the flag was never stored, which
	 * lets each caller decide how an unknown state is read.
	 */
	public static boolean checkRecordConnected(Context context, boolean connected) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean("WIFI_RECEIVER_CONNECTED", connected);
	}
	
	public static void saveRecordConnected(Context context,boolean connected) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putBoolean("WIFI_RECEIVER_CONNECTED", connected).commit();
	}
	
	
	

	public static void saveLastPosition1(Context context, int position) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putInt("WIFI_CONNECTED_LAST_POSITION1", position).commit();
	}

	public static int getLastPosition1(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns -1 when no position has been saved; getLastPosition2 does the same for its own
		// key.
		return sp.getInt("WIFI_CONNECTED_LAST_POSITION1", -1);
	}

	public static void saveLastPosition2(Context context, int position) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putInt("WIFI_CONNECTED_LAST_POSITION2", position).commit();
	}

	public static int getLastPosition2(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getInt("WIFI_CONNECTED_LAST_POSITION2", -1);
	}

}
