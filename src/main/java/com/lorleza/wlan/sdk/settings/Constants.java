/*
 * Gathers the SDK's shared string constants in one class that cannot be instantiated. Callers
 * send, compare and store these exact values, so each one must keep matching what the server and
 * the files already on the device use. Several names below are aliases that share a single value.
 */
package com.lorleza.wlan.sdk.settings;

/**
 * Names and values shared across the SDK: JSON keys of the server protocol (the server reads and
 * writes the same names), keys of the local store and of the session and cache records, HTTP
 * values and algorithm names.
 */
public final class Constants {

    /**
     * Private so the class serves only as a holder of constants.
     */
    private Constants() {
    }

    // Server protocol: request and reply members
    public static final String RETURN_CODE = "code";
    public static final String USERNAME_KEY = "username";
    public static final String SESSION_KEY = "session";
    public static final String APP_KEY = "appKey";
    public static final String APP_ID_KEY = "appId";
    public static final String LOCATION_KEY = "location";
    /** Reply member and local store key: the SDK server's base URL. */
    public static final String SERVER_URL_KEY = "serverUrl";
    public static final String TOKEN_KEY = "token";
    /** Reply member and local store key. */
    public static final String STORE_KEY = "store";
    public static final String OPTIONS = "options";
    public static final String BOOLEAN_OPTIONS = "booleanOptions";
    public static final String INT_OPTIONS = "intOptions";
    public static final String DATA_KEY = "data";
    public static final String AP_DATA_KEY = "apData";
    public static final String ACCOUNT_NAME_KEY = "accountName";
    public static final String LOGOUT_KEY = "logout";

    // Local store keys
    public static final String STATE_KEY = "dataState";
    public static final String DEVICE_CODE_KEY = "deviceCode";

    // Server paths (under the server URL)
    public static final String CHECK_PATH = "check";
    public static final String DETECT_PATH = "detect";
    public static final String PORTAL_CHECK_PATH = "portalcheck";
    public static final String AUTH_PATH = "auth";

    // Report files in the app's private files; distinct, and no other file starts with them
    public static final String LOGIN_FILE_PREFIX = "wlansdk_login_report";
    public static final String LOGOUT_FILE_PREFIX = "wlansdk_logout_report";
    public static final String GENERIC_FILE_PREFIX = "wlansdk_generic_report";
    public static final String GENERIC_ERROR_FILE_PREFIX = "wlansdk_generror_report";
    public static final String AP_ERROR_FILE_PREFIX = "wlansdk_aperror_report";

    // Report record members
    public static final String KEY_SSID = "ssid";
    public static final String KEY_AP_MAC = "apMac";
    public static final String KEY_BSSID = "bssid";
    public static final String KEY_RESULT = "result";
    public static final String KEY_MODEL = "model";
    public static final String KEY_OS_RELEASE = "osRelease";
    public static final String KEY_SDK_INT = "sdkInt";
    public static final String KEY_MANUFACTURER = "manufacturer";
    public static final String KEY_SUBSCRIBER_ID = "subscriberId";
    public static final String KEY_DEVICE_ID = "deviceId";

    // Sessions (SessionManager) and their file
    public static final String SESSION_FILE = "wlansdk_sessions";
    /**
     * Used as a name prefix, so sessions are told apart by the text after it.
     */
    public static final String SESSION_PREFIX = "wlansdk_portal_";
    public static final String ACCOUNT_KEY = "account";
    public static final String START_TIME_KEY = "startTime";
    public static final String START_TRAFFIC_KEY = "startTraffic";
    public static final String TIME_QUOTA_KEY = "timeQuota";
    public static final String TRAFFIC_QUOTA_KEY = "trafficQuota";
    public static final String MARKED_OFFLINE_KEY = "markedOffline";
    public static final String OFFLINE_TIME_KEY = "offlineTime";
    public static final String PERIOD_KEY = "period";
    public static final String INTERVAL_KEY = "interval";
    public static final String CONNECTED_FLAG = "connected";
    public static final String CONNECT_TIMES = "connectTimes";
    public static final String RETRY_TIMES = "retryTimes";

    // Status notices
    public static final String STATUS_KEY = "Status";
    public static final String SSID_LIST_KEY = "SsidList";
    /** Read back by the callback that turns an offline notice into its result. */
    public static final String REASON_KEY = "Info";

    // Scan records and the access point cache (ApCache); the server's AP data uses the FIELD_ names
    public static final String SIGNAL_LEVEL = "level";
    public static final String TIMESTAMP = "timestamp";
    public static final String SORT_KEY = "sort";
    public static final String CACHE_NAME = "wlansdk_cache";
    public static final String FIELD_ID = "id";
    public static final String FIELD_BSSID = "bssid";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_STATE = "state";
    public static final String FIELD_FLAG = "flag";
    public static final String FIELD_DATA = "data";
    public static final String FIELD_TIME = "time";

    // HTTP methods: one value under each name the callers use
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    public static final String GET_METHOD = METHOD_GET;
    public static final String POST_METHOD = METHOD_POST;
    public static final String HTTP_GET = METHOD_GET;
    public static final String HTTP_POST = METHOD_POST;
    public static final String GET = METHOD_GET;
    public static final String POST = METHOD_POST;
    public static final String REQUEST_METHOD = METHOD_POST;

    // User-Agent of the SDK's requests
    public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android) WLANSDK/1.26.4";
    public static final String DEFAULT_USER_AGENT = USER_AGENT;

    // Algorithm names and signing keys
    public static final String SIGNATURE_DIGEST_ALGORITHM = "SHA-1";
    public static final String HASH_ALGORITHM = "MD5";
    public static final String SIGN_DIGEST = "MD5";
    public static final String IWIFI_SIGN_DIGEST = "MD5";
    /** Keys of the partner portals' keyed signatures (Crypto.sign(text, key)). */
    public static final String SIGN_KEY = "wlansdk-portal-sign";
    public static final String ENCRYPT_KEY = "wlansdk-portal-rest";
}
