/*
 * Static facade over the SdkEngine singleton. Every method makes one delegating call, so all
 * session state lives in the engine and is shared by every caller. online and offline report
 * through AsyncActionResult, while query returns directly. The enums and CurrentStatus describe
 * the results, progress, offline reasons and session snapshots that the engine and callers
 * exchange.
 */
package com.lorleza.wlan.sdk.api;

import android.text.format.Time;

import com.lorleza.wlan.sdk.core.SdkEngine;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Typed entry points of the SDK engine. register, online and offline run on the engine's thread
 * and hand their Result to the given AsyncActionResult on the main thread; query runs on the
 * calling thread.
 */
public class WLANSDKManager {

    /**
     * The outcome handed to AsyncActionResult.handleResult by register, online and offline.
     */
    public static enum Result {
        Success, Failed, AlreadyLogin, AccountError, Break, RegisterExpired, NetworkBad,
        AttachNetworkTimeout, RequireRegister, LoginTooFrequently, AuthenticationFailed,
        InconsistentBssid, ServerRefused, GetAccountFailed, CommunicateNetworkFailed,
        CommunicateServerTimeout, CommunicateServerError, CommunicateServerNoNetwork, NoLifetime,
        PortalLoginFailed, PortalTimeout, VerificationFailed, TokenMismatch, ParametersMismatch,
        BlacklistAp, OfflineConditionError, RedirectFailed, ConnectBestPrivateApFailed,
        ConnectPrivateApFailed, ConnectFreeApFailed, InvalidCarrierId, InternalStorageError,
        PrivateApPasswordError, SessionExpired, UnknownReturnCode, LogoutForciblyFailed,
        NetworkNotAvailableCurrently, PrivateApNotAvailable, CommunicateServerStatusError,
        PrivateApDisabled, PrivateApConnectionCancelled
    }

    /**
     * Connection progress (Initialize to Authenticating) and availability of managed networks
     * (AvailableAll to NotAvailable).
     */
    public static enum Status {
        Initialize, Offline, StartConnecting, Attaching, Authenticating,
        AvailableAll, AvailableCarrier, AvailableCommerce, NotAvailable
    }

    /**
     * Why a session went offline.
     */
    public static enum NotifyInfo {
        OfflineNormal, OfflineNetworkBlock, OfflineLimitationReached, OfflineCarrierPeriod
    }

    /**
     * TimePlan is the only role. It is what registerApp's "Role" parameter can carry.
     */
    public static enum Role {
        TimePlan
    }

    /**
     * Called with the Result of one async request. registerApp may pass null when its params are
     * null.
     */
    public interface AsyncActionResult {
        void handleResult(Result result);
    }

    /**
     * Receives access point availability as JSON. Supplied to registerApp as "Callback".
     */
    public interface ReachabilityCallback {
        void accessPointAvailableNotification(JSONObject info);
    }

    /**
     * Snapshot of one session and of the Wi-Fi connection it runs on.
     */
    public static class CurrentStatus {
        /**
         * Every field is final and set once in the constructor, so a snapshot never changes after
         * it is built.
         */
        public final boolean wifiConnected;
        public final String session;
        public final String account;
        public final String bssid;
        public final boolean hasSession;
        public final Time startTime;
        public final long elapsedSeconds;
        public final long elapsedTraffic;
        public final int signalLevel;
        public final int linkSpeed;
        public final String periodLimit;
        public final boolean carrierOnline;
        public final long timeQuota;
        public final long trafficQuota;
        public final String portalUser;

        /**
         * Arguments are stored in the order given, and no value is checked.
         */
        public CurrentStatus(boolean wifiConnected, String session, String account, String bssid,
                boolean hasSession, Time startTime, long elapsedSeconds, long elapsedTraffic,
                int signalLevel, int linkSpeed, String periodLimit, boolean carrierOnline,
                long timeQuota, long trafficQuota, String portalUser) {
            this.wifiConnected = wifiConnected;
            this.session = session;
            this.account = account;
            this.bssid = bssid;
            this.hasSession = hasSession;
            this.startTime = startTime;
            this.elapsedSeconds = elapsedSeconds;
            this.elapsedTraffic = elapsedTraffic;
            this.signalLevel = signalLevel;
            this.linkSpeed = linkSpeed;
            this.periodLimit = periodLimit;
            this.carrierOnline = carrierOnline;
            this.timeQuota = timeQuota;
            this.trafficQuota = trafficQuota;
            this.portalUser = portalUser;
        }
    }

    /**
     * params carries "Context" (required), "Callback" (a ReachabilityCallback) and "Role"; it may
     * be null, which registers nothing and reports a null Result.
     */
    public static void registerApp(JSONObject params, AsyncActionResult callback) {
        // Returns at once, and the result arrives later through callback.
        SdkEngine.getInstance().registerAsync(params, callback);
    }

    public static void deregisterApp() {
        // Unlike registerApp, this call takes no callback and reports no result.
        SdkEngine.getInstance().deregister();
    }

    /**
     * params: "ssid" and optionally "bssid" of the free network to bring online.
     */
    public static void online(JSONObject params, AsyncActionResult callback) {
        SdkEngine.getInstance().onlineAsync(params, callback);
    }

    /**
     * Same async pattern as online, and params goes to the engine unchanged.
     */
    public static void offline(JSONObject params, AsyncActionResult callback) {
        SdkEngine.getInstance().offlineAsync(params, callback);
    }

    /**
     * Reads "ScanList" (a List of ScanResult; the current scan results when absent),
     * "QueryBusinessData" and "FastQuery". Returns one LorleZaCloudWifiInfo per scan result.
     */
    public static ArrayList query(JSONObject params) {
        // Returns a raw ArrayList, so callers cast each element to LorleZaCloudWifiInfo. The work
        // runs on the caller's thread.
        return SdkEngine.getInstance().query(params);
    }
}
