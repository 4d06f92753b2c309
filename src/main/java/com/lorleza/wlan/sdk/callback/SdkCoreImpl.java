/*
 * Singleton core that wraps WLANSDKManager: it registers the app, goes online and offline, and
 * turns query results into JSON arrays. A private HandlerThread and its Handler run ScanTask and
 * other posted tasks. ScanTask feeds collectScanResults and queryScanList, and query posts a
 * FreeWifiNotifier with the connectable hotspots while scanning is on. Reachability notices reach
 * the app through ReachabilityListener and wifiCallback, and the static code methods map the
 * manager's enums to WifiSdkManager constants, giving 0 when unmapped. destroy stops scanning,
 * deregisters, quits the thread and clears the singleton.
 */
package com.lorleza.wlan.sdk.callback;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.HandlerThread;

import com.lorleza.wlan.sdk.api.MerchantInfo;
import com.lorleza.wlan.sdk.api.LorleZaCloudWifiInfo;
import com.lorleza.wlan.sdk.api.WLANSDKManager;
import com.lorleza.wlan.sdk.api.WLANSDKManager.NotifyInfo;
import com.lorleza.wlan.sdk.api.WLANSDKManager.Result;
import com.lorleza.wlan.sdk.api.WLANSDKManager.Role;
import com.lorleza.wlan.sdk.api.WLANSDKManager.Status;
import com.lorleza.wlan.sdk.api.WifiSdkCallback;
import com.lorleza.wlan.sdk.api.WifiSdkManager;
import com.lorleza.wlan.sdk.core.DeviceInfo;
import com.lorleza.wlan.sdk.sort.LevelWifiSorter;
import com.lorleza.wlan.sdk.sort.QualityWifiSorter;
import com.lorleza.wlan.sdk.sort.SsidWifiSorter;
import com.lorleza.wlan.sdk.sort.WifiSorter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkCoreImpl implements SdkCore {

	/**
	 * Cleared by destroy; the next getInstance call then creates a new core with its own
	 * HandlerThread.
	 */
	private volatile static SdkCoreImpl instance;

	// 回调 JSON 键名
	private final static String RESULT_KEY = "result";
	private final static String DATA_KEY = "data";
	private final static String STATUS_KEY = "status";
	private final static String AVAILABLE_KEY = "available";
	private final static String DATA_LIST_KEY = "dataList";

	/**
	 * Divisor applied to the requested interval in startScanning. ScanTask reports on every second
	 * pass, so with a divisor of 2 a query runs about once per requested interval.
	 */
	private static int scanLimit = 2;

	// 热点可用性及连接状态回调
	private WLANSDKManager.ReachabilityCallback connectCallback = new ReachabilityListener(this);

	// 定时收集扫描结果并查询热点
	private Runnable scanTask = new ScanTask(this);
	private HandlerThread handlerThread;
	/**
	 * Bound to handlerThread's looper, so every task posted here runs one at a time on that single
	 * thread.
	 */
	Handler handler;

	/**
	 * Starts as the no-op EmptyCallback and returns to it on destroy, so listeners can call
	 * onCallback without a null check.
	 */
	WifiSdkCallback wifiCallback = new EmptyCallback();

	// ---------------------------------------------
	// 按 BSSID 记录的扫描结果
	Map scanResults = new HashMap();

	/**
	 * Delay between scan passes, already divided by scanLimit.
	 */
	long scanIntervalMs;
	/**
	 * Counts passes since startScanning reset it to 0; even values trigger a report.
	 */
	int scanCount;

	// 标志是否已经在监听扫描结果
	boolean scanning;
	/**
	 * Set from the "Context" entry on each register call that has params, and becomes null if that
	 * entry is absent.
	 */
	public static Context appContext;

	/**
	 * The thread is started before its looper is requested, because getLooper on an unstarted
	 * HandlerThread returns null.
	 */
	private SdkCoreImpl() {
		// 创建HandlerThread实例
		handlerThread = new HandlerThread(this.getClass().getSimpleName());
		// 启动HandlerThread线程
		handlerThread.start();
		// 创建Handler并且使用HandlerThread的Looper对象
		handler = new Handler(handlerThread.getLooper());
	}

	/**
	 * Uses a chained comparison rather than a switch, so a null reason falls through to 0 instead
	 * of throwing.
	 */
	static int notifyInfoCode(NotifyInfo value) {
		return (
			value == NotifyInfo.OfflineNormal?
				WifiSdkManager.OFFLINE_RESULT_NORMAL :
			value == NotifyInfo.OfflineNetworkBlock?
				WifiSdkManager.OFFLINE_RESULT_NETWORK_BLOCK :
			value == NotifyInfo.OfflineLimitationReached?
				WifiSdkManager.OFFLINE_RESULT_LIMITATION_REACHED :
			value == NotifyInfo.OfflineCarrierPeriod?
				WifiSdkManager.OFFLINE_RESULT_CARRIER_PERIOD : 0
		);
	}

	/**
	 * Follows the same pattern as notifyInfoCode: each listed Result maps to its WifiSdkManager
	 * constant, and null or unlisted values give 0.
	 */
	static int resultCode(Result value) {
		return (
			value == Result.Success?
				WifiSdkManager.WIFI_RESULT_SUCCESS :
			value == Result.Failed?
				WifiSdkManager.WIFI_RESULT_FAILED :
			value == Result.AlreadyLogin?
				WifiSdkManager.WIFI_RESULT_ALREADY_LOGIN :
			value == Result.AccountError?
				WifiSdkManager.WIFI_RESULT_ACCOUNT_ERROR :
			value == Result.Break?
				WifiSdkManager.WIFI_RESULT_BREAK :
			value == Result.RegisterExpired?
				WifiSdkManager.WIFI_RESULT_REGISTER_EXPIRED :
			value == Result.NetworkBad?
				WifiSdkManager.WIFI_RESULT_NETWORK_BAD :
			value == Result.AttachNetworkTimeout?
				WifiSdkManager.WIFI_RESULT_ATTACH_NETWORK_TIMEOUT :
			value == Result.RequireRegister?
				WifiSdkManager.WIFI_RESULT_REQUIRE_REGISTER :
			value == Result.LoginTooFrequently?
				WifiSdkManager.WIFI_RESULT_LOGIN_TOO_FREQUENTLY :
			value == Result.AuthenticationFailed?
				WifiSdkManager.WIFI_RESULT_AUTHENTICATION_FAILED :
			value == Result.InconsistentBssid?
				WifiSdkManager.WIFI_RESULT_INCONSISTENT_BSSID :
			value == Result.ServerRefused?
				WifiSdkManager.WIFI_RESULT_SERVER_REFUSED :
			value == Result.GetAccountFailed?
				WifiSdkManager.WIFI_RESULT_GET_ACCOUNT_FAILED :
			value == Result.CommunicateNetworkFailed?
				WifiSdkManager.WIFI_RESULT_COMMUNICATE_NETWORK_FAILED :
			value == Result.CommunicateServerTimeout?
				WifiSdkManager.WIFI_RESULT_COMMUNICATE_SERVER_TIMEOUT :
			value == Result.CommunicateServerError?
				WifiSdkManager.WIFI_RESULT_COMMUNICATE_SERVER_ERROR :
			value == Result.CommunicateServerNoNetwork?
				WifiSdkManager.WIFI_RESULT_COMMUNICATE_SERVER_NO_NETWORK :
			value == Result.NoLifetime?
				WifiSdkManager.WIFI_RESULT_NO_LIFETIME :
			value == Result.PortalLoginFailed?
				WifiSdkManager.WIFI_RESULT_PORTAL_LOGIN_FAILED :
			value == Result.PortalTimeout?
				WifiSdkManager.WIFI_RESULT_PORTAL_TIMEOUT :
			value == Result.VerificationFailed?
				WifiSdkManager.WIFI_RESULT_VERIFICATION_FAILED :
			value == Result.TokenMismatch?
				WifiSdkManager.WIFI_RESULT_TOKEN_MISMATCH :
			value == Result.ParametersMismatch?
				WifiSdkManager.WIFI_RESULT_PARAMETERS_MISMATCH :
			value == Result.BlacklistAp?
				WifiSdkManager.WIFI_RESULT_BLACK_LIST_AP :
			value == Result.OfflineConditionError?
				WifiSdkManager.WIFI_RESULT_OFFLINE_CONDITION_ERROR :
			value == Result.RedirectFailed?
				WifiSdkManager.WIFI_RESULT_REDIRECT_FAILED :
			value == Result.ConnectBestPrivateApFailed?
				WifiSdkManager.WIFI_RESULT_CONNECT_BEST_PRIVATE_AP_FAILED :
			value == Result.ConnectPrivateApFailed?
				WifiSdkManager.WIFI_RESULT_CONNECT_PRIVATE_AP_FAILED :
			value == Result.ConnectFreeApFailed?
				WifiSdkManager.WIFI_RESULT_CONNECT_FREE_AP_FAILED :
			value == Result.InvalidCarrierId?
				WifiSdkManager.WIFI_RESULT_INVALID_CARRIER_ID :
			value == Result.InternalStorageError?
				WifiSdkManager.WIFI_RESULT_INTERNAL_STORAGE_ERROR :
			value == Result.PrivateApPasswordError?
				WifiSdkManager.WIFI_RESULT_PRIVATE_AP_PASSWORD_ERROR :
			value == Result.SessionExpired?
				WifiSdkManager.WIFI_RESULT_SESSION_EXPIRED :
			value == Result.UnknownReturnCode?
				WifiSdkManager.WIFI_RESULT_UNKNOWN_RETURN_CODE :
			value == Result.LogoutForciblyFailed?
				WifiSdkManager.WIFI_RESULT_LOGOUT_FORCIBLY_FAILED :
			value == Result.NetworkNotAvailableCurrently?
				WifiSdkManager.WIFI_RESULT_NETWORK_NOT_AVAILABLE_CURRENTLY :
			value == Result.PrivateApNotAvailable?
				WifiSdkManager.WIFI_RESULT_PRIVATE_AP_NOT_AVAILABLE :
			value == Result.CommunicateServerStatusError?
				WifiSdkManager.WIFI_RESULT_OFFLINE_COMMUNICATE_SERVER_STATUS_ERROR :
			value == Result.PrivateApDisabled?
				WifiSdkManager.WIFI_RESULT_PRIVATE_AP_DISABLED :
			value == Result.PrivateApConnectionCancelled?
				WifiSdkManager.WIFI_RESULT_PRIVATE_AP_CONNECTION_CANCELLED : 0
		);
	}

	/**
	 * Its result feeds ReachabilityListener, which ignores codes of 0 or less, so a null or
	 * unlisted Status produces no event.
	 */
	static int statusCode(Status value) {
		return (
			value == Status.Initialize?
				WifiSdkManager.WIFI_STATUS_INITIALIZE :
			value == Status.Offline?
				WifiSdkManager.WIFI_STATUS_OFFLINE :
			value == Status.StartConnecting?
				WifiSdkManager.WIFI_STATUS_START_CONNECTING :
			value == Status.Attaching?
				WifiSdkManager.WIFI_STATUS_ATTACHING :
			value == Status.Authenticating?
				WifiSdkManager.WIFI_STATUS_AUTHENTICATING :
			value == Status.AvailableAll?
				WifiSdkManager.WIFI_AVAILABLE_ALL :
			value == Status.AvailableCarrier?
				WifiSdkManager.WIFI_AVAILABLE_CARRIER :
			value == Status.AvailableCommerce?
				WifiSdkManager.WIFI_AVAILABLE_COMMERCE :
			value == Status.NotAvailable?
				WifiSdkManager.WIFI_AVAILABLE_NONE : 0
		);
	}

	/**
	 * The security type (DeviceInfo.getSecurity) of a scan result's capabilities; null gives 0
	 * without asking DeviceInfo.
	 */
	public static int lookupSecurityType(String capabilities) {
		int securityType = 0;
		if( capabilities != null ) {
			securityType = DeviceInfo.getSecurity(capabilities);
		}
		return securityType;
	}

	/**
	 * No-op callback, used until register supplies one and again after destroy.
	 */
	public final class EmptyCallback implements WifiSdkCallback {
		@Override
		public final void onCallback(int eventId, JSONObject param) {
		}
	}

	/**
	 * Takes the lock on every call, not only the first; the volatile field keeps the instance
	 * visible across threads.
	 */
	public static SdkCoreImpl getInstance() {
		synchronized (SdkCoreImpl.class) {
			if (instance == null) {
				instance = new SdkCoreImpl();
			}
		}

		return instance;
	}

	/**
	 * Maps carrier ids to display names; ids 1 and 3 share a name, and any unlisted id gives null.
	 */
	private static String getCarrierName(int carrierId) {
		String name = null;
		switch (carrierId) {
		case 1:
		case 3:
			name = "中国移动";
			break;
		case 4:
			name = "中国联通";
			break;
		case 2:
			name = "中国电信";
			break;
		case 27:
			name = "麦当劳";
			break;
		default:
			break;
		}
		return name;
	}

	/**
	 * Returns a snapshot copy, so later changes to scanResults do not affect it.
	 */
	private List getScanResultList() {
		Collection values = scanResults.values();
		return new ArrayList(values);
	}

	/**
	 * Keeps only objects whose "connectable" flag is true and copies just ssid, bssid and
	 * securityType. They are read with optString, so securityType comes out as a string, and
	 * entries that are not objects are skipped.
	 */
	private static JSONArray filterConnectable(JSONArray allResult) {
		JSONArray array = new JSONArray();
		int length = allResult.length();
		JSONObject item = null;
		for (int i = 0; i < length; i++) {
			item = allResult.optJSONObject(i);

			if (item != null) {
				boolean connectable = item.optBoolean("connectable");
				if (connectable) {
					JSONObject object = new JSONObject();
					try {
						object.put("ssid", item.optString("ssid"));
						object.put("bssid", item.optString("bssid"));
						object.put("securityType", item.optString("securityType"));
					} catch (JSONException e) {
					}
					array.put(object);
				}
			}
		}
		return array;
	}

	/**
	 * A null criterion sorts by level, while an unknown one leaves the list in the manager's
	 * order; the sort is done in place.
	 */
	private static void sortScanResults(String criterion, ArrayList scanResultList) {
		if (scanResultList == null) {
			return;
		}
		WifiSorter sorter = null;
		if (criterion == null) {
			sorter = new LevelWifiSorter();
		}
		if ("ssid".equals(criterion)) {
			sorter = new SsidWifiSorter();
		} else if ("level".equals(criterion)) {
			sorter = new LevelWifiSorter();
		} else if ("qualityLevel".equals(criterion)) {
			sorter = new QualityWifiSorter();
		}
		if (sorter != null) {
			sorter.sort(scanResultList);
		}
	}

	/**
	 * Called from ScanTask with the accumulated scan results. ReturnAllData is not set, so query
	 * keeps only connectable entries, and because scanning is on they are also pushed to the app.
	 */
	void queryScanList(List list) {
		JSONObject param = new JSONObject();
		try {
			param.put("ScanList", list);
			param.put("QueryBusinessData", true);
			param.put("SortType", "level");
		} catch (JSONException e) {
		}
		query(param);
	}

	/**
	 * Builds the one-entry JSON payload used for reachability events; a failed put leaves the
	 * object empty.
	 */
	static JSONObject buildJson(String k, Object v) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(k, v);
		} catch (JSONException ex) {
		}
		return obj;
	}

	// ---------------------------------------------------------
	// 序列处理扫描行为

	void postConnectionCheck() {
		// Does nothing when handler is null; otherwise ConnectionCheckTask runs on the handler
		// thread after any work posted earlier.
		if( handler != null ) {
			handler.post(new ConnectionCheckTask(this));
		}
	}

	void collectScanResults() {
		List scanResultList;
		scanResultList = DeviceInfo.getInstance().getScanResults();
		if (scanResultList != null) {
			// 添加到扫描列表
			for(Object item : scanResultList) {
				ScanResult scanResult = (ScanResult)item;
				// Only BSSIDs not yet in the map are added, so within one report window the
				// earliest ScanResult for each access point wins.
				if( scanResult != null && !scanResults.containsKey(scanResult.BSSID) ) {
					scanResults.put(scanResult.BSSID, scanResult);
				}
			}
		}
	}

	@Override
	public final JSONArray query(JSONObject params) {
		// A null request returns null without calling the manager. Any exception below, including
		// a JSON failure while building the notifier payload, also yields null.
		if( params == null ) {
			return null;
		}
		JSONArray array = null;
		try {
			ArrayList queryResult = WLANSDKManager.query(params);
			if (queryResult != null) {
				// A missing SortType gives null, which sortScanResults treats as sort by level.
				String sortType = params.optString("SortType", null);
				sortScanResults(sortType, queryResult);
				// filter by connectable 
				boolean returnAllData = params.optBoolean("ReturnAllData");
				//filter duplicate ssid
				List ssidList = new ArrayList();
				array = new JSONArray();
				for( Object item : queryResult ) {
					LorleZaCloudWifiInfo wifiInfo = (LorleZaCloudWifiInfo)item;
					if (wifiInfo == null) {
						continue;
					}
					if( ssidList.contains(wifiInfo.mSsid) ) {
						continue;
					}
					// An absent ReturnAllData reads as false, so by default only connectable
					// hotspots are returned.
					if( returnAllData || wifiInfo.mConnectable ) {
						JSONObject object = new JSONObject();
						try {
							object.put("ssid", wifiInfo.mSsid);
							object.put("bssid", wifiInfo.mBssid);
							object.put("quality", wifiInfo.mQuality);
							object.put("wifiType", wifiInfo.mWiFiType);
							object.put("securityType", wifiInfo.mSecurityType);
							object.put("wifiLevel", wifiInfo.mWiFiLevel);
							object.put("connectable", wifiInfo.mConnectable);
							// merchant details, if any
							MerchantInfo merchantInfo = wifiInfo.mMerchantInfo;
							// Merchant fields are added only when the manager supplied merchant
							// info.
							if (merchantInfo != null) {
								object.put("storeName", merchantInfo.mMerchantName);
								object.put("storePhone", merchantInfo.mMerchantPhone);
								object.put("storeAddr", merchantInfo.mAddress);
								object.put("category", merchantInfo.mCategory);
								object.put("scene", merchantInfo.mScene);
								object.put("sceneStrategy", merchantInfo.mScenesStrategy);
								object.put("sceneType", merchantInfo.mSceneType);
								object.put("location", merchantInfo.mLocation);
								object.put("logoUrl", merchantInfo.mAvatarUrl);
								object.put("serviceUrl", merchantInfo.mServiceUrl);
								object.put("serviceImageUrl", merchantInfo.mServiceImageUrl);
								object.put("serviceType", merchantInfo.mServiceType);
								object.put("apCertification", merchantInfo.mApCertification);
								object.put("serviceModelId", merchantInfo.mServiceModelId);
							}
						} catch (JSONException e) {
						}
						array.put(object);
						ssidList.add(wifiInfo.mSsid);
					}
				}
				ssidList.clear();
				// while scanning, post the connectable entries
				if( scanning && array.length() > 0 ) {
					JSONArray filtered = filterConnectable(array);
					if( filtered.length() > 0 ) {
						JSONObject payload = new JSONObject();
						payload.put(DATA_KEY, filtered);
						handler.post(new FreeWifiNotifier(this, payload));
					}
				}
			}
		} catch (Exception ex) {
			array = null;
		}
		return array;
	}

	@Override
	public final void destroy() {
		// Stops the scan loop and removes its pending pass before the thread is quit.
		stopScanning();
		WLANSDKManager.deregisterApp();
		if( handlerThread != null ) {
			handlerThread.quit();
		}
		// Resetting the callback and the singleton means a later getInstance starts from a fresh,
		// unregistered core.
		wifiCallback = new EmptyCallback();
		instance = null;
	}

	/**
	 * Ignored while scanning is already on. Example: 10000 ms gives a pass every 5000 ms, and with
	 * a report on every second pass, a query about every 10000 ms; the first pass is posted at
	 * once.
	 */
	public final void startScanning(long scanIntervalMs) {
		if( !scanning ) {
			this.scanIntervalMs = scanIntervalMs / scanLimit;
			scanCount = 0;
			scanning = true;
			handler.post(scanTask);
		}
	}

	public final void stopScanning() {
		// remove any pending callbacks
		scanning = false;
		handler.removeCallbacks(scanTask);
	}

	@Override
	public final void goOnline(JSONObject params) {
		// The outcome arrives through OnlineResultHandler, not as a return value.
		WLANSDKManager.online(params, new OnlineResultHandler(this));
	}

	@Override
	public final void register(JSONObject params, WifiSdkCallback callback) {
		// A null callback keeps the current one.
		if( callback != null ) {
			wifiCallback = callback;
		}
		if( params != null ) {
			appContext = (Context)params.opt("Context");
			try {
				// Defaults are added only for missing entries, so a Role or Callback supplied by
				// the caller wins; the caller's params object is modified in place.
				if( params.opt("Role") == null ) {
					params.put("Role", Role.TimePlan);
				}
				if( params.opt("Callback") == null ) {
					params.put("Callback", connectCallback);
				}
			} catch (JSONException e) {
			}
		}
		// Called even when params is null.
		WLANSDKManager.registerApp(params, new RegisterResultHandler(this));
	}

	@Override
	public final void goOffline(JSONObject params) {
		// The outcome comes back through OfflineResultHandler.
		WLANSDKManager.offline(params, new OfflineResultHandler(this));
	}
}
