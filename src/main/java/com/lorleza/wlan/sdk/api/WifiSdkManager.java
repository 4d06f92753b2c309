/*
 * Exposes the SDK's public entry points as static methods. Each method forwards to the SdkCoreImpl
 * singleton and swallows any exception, so callers never see a throw: void methods simply do
 * nothing on failure, while lookups fall back to 0 or null. init hands the core the parameters and
 * the WifiSdkCallback, and release tears the core down. The integer constants are the result,
 * status, offline-reason and availability codes of this API.
 */
package com.lorleza.wlan.sdk.api;

import com.lorleza.wlan.sdk.callback.SdkCoreImpl;

import org.json.JSONArray;
import org.json.JSONObject;

public class WifiSdkManager {
    // 服务结果常量定义
    public final static int REGISTER_RESULT_CONTEXT_NULL = 0;
    public final static int REGISTER_RESULT_SUCCESS = 1;
    public final static int REGISTER_RESULT_FAILED = 1001;

    public final static int REGISTER_RESULT_AUTHENTICATION_FAILED = 1010;
    public final static int REGISTER_RESULT_SERVER_REFUSED = 1012;

    public final static int REGISTER_RESULT_COMMUNICATE_SERVER_TIMEOUT = 1015;
    public final static int REGISTER_RESULT_COMMUNICATE_SERVER_ERROR = 1016;
    public final static int REGISTER_RESULT_COMMUNICATE_SERVER_NO_NETWORK = 1017;
    public final static int REGISTER_RESULT_NO_LIFETIME = 1018;

    public final static int REGISTER_RESULT_VERIFICATION_FAILED = 1021;
    public final static int REGISTER_RESULT_TOKEN_MISMATCH = 1022;

    /**
     * WIFI_RESULT codes run contiguously from 1001 to 1044 after SUCCESS = 1. PLUGIN_INVALID
     * (9999) and CONNECT_TIMEOUT (9000) sit outside that run.
     */
    public static final int WIFI_RESULT_SUCCESS = 1;
    public static final int WIFI_RESULT_FAILED = 1001;
    public static final int WIFI_RESULT_ALREADY_LOGIN = 1002;
    public static final int WIFI_RESULT_ACCOUNT_ERROR = 1003;
    public static final int WIFI_RESULT_BREAK = 1004;
    public static final int WIFI_RESULT_REGISTER_EXPIRED = 1005;
    public static final int WIFI_RESULT_NETWORK_BAD = 1006;
    public static final int WIFI_RESULT_ATTACH_NETWORK_TIMEOUT = 1007;
    public static final int WIFI_RESULT_REQUIRE_REGISTER = 1008;
    public static final int WIFI_RESULT_LOGIN_TOO_FREQUENTLY = 1009;
    public static final int WIFI_RESULT_AUTHENTICATION_FAILED = 1010;
    public static final int WIFI_RESULT_INCONSISTENT_BSSID = 1011;
    public static final int WIFI_RESULT_SERVER_REFUSED = 1012;
    public static final int WIFI_RESULT_GET_ACCOUNT_FAILED = 1013;
    public static final int WIFI_RESULT_COMMUNICATE_NETWORK_FAILED = 1014;
    public static final int WIFI_RESULT_COMMUNICATE_SERVER_TIMEOUT = 1015;
    public static final int WIFI_RESULT_COMMUNICATE_SERVER_ERROR = 1016;
    public static final int WIFI_RESULT_COMMUNICATE_SERVER_NO_NETWORK = 1017;
    public static final int WIFI_RESULT_NO_LIFETIME = 1018;

    public static final int WIFI_RESULT_PORTAL_LOGIN_FAILED = 1019;
    public static final int WIFI_RESULT_PORTAL_TIMEOUT = 1020;
    public static final int WIFI_RESULT_VERIFICATION_FAILED = 1021;
    public static final int WIFI_RESULT_TOKEN_MISMATCH = 1022;
    public static final int WIFI_RESULT_PARAMETERS_MISMATCH = 1023;
    public static final int WIFI_RESULT_BLACK_LIST_AP = 1024;
    public static final int WIFI_RESULT_OFFLINE_CONDITION_ERROR = 1025;
    public static final int WIFI_RESULT_REDIRECT_FAILED = 1026;
    public static final int WIFI_RESULT_CONNECT_BEST_PRIVATE_AP_FAILED = 1027;
    public static final int WIFI_RESULT_CONNECT_PRIVATE_AP_FAILED = 1028;
    public static final int WIFI_RESULT_CONNECT_FREE_AP_FAILED = 1029;
    public static final int WIFI_RESULT_INVALID_CARRIER_ID = 1030;
    public static final int WIFI_RESULT_INTERNAL_STORAGE_ERROR = 1031;
    public static final int WIFI_RESULT_PRIVATE_AP_PASSWORD_ERROR = 1032;
    public static final int WIFI_RESULT_SESSION_EXPIRED = 1033;
    public static final int WIFI_RESULT_UNKNOWN_RETURN_CODE = 1034;
    public static final int WIFI_RESULT_LOGOUT_FORCIBLY_FAILED = 1035;
    public static final int WIFI_RESULT_NETWORK_NOT_AVAILABLE_CURRENTLY = 1036;
    public static final int WIFI_RESULT_PRIVATE_AP_NOT_AVAILABLE = 1037;
    public static final int WIFI_RESULT_OFFLINE_NORMAL = 1038;
    public static final int WIFI_RESULT_OFFLINE_NETWORK_BLOCK = 1039;
    public static final int WIFI_RESULT_OFFLINE_LIMITATION_REACHED = 1040;
    public static final int WIFI_RESULT_OFFLINE_CARRIER_PERIOD = 1041;
    public static final int WIFI_RESULT_OFFLINE_COMMUNICATE_SERVER_STATUS_ERROR = 1042;
    public static final int WIFI_RESULT_PRIVATE_AP_DISABLED = 1043;
    public static final int WIFI_RESULT_PRIVATE_AP_CONNECTION_CANCELLED = 1044;

    /**
     * 插件无效
     */
    public static final int WIFI_RESULT_PLUGIN_INVALID = 9999;
    
    /**
     * 连接超时
     */
    public static final int WIFI_RESULT_CONNECT_TIMEOUT = 9000;

    /**
     * Status codes use the 2000 range, apart from every 1000-range result, so a status value never
     * collides with a result value.
     */
    public static final int WIFI_STATUS_INITIALIZE = 2001;
    public static final int WIFI_STATUS_OFFLINE = 2002;
    public static final int WIFI_STATUS_START_CONNECTING = 2003;
    public static final int WIFI_STATUS_ATTACHING = 2004;
    public static final int WIFI_STATUS_AUTHENTICATING = 2005;

    /**
     * These alias WIFI_RESULT_OFFLINE_* values. 1038 to 1041 match one to one, and CONDITION_ERROR
     * is 1025, equal to WIFI_RESULT_OFFLINE_CONDITION_ERROR rather than part of the 1038 run.
     */
    public static final int OFFLINE_RESULT_NORMAL = 1038;
    public static final int OFFLINE_RESULT_NETWORK_BLOCK = 1039;
    public static final int OFFLINE_RESULT_LIMITATION_REACHED = 1040;
    public static final int OFFLINE_RESULT_CARRIER_PERIOD = 1041;
    public static final int OFFLINE_RESULT_CONDITION_ERROR = 1025;

    /**
     * Availability levels occupy 3001 to 3004, a range no other constant here uses.
     */
    public static final int WIFI_AVAILABLE_ALL = 3001;
    public static final int WIFI_AVAILABLE_CARRIER = 3002;
    public static final int WIFI_AVAILABLE_COMMERCE = 3003;
    public static final int WIFI_AVAILABLE_NONE = 3004;

    /**
     * 初始化SDK
     *
     * @param initParams 初始化参数
     * @param dispatcher 事件回调
     */
    public static void init(JSONObject initParams, WifiSdkCallback dispatcher) {
        try {
            // Any exception from getInstance or register is discarded, and the method returns
            // nothing. The dispatcher passed here is the object the core is given for reporting
            // events afterwards.
            SdkCoreImpl.getInstance().register(initParams, dispatcher);
        } catch (Exception e) {
        }
    }

    /***
     * 释放SDK
     */
    public static void release() {
        try {
            // Because exceptions are caught, calling release after a failed or absent init does
            // not throw to the caller.
            SdkCoreImpl.getInstance().destroy();
        } catch (Exception e) {
        }
    }

    /***
     * 联机
     *
     * @param param 联机参数
     */
    public static void online(JSONObject param) {
        try {
            // The caller's JSON is forwarded as is; no keys are added, removed or checked here,
            // unlike the query methods below.
            SdkCoreImpl.getInstance().goOnline(param);
        } catch (Exception e) {
        }
    }

    /***
     * 断线
     */
    public static void offline(JSONObject param) {
        try {
            SdkCoreImpl.getInstance().goOffline(param);
        } catch (Exception e) {
        }
    }

    /**
     * 开始扫描免费热点
     *
     * @param scanIntervalInSeconds 扫描间隔
     */
    public static void startSearchingFreeWifi(long scanIntervalInSeconds) {
        try {
            // Seconds become milliseconds before reaching the core, for example 30 becomes 30000,
            // and 0 stays 0. The multiply is done in long, yet an interval above Long.MAX_VALUE /
            // 1000 wraps to a wrong value.
            SdkCoreImpl.getInstance().startScanning(scanIntervalInSeconds * 1000);
        } catch (Exception e) {
        }
    }

    /**
     * 停止扫描免费热点
     */
    public static void stopSearchingFreeWifi() {
        try {
            SdkCoreImpl.getInstance().stopScanning();
        } catch (Exception e) {
        }
    }

    public static int getWifiSecurityType(String wifiCipher) {
        // Starts at 0, so a failing lookup yields 0 instead of an exception; this includes a throw
        // while obtaining the instance.
        int wifiSecurityType = 0;
        try {
            SdkCoreImpl.getInstance();
            // lookupSecurityType is static, so the cipher string is mapped without going through
            // the instance obtained above.
            wifiSecurityType = SdkCoreImpl.lookupSecurityType(wifiCipher);
        } catch (Exception e) {
        }
        return wifiSecurityType;
    }

    /***
     * 查询AP商户信息
     */
    public static JSONArray queryApData(JSONObject param) {
        JSONArray result = null;
        try {
            if (param != null) {
                // Removing FastQuery makes this a normal query even when the caller reuses an
                // object earlier passed to fastQueryApData. The removal edits the caller's own
                // JSONObject.
                param.remove("FastQuery");
            }
            // A null param skips the key edit and is forwarded as null.
            result = queryApDataInternal(param);
        } catch (Exception e) {
        }
        return result;
    }

    public static JSONArray fastQueryApData(JSONObject param) {
        JSONArray result = null;
        try {
            if (param != null) {
                // The flag is written into the caller's object and stays set after return. With a
                // null param no flag is added, so the call then behaves like queryApData(null).
                param.put("FastQuery", true);
            }
            result = queryApDataInternal(param);
        } catch (Exception e) {
        }
        return result;
    }

    private static JSONArray queryApDataInternal(JSONObject param){
        JSONArray result = null;
        try {
            // Errors from the core are swallowed here and surface as a null result. The outer try
            // blocks in queryApData and fastQueryApData therefore only guard the FastQuery edit.
            result = SdkCoreImpl.getInstance().query(param);
        } catch (Exception e) {
        }
        return result;
    }
}
