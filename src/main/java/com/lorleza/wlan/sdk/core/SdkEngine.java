package com.lorleza.wlan.sdk.core;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.lorleza.wlan.sdk.api.LorleZaCloudWifiInfo;
import com.lorleza.wlan.sdk.api.MerchantInfo;
import com.lorleza.wlan.sdk.api.WLANSDKManager;
import com.lorleza.wlan.sdk.api.WLANSDKManager.AsyncActionResult;
import com.lorleza.wlan.sdk.api.WLANSDKManager.Result;
import com.lorleza.wlan.sdk.auth.SessionManager;
import com.lorleza.wlan.sdk.portal.PortalBase;
import com.lorleza.wlan.sdk.report.DeviceUtils;
import com.lorleza.wlan.sdk.report.ReportManager;
import com.lorleza.wlan.sdk.server.ServerApi;
import com.lorleza.wlan.sdk.settings.Constants;
import com.lorleza.wlan.sdk.settings.SdkConfig;
import com.lorleza.wlan.sdk.storage.LocalStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK engine. It owns the worker thread on which registration, online, offline and every
 * periodic task of this package run, keeps the app's context and identity, and passes status and
 * availability notices to the listener given at registration.
 */
public final class SdkEngine {
    private static final String CLIENT_VERSION = "1.26.4";
    /**
     * How long online waits for the chosen network to come up, in ms.
     */
    private static final long ATTACH_TIMEOUT_MS = 20000;

    private static volatile SdkEngine instance = null;

    /**
     * Receives every status and availability notice; set from the "Callback" register param.
     */
    static WLANSDKManager.ReachabilityCallback accessPointListener = null;

    private static Context context = null;
    private static String appKey = "";
    private static String appId = "";
    private static String userId = "";
    private static String deviceId = null;
    private static boolean registered = false;

    private final HandlerThread workThread;
    private final Handler handler;
    private HandlerThread locationThread = null;
    private Handler locationHandler = null;

    private DeviceInfo device = null;
    private WifiStateReceiver receiver = null;
    private boolean monitoring = false;
    private volatile boolean loginInProgress = false;
    private String clientVersion = CLIENT_VERSION;

    /**
     * Last failed result of register, online or offline.
     */
    Result lastResult = null;
    /**
     * Start of the current portal session, in ms.
     */
    long sessionStartTime = 0L;

    private SdkEngine() {
        workThread = new HandlerThread(getClass().getSimpleName());
        workThread.start();
        handler = new Handler(workThread.getLooper());
    }

    public static SdkEngine getInstance() {
        if (instance == null) {
            synchronized (SdkEngine.class) {
                if (instance == null) {
                    instance = new SdkEngine();
                }
            }
        }
        return instance;
    }

    public static Handler getHandler() {
        return getInstance().handler;
    }

    public final synchronized Handler getLocationHandler() {
        if (locationHandler == null) {
            locationThread = new HandlerThread("SdkLocation");
            locationThread.start();
            locationHandler = new Handler(locationThread.getLooper());
        }
        return locationHandler;
    }

    /**
     * The application context given at registration, or null before it.
     */
    public static Context getContext() {
        return context;
    }

    public final WifiManager getWifiManager() {
        if (context == null) {
            return null;
        }
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    // ------------------------------------------------------------------ jobs, run on the handler

    public final void registerAsync(JSONObject params, AsyncActionResult callback) {
        handler.post(new RegisterTask(this, params, callback));
    }

    public final void onlineAsync(JSONObject params, AsyncActionResult callback) {
        handler.post(new OnlineTask(this, params, callback));
    }

    public final void offlineAsync(JSONObject params, AsyncActionResult callback) {
        handler.post(new OfflineTask(this, params, callback));
    }

    /**
     * Keeps the context and listener, starts watching Wi-Fi and the periodic tasks, then opens a
     * session with the server and fetches the portal data. Without a Context in params nothing
     * happens and the result is null.
     */
    final Result register(JSONObject params) {
        if (params == null || !(params.opt("Context") instanceof Context)) {
            return null;
        }
        Context ctx = (Context) params.opt("Context");
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        LocalStore.init(context);
        Object callback = params.opt("Callback");
        if (callback instanceof WLANSDKManager.ReachabilityCallback) {
            accessPointListener = (WLANSDKManager.ReachabilityCallback) callback;
        }
        appKey = params.optString("AppKey", appKey);
        appId = params.optString("AppId", appId);
        userId = params.optString("UserId", userId);
        clientVersion = params.optString("Version", clientVersion);
        refresh();
        SdkConfig.loadSettings();

        device = DeviceInfo.getInstance();
        DeviceInfo.initWifiManager(device, getWifiManager());
        startMonitoring();
        SessionManager.getInstance().restoreSessions();

        Result result = ServerApi.getInstance().negotiate(2, device.shouldReLogin());
        if (result == Result.Success) {
            result = ServerApi.getInstance().requestData();
        }
        registered = result == Result.Success;
        return result;
    }

    /**
     * Connects to the free network named by "ssid" (and "bssid") and logs in through its portal.
     * A network that needs no login counts as online.
     */
    final Result online(JSONObject params) {
        if (context == null) {
            return Result.RequireRegister;
        }
        String ssid = params == null ? "" : params.optString("ssid");
        if (!DeviceUtils.isNotEmpty(ssid)) {
            return Result.ParametersMismatch;
        }
        loginInProgress = true;
        try {
            device.targetSsid = ssid;
            device.connectionEnabled = true;
            device.status = WLANSDKManager.Status.StartConnecting;
            notifyProgress(device.status);
            if (!ssid.equals(device.getCurrentSsid()) || !device.isWifiConnected()) {
                if (!device.connect(ssid, true, true)) {
                    return Result.ConnectFreeApFailed;
                }
                device.status = WLANSDKManager.Status.Attaching;
                notifyProgress(device.status);
                if (!waitForNetwork(ssid)) {
                    return Result.AttachNetworkTimeout;
                }
            }
            device.connected = true;
            device.ipAssigned = true;
            String bssid = params.optString("bssid", device.getCurrentBssid());
            handler.post(new ConnectTask(ssid, bssid));

            device.status = WLANSDKManager.Status.Authenticating;
            notifyProgress(device.status);
            PortalBase portal = PortalBase.getInstance();
            if (!portal.isReady() && registered) {
                ServerApi.getInstance().requestData();
                portal = PortalBase.getInstance();
            }
            Result result = portal.login(PortalBase.LoginType.NormalType);
            if (result == Result.AlreadyLogin) {
                result = Result.Success;
            }
            if (result == Result.Success) {
                startSession(ssid, bssid);
            }
            return result;
        } finally {
            loginInProgress = false;
        }
    }

    /**
     * Logs out of the portal of the network named by "ssid" (the current one when absent) and ends
     * its session.
     */
    final Result offline(JSONObject params) {
        if (context == null) {
            return Result.RequireRegister;
        }
        String ssid = params == null ? "" : params.optString("ssid");
        if (!DeviceUtils.isNotEmpty(ssid)) {
            ssid = device.getCurrentSsid();
        }
        String bssid = params == null ? device.getCurrentBssid() : params.optString("bssid", device.getCurrentBssid());
        SessionManager sessions = SessionManager.getInstance();
        boolean hadSession = sessions.containsSession(ssid);
        long seconds = sessions.getElapsedSeconds(ssid);
        long traffic = sessions.getElapsedTraffic(ssid);

        Result result = PortalBase.getInstance().logout(ssid, bssid);
        if (hadSession) {
            sessions.endSession(ssid);
            ReportManager.getInstance().reportLogout(sessionStartTime, result, System.currentTimeMillis(), seconds, traffic);
            ReportManager.getInstance().startRetry(10);
            return Result.Success;
        }
        return result == Result.Success ? Result.Success : Result.OfflineConditionError;
    }

    /**
     * Stops watching Wi-Fi and drops every pending task of this engine.
     */
    public final void deregister() {
        try {
            if (receiver != null && context != null) {
                context.unregisterReceiver(receiver);
            }
        } catch (Throwable ignored) {
        }
        receiver = null;
        monitoring = false;
        registered = false;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * One entry per scan result of "ScanList" (the current results when absent). With
     * "QueryBusinessData" the server is asked for the access points' data first, unless
     * "FastQuery" asks to answer from what is already known.
     */
    public final ArrayList query(JSONObject params) {
        DeviceInfo info = DeviceInfo.getInstance();
        if (params == null) {
            params = new JSONObject();
        }
        List scanList = (List) params.opt("ScanList");
        if (scanList == null) {
            scanList = info.getScanResults();
        }
        ArrayList result = new ArrayList();
        if (scanList == null) {
            return result;
        }
        if (params.optBoolean("QueryBusinessData") && !params.optBoolean("FastQuery") && registered) {
            ArrayList records = new ArrayList();
            for (Object item : scanList) {
                records.add(DeviceInfo.toRecord((ScanResult) item));
            }
            ServerApi.getInstance().queryApData(records, false);
        }
        for (Object item : scanList) {
            ScanResult scan = (ScanResult) item;
            LorleZaCloudWifiInfo wifi = new LorleZaCloudWifiInfo();
            wifi.mSsid = DeviceInfo.cleanSsid(scan.SSID);
            wifi.mBssid = scan.BSSID;
            wifi.mWiFiLevel = WifiManager.calculateSignalLevel(scan.level, 5);
            wifi.mSecurityType = DeviceInfo.getSecurity(scan.capabilities);
            wifi.mWiFiType = info.getCarrierId(wifi.mSsid);
            JSONObject apData = info.getApData(scan.BSSID);
            if (apData != null) {
                wifi.mQuality = apData.optInt(Constants.FIELD_STATE);
                wifi.mMerchantInfo = toMerchant(apData.optJSONObject(Constants.FIELD_DATA));
            }
            wifi.mConnectable = wifi.mSecurityType == 0 && (wifi.mWiFiType > 0 || apData != null);
            result.add(wifi);
        }
        return result;
    }

    private static MerchantInfo toMerchant(JSONObject data) {
        if (data == null) {
            return null;
        }
        MerchantInfo merchant = new MerchantInfo();
        merchant.mMerchantName = data.optString("storeName", null);
        merchant.mMerchantPhone = data.optString("storePhone", null);
        merchant.mAddress = data.optString("storeAddr", null);
        merchant.mCategory = data.optString("category", null);
        merchant.mScene = data.optString("scene", null);
        merchant.mScenesStrategy = data.optInt("sceneStrategy", merchant.mScenesStrategy);
        merchant.mSceneType = data.optInt("sceneType");
        merchant.mLocation = data.optString("location", null);
        merchant.mSlogan = data.optString("slogan", null);
        merchant.mAvatarUrl = data.optString("logoUrl", null);
        merchant.mServiceUrl = data.optString("serviceUrl", null);
        merchant.mServiceImageUrl = data.optString("serviceImageUrl", null);
        merchant.mServiceType = data.optInt("serviceType");
        merchant.mApCertification = data.optInt("apCertification", merchant.mApCertification);
        merchant.mServiceModelId = data.optInt("serviceModelId");
        return merchant;
    }

    // ------------------------------------------------------------------ notices

    /**
     * Hands a status or availability notice (Constants.STATUS_KEY, SSID_LIST_KEY, REASON_KEY) to
     * the listener on the main thread, so progress notices are not held up by the job running on
     * the engine's thread.
     */
    public final void dispatchResult(JSONObject notice) {
        new Handler(Looper.getMainLooper()).post(new AccessPointNotifier(notice));
    }

    private void notifyProgress(WLANSDKManager.Status status) {
        JSONObject notice = new JSONObject();
        try {
            notice.put(Constants.STATUS_KEY, status);
        } catch (JSONException ignored) {
        }
        dispatchResult(notice);
    }

    // ------------------------------------------------------------------ state

    /**
     * Commerce networks are offered only once the server has accepted this client.
     */
    public static boolean isCommerceReady() {
        return registered;
    }

    public final boolean isLoginInProgress() {
        return loginInProgress;
    }

    /**
     * Drops the Wi-Fi connection when it is on the named network; null means whatever network is
     * connected.
     */
    public final void disconnectFrom(String ssid) {
        DeviceInfo info = DeviceInfo.getInstance();
        if (ssid == null || ssid.equals(info.getCurrentSsid())) {
            info.disconnect();
        }
    }

    public final void sendHeartbeat() {
        ServerApi.getInstance().sendHeartBeat(1);
    }

    public final boolean isWifiConnected() {
        return DeviceInfo.getInstance().isWifiConnected();
    }

    public final String getCurrentBssid() {
        return DeviceInfo.getInstance().getCurrentBssid();
    }

    /**
     * 0 to 4, or 0 when Wi-Fi is off.
     */
    public final int getSignalLevel() {
        WifiInfo info = connectionInfo();
        return info == null ? 0 : WifiManager.calculateSignalLevel(info.getRssi(), 5);
    }

    /**
     * In Mbps, or 0 when Wi-Fi is off.
     */
    public final int getLinkSpeed() {
        WifiInfo info = connectionInfo();
        return info == null ? 0 : Math.max(0, info.getLinkSpeed());
    }

    private WifiInfo connectionInfo() {
        WifiManager wifiManager = getWifiManager();
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    // ------------------------------------------------------------------ identity

    /**
     * Loads the device id once; later calls keep it.
     */
    public static void refresh() {
        if (deviceId == null && context != null) {
            try {
                deviceId = DeviceUtils.deviceId(context);
            } catch (Throwable ignored) {
            }
        }
    }

    public static String getDeviceId() {
        refresh();
        return deviceId == null ? "" : deviceId;
    }

    public static String getMac() {
        return DeviceInfo.getInstance().getMacAddress();
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getUserId() {
        return userId;
    }

    /**
     * The token the server issued at an earlier negotiation, sent back when negotiating again.
     */
    public final String getToken() {
        return DeviceInfo.getInstance().getDeviceToken();
    }

    /**
     * Name of the session that is online, or null.
     */
    public final String getSessionId() {
        return SessionManager.getInstance().getActiveSession();
    }

    public final String getClientVersion() {
        return clientVersion;
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Registers the Wi-Fi receiver and posts the first run of each periodic task, once.
     */
    private synchronized void startMonitoring() {
        if (monitoring) {
            return;
        }
        monitoring = true;
        receiver = new WifiStateReceiver(device);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, null, handler, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, null, handler);
        }
        handler.postDelayed(new ScanReportTask(device), SdkConfig.reportIntervalMs);
        handler.postDelayed(new ExpiredCleanupTask(device), SdkConfig.doubleReportIntervalMs);
        handler.postDelayed(new WifiMonitorTask(device), SdkConfig.wifiMonitorIntervalMs);
    }

    /**
     * Polls the connection until the named network has an address, for up to ATTACH_TIMEOUT_MS.
     */
    private boolean waitForNetwork(String ssid) {
        long deadline = System.currentTimeMillis() + ATTACH_TIMEOUT_MS;
        while (System.currentTimeMillis() < deadline) {
            WifiInfo info = connectionInfo();
            if (info != null && ssid.equals(DeviceInfo.cleanSsid(info.getSSID())) && info.getIpAddress() != 0) {
                return true;
            }
            DeviceUtils.sleep(500);
        }
        return false;
    }

    /**
     * Starts the session of a network that is now online, tells the server about it and checks
     * that the server can be reached through it (else the network is forgotten).
     */
    final void startSession(String ssid, String bssid) {
        sessionStartTime = System.currentTimeMillis();
        JSONObject entry = PortalBase.getInstance().getEntry(ssid);
        int timeQuota = entry == null ? 0 : entry.optInt("timeQuota");
        long trafficQuota = entry == null ? 0L : entry.optLong("trafficQuota");
        SessionManager.getInstance().startSession(ssid, bssid, timeQuota, trafficQuota);
        handler.post(new LoginNoticeTask(ssid, bssid));
        handler.post(new ConnectivityWaitTask(device));
        ReportManager.getInstance().startRetry(1);
    }
}
