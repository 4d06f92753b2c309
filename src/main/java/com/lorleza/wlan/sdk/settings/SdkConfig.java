/*
 * Holds the SDK's tunable settings as static fields whose initializers supply the defaults, so
 * every reader shares one process-wide copy and no instance is ever created. loadSettings replaces
 * a subset of those defaults with values kept in LocalStore, passing each field's current value as
 * the fallback for its key. setIntOption and setBooleanOption change one field by key name and
 * write the same value to LocalStore, so the value carries into a later load for keys that
 * loadSettings also reads. Fields computed from other fields are derived once at class
 * initialization and are not recomputed when their sources change.
 */
package com.lorleza.wlan.sdk.settings;

import com.lorleza.wlan.sdk.storage.LocalStore;

public final class SdkConfig {
   private static int maxAccessPoints = 1048576;
   private static int maxConnectionTime = 65535;
   private static int maxConnectionAttemptsPerSession = 15;
   private static int minBackgroundScans = 3;
   private static int maxPayloadSize = 31;
   private static int minVisibleRate = 1;
   private static String sdkVersion = "1.26.4";
   private static String sdkPlatform = "android";
   private static boolean watchDogTimer = true;
   private static boolean debugMode;
   private static boolean modeControl;
   private static boolean packetSniffer;
   private static boolean forceConnect = true;
   public static boolean autoLogin = true;
   private static boolean aggressive;
   /**
    * sessionInterval, snifferInterval and onlineSessionDuration are both restored by loadSettings
    * and settable through setIntOption. scanCycle, watchdogInterval, onlineRefreshTimer and
    * slowScanRate are neither, so they keep these initial values unless another class assigns the
    * public field.
    */
   public static int sessionInterval = 900000;
   public static int scanCycle = 900000;
   public static int watchdogInterval = 300000;
   public static int snifferInterval = 86400000;
   public static int onlineSessionDuration = 259200000;
   public static int onlineRefreshTimer = 840000;
   public static int slowScanRate = 3;
   /**
    * minHitCount is both restored and settable. Like every int setting here it has no range check,
    * so a zero or negative stored value is taken as is.
    */
   public static int minHitCount = 120000;
   private static int refreshInterval = 900000;
   /**
    * dataMonitorInterval can be set and persisted through setIntOption, but loadSettings does not
    * read its key. A freshly loaded class therefore starts from this default even when a stored
    * value exists.
    */
   public static int dataMonitorInterval = 40000;
   public static int connectionTimeout = 30000;
   public static int defaultLimit = 20000;
   public static int hardTtl = 60000;
   public static int minKeepAlive = 60000;
   /**
    * maxAuth is computed once during class initialization from minKeepAlive: 60000 * 2 = 120000.
    * Changing minKeepAlive later through loadSettings or setIntOption does not update maxAuth,
    * which has its own stored key and setter branch. The read sees 60000 only because minKeepAlive
    * is declared above; a qualified forward reference would still compile but would read 0.
    */
   public static int maxAuth = SdkConfig.minKeepAlive * 2;
   private static int minConnectTime = 120000;
   /**
    * portalCheckTimer follows the same pattern: it starts as 120000 * 2 = 240000, is not
    * recomputed when minConnectTime changes, and is loaded and set under its own key.
    */
   private static int portalCheckTimer = SdkConfig.minConnectTime * 2;
   public static int APConnectTimeout = 7000;
   private static int minSessionDuration = 120000;
   public static int portalPollTimer = 180000;
   public static int defaultInfoAcceptNum = 20;
   /**
    * The three RSSI defaults step down from weak -60 to marginal -70 to bad -95. Each can be
    * loaded or set on its own, and nothing here keeps that order when they change.
    */
   public static int defaultWeakRssi = -60;
   public static int defaultMarginalRssi = -70;
   public static int defaultBadRssi = -95;
   public static int minArpRetries = 30;
   public static int retryBase = 0;
   public static int maxLeaseMonitorsPerSession = 16;
   public static int maxGatewayHosts = 10;
   public static int DEFAULT_SSID_MAXLEN = 16;
   public static int CN_SSID_MAXLEN = 20;
   public static int EN_SSID_MAXLEN = 27;
   public static int MAX_CHANNEL_NO = 29;
   public static int PORTAL_RETRY_TIMER = 5000;
   public static int PORTAL_PROBE_TIMER = 10000;
   /**
    * MAX_RETRIES is a mutable public field that setIntOption changes and persists. loadSettings
    * does not read it back.
    */
   public static int MAX_RETRIES = 5;
   public static boolean disableDefaultWalledGardenScanList = false;
   /**
    * disableSlowScan and alwaysEnableCManager can be set and stored by setBooleanOption but are
    * not read by loadSettings.
    */
   public static boolean disableSlowScan = true;
   /**
    * hackMode and packetLoggingMode are read by loadSettings but have no branch in
    * setBooleanOption, so they change only through a stored value or direct assignment.
    */
   public static boolean hackMode = true;
   private static boolean connectionDebugMode = true;
   public static boolean scanDebugMode = true;
   public static boolean packetLoggingMode = false;
   public static boolean lazyMode = true;
   public static boolean httpDebugHistoryMode = false;
   public static boolean alwaysEnableCManager = false;
   public static boolean staticKeepAlive = true;
   public static boolean rtScanUpdate = true;
   public static boolean errorBreak = true;
   public static boolean dopolicy = false;
   public static boolean protectParam = true;
   // Intervals (ms), limits and switches of the SDK's periodic tasks
   public static int heartbeatIntervalMs = 60000;
   public static int limitCheckIntervalMs = 60000;
   public static int blockCheckDelayMs = 30000;
   public static int sessionFileMaxAgeMs = 900000;
   public static int wifiMonitorIntervalMs = 300000;
   public static int authTimeoutMs = 10000;
   public static int reportIntervalMs = 60000;
   /**
    * doubleReportIntervalMs is fixed at 60000 * 2 = 120000 when the class initializes, and
    * assigning reportIntervalMs afterwards leaves it unchanged. No field in this group is touched
    * by loadSettings or by either setter.
    */
   public static int doubleReportIntervalMs = reportIntervalMs * 2;
   public static int requestTimeoutMs = 30000;
   /**
    * 86400000 ms is exactly 24 hours. An int holds at most 2147483647, about 24.8 days, so these
    * fields cannot store a longer interval.
    */
   public static int dayIntervalMs = 86400000;
   public static int maxRetryLimit = 20;
   public static int channelCount = 3;
   /**
    * minRssiThreshold repeats the -70 of defaultMarginalRssi but is a separate field, so loading
    * or setting the marginal value leaves it unchanged.
    */
   public static int minRssiThreshold = -70;
   public static boolean notifyEnabled = false;
   public static boolean sslEnabled = false;
   public static boolean commerceEnabled = true;
   public static boolean statsEnabled = true;

    // Values persisted in LocalStore override the defaults above.
    public static void loadSettings() {
        // The LocalStore instance is fetched once and reused for every read. Each getter receives
        // the field's present value as the fallback, so a key with no stored value keeps whatever
        // the field already holds, whether that is the initializer's default or a value set
        // earlier in memory.
        LocalStore localStore = LocalStore.getInstance();
        scanDebugMode = localStore.getBoolean(ConfigKeys.SCAN_DEBUG_MODE_KEY, scanDebugMode);
        hackMode = localStore.getBoolean(ConfigKeys.HACK_MODE_KEY, hackMode);
        disableDefaultWalledGardenScanList = localStore.getBoolean(ConfigKeys.DISABLE_DEFAULT_WALLED_GARDEN_SCAN_LIST_KEY, disableDefaultWalledGardenScanList);
        connectionDebugMode = localStore.getBoolean(ConfigKeys.CONNECTION_DEBUG_MODE_KEY, connectionDebugMode);
        packetLoggingMode = localStore.getBoolean(ConfigKeys.PACKET_LOGGING_MODE_KEY, packetLoggingMode);
        staticKeepAlive = localStore.getBoolean(ConfigKeys.STATIC_KEEP_ALIVE_KEY, staticKeepAlive);
        dopolicy = localStore.getBoolean(ConfigKeys.DO_POLICY_KEY, dopolicy);
        httpDebugHistoryMode = localStore.getBoolean(ConfigKeys.HTTP_DEBUG_HISTORY_MODE_KEY, httpDebugHistoryMode);
        rtScanUpdate = localStore.getBoolean(ConfigKeys.RT_SCAN_UPDATE_KEY, rtScanUpdate);
        errorBreak = localStore.getBoolean(ConfigKeys.ERROR_BREAK_KEY, errorBreak);
        protectParam = localStore.getBoolean(ConfigKeys.PROTECT_PARAM_KEY, protectParam);
        // No int here is derived from another during loading: maxAuth and portalCheckTimer come
        // from their own keys, not from minKeepAlive or minConnectTime. For that reason the order
        // of these reads does not affect the result.
        minHitCount = localStore.getInt(ConfigKeys.MIN_HIT_COUNT_KEY, minHitCount);
        refreshInterval = localStore.getInt(ConfigKeys.REFRESH_INTERVAL_KEY, refreshInterval);
        connectionTimeout = localStore.getInt(ConfigKeys.CONNECTION_TIMEOUT_KEY, connectionTimeout);
        hardTtl = localStore.getInt(ConfigKeys.HARD_TTL_KEY, hardTtl);
        minKeepAlive = localStore.getInt(ConfigKeys.MIN_KEEP_ALIVE_KEY, minKeepAlive);
        maxAuth = localStore.getInt(ConfigKeys.MAX_AUTH_KEY, maxAuth);
        minConnectTime = localStore.getInt(ConfigKeys.MIN_CONNECT_TIME_KEY, minConnectTime);
        portalCheckTimer = localStore.getInt(ConfigKeys.PORTAL_CHECK_TIMER_KEY, portalCheckTimer);
        APConnectTimeout = localStore.getInt(ConfigKeys.AP_CONNECT_TIMEOUT_KEY, APConnectTimeout);
        minSessionDuration = localStore.getInt(ConfigKeys.MIN_SESSION_DURATION_KEY, minSessionDuration);
        defaultInfoAcceptNum = localStore.getInt(ConfigKeys.DEFAULT_INFO_ACCEPT_NUM_KEY, defaultInfoAcceptNum);
        defaultMarginalRssi = localStore.getInt(ConfigKeys.DEFAULT_MARGINAL_RSSI_KEY, defaultMarginalRssi);
        defaultBadRssi = localStore.getInt(ConfigKeys.DEFAULT_BAD_RSSI_KEY, defaultBadRssi);
        defaultWeakRssi = localStore.getInt(ConfigKeys.DEFAULT_WEAK_RSSI_KEY, defaultWeakRssi);
        sessionInterval = localStore.getInt(ConfigKeys.SESSION_INTERVAL_KEY, sessionInterval);
        snifferInterval = localStore.getInt(ConfigKeys.SNIFFER_INTERVAL_KEY, snifferInterval);
        onlineSessionDuration = localStore.getInt(ConfigKeys.ONLINE_SESSION_DURATION_KEY, onlineSessionDuration);
        maxLeaseMonitorsPerSession = localStore.getInt(ConfigKeys.MAX_LEASE_MONITORS_PER_SESSION_KEY, maxLeaseMonitorsPerSession);
        retryBase = localStore.getInt(ConfigKeys.RETRY_BASE_KEY, retryBase);
        minArpRetries = localStore.getInt(ConfigKeys.MIN_ARP_RETRIES_KEY, minArpRetries);
    }
	
    /**
     * Compares key against each known name with equalsIgnoreCase in turn and acts only on the
     * first match. It assigns the field first, then writes the value to LocalStore under the key
     * constant rather than the caller's spelling. An unmatched key falls through with no change
     * and no error, and a null key throws NullPointerException at the first comparison. Values are
     * stored unchecked, so callers must keep intervals positive and RSSI values sensible.
     */
    public static void setIntOption(String key, int value) {
    	if (key.equalsIgnoreCase(ConfigKeys.MIN_HIT_COUNT_KEY)) {
    		minHitCount = value;
            LocalStore.getInstance().putInt(ConfigKeys.MIN_HIT_COUNT_KEY, value);
        } else if (key.equalsIgnoreCase(ConfigKeys.REFRESH_INTERVAL_KEY)) {
    		refreshInterval = value;
            LocalStore.getInstance().putInt(ConfigKeys.REFRESH_INTERVAL_KEY, value);
        } else if (key.equalsIgnoreCase(ConfigKeys.DATA_MONITOR_INTERVAL_KEY)) {
        	dataMonitorInterval = value;
            LocalStore.getInstance().putInt(ConfigKeys.DATA_MONITOR_INTERVAL_KEY, value);
        } else if (key.equalsIgnoreCase(ConfigKeys.CONNECTION_TIMEOUT_KEY)) {
        	connectionTimeout = value;
            LocalStore.getInstance().putInt(ConfigKeys.CONNECTION_TIMEOUT_KEY, value);
        } else if (key.equalsIgnoreCase(ConfigKeys.HARD_TTL_KEY)) {
        	hardTtl = value;
            LocalStore.getInstance().putInt(ConfigKeys.HARD_TTL_KEY, value);
        } else if (key.equalsIgnoreCase(ConfigKeys.MIN_KEEP_ALIVE_KEY)) {
        	minKeepAlive = value;
            LocalStore.getInstance().putInt(ConfigKeys.MIN_KEEP_ALIVE_KEY, value);
        } else if (key.equalsIgnoreCase(ConfigKeys.MAX_AUTH_KEY)) {
        	maxAuth = value;
            LocalStore.getInstance().putInt(ConfigKeys.MAX_AUTH_KEY, value);
        } else if (key.equalsIgnoreCase(ConfigKeys.MIN_CONNECT_TIME_KEY)) {
        	minConnectTime = value;
            LocalStore.getInstance().putInt(ConfigKeys.MIN_CONNECT_TIME_KEY, value);
        } else if (key.equalsIgnoreCase(ConfigKeys.PORTAL_CHECK_TIMER_KEY)) {
        	portalCheckTimer = value;
            LocalStore.getInstance().putInt(ConfigKeys.PORTAL_CHECK_TIMER_KEY, value);
        } else if (key.equalsIgnoreCase(ConfigKeys.AP_CONNECT_TIMEOUT_KEY)) {
        	APConnectTimeout = value;
            LocalStore.getInstance().putInt(ConfigKeys.AP_CONNECT_TIMEOUT_KEY, value);
        } else if (key.equalsIgnoreCase(ConfigKeys.MIN_SESSION_DURATION_KEY)) {
        	minSessionDuration = value;
            LocalStore.getInstance().putInt(ConfigKeys.MIN_SESSION_DURATION_KEY, value);
        } else if (key.equalsIgnoreCase(ConfigKeys.DEFAULT_INFO_ACCEPT_NUM_KEY)) {
        	defaultInfoAcceptNum = value;
            LocalStore.getInstance().putInt(ConfigKeys.DEFAULT_INFO_ACCEPT_NUM_KEY, value);
        } else if (key.equalsIgnoreCase(ConfigKeys.DEFAULT_MARGINAL_RSSI_KEY)) {
        	defaultMarginalRssi = value;
            LocalStore.getInstance().putInt(ConfigKeys.DEFAULT_MARGINAL_RSSI_KEY, value);
        } else if (key.equalsIgnoreCase(ConfigKeys.MAX_RETRIES_KEY)) {
        	MAX_RETRIES = value;
            LocalStore.getInstance().putInt(ConfigKeys.MAX_RETRIES_KEY, value);
        } else if (key.equalsIgnoreCase(ConfigKeys.DEFAULT_BAD_RSSI_KEY)) {
        	defaultBadRssi = value;
            LocalStore.getInstance().putInt(ConfigKeys.DEFAULT_BAD_RSSI_KEY, value);
        } else if (key.equalsIgnoreCase(ConfigKeys.DEFAULT_WEAK_RSSI_KEY)) {
        	defaultWeakRssi = value;
            LocalStore.getInstance().putInt(ConfigKeys.DEFAULT_WEAK_RSSI_KEY, value);
        } else if (key.equalsIgnoreCase(ConfigKeys.SESSION_INTERVAL_KEY)) {
        	sessionInterval = value;
            LocalStore.getInstance().putInt(ConfigKeys.SESSION_INTERVAL_KEY, value);
        } else if (key.equalsIgnoreCase(ConfigKeys.SNIFFER_INTERVAL_KEY)) {
        	snifferInterval = value;
            LocalStore.getInstance().putInt(ConfigKeys.SNIFFER_INTERVAL_KEY, value);
        } else if (key.equalsIgnoreCase(ConfigKeys.ONLINE_SESSION_DURATION_KEY)) {
        	onlineSessionDuration = value;
            LocalStore.getInstance().putInt(ConfigKeys.ONLINE_SESSION_DURATION_KEY, value);
        } else if (key.equalsIgnoreCase(ConfigKeys.MAX_LEASE_MONITORS_PER_SESSION_KEY)) {
        	maxLeaseMonitorsPerSession = value;
            LocalStore.getInstance().putInt(ConfigKeys.MAX_LEASE_MONITORS_PER_SESSION_KEY, value);
        } else if (key.equalsIgnoreCase(ConfigKeys.RETRY_BASE_KEY)) {
        	retryBase = value;
            LocalStore.getInstance().putInt(ConfigKeys.RETRY_BASE_KEY, value);
        } else if (key.equalsIgnoreCase(ConfigKeys.MIN_ARP_RETRIES_KEY)) {
        	minArpRetries = value;
            LocalStore.getInstance().putInt(ConfigKeys.MIN_ARP_RETRIES_KEY, value);
        }
    }

    /**
     * Uses the same dispatch as setIntOption for booleans: a case-insensitive match, then a field
     * update, then putBoolean under the constant. Unmatched keys are ignored, and a null key
     * throws NullPointerException.
     */
    public static void setBooleanOption(String key, boolean value) {
        if (key.equalsIgnoreCase(ConfigKeys.SCAN_DEBUG_MODE_KEY)) {
        	scanDebugMode = value;
            LocalStore.getInstance().putBoolean(ConfigKeys.SCAN_DEBUG_MODE_KEY, value);
        } else if (key.equalsIgnoreCase(ConfigKeys.DISABLE_DEFAULT_WALLED_GARDEN_SCAN_LIST_KEY)) {
        	disableDefaultWalledGardenScanList = value;
            LocalStore.getInstance().putBoolean(ConfigKeys.DISABLE_DEFAULT_WALLED_GARDEN_SCAN_LIST_KEY, value);
        } else if (key.equalsIgnoreCase(ConfigKeys.CONNECTION_DEBUG_MODE_KEY)) {
        	connectionDebugMode = value;
            LocalStore.getInstance().putBoolean(ConfigKeys.CONNECTION_DEBUG_MODE_KEY, value);
        } else if (key.equalsIgnoreCase(ConfigKeys.DISABLE_SLOW_SCAN_KEY)) {
        	disableSlowScan = value;
            LocalStore.getInstance().putBoolean(ConfigKeys.DISABLE_SLOW_SCAN_KEY, value);
        } else if (key.equalsIgnoreCase(ConfigKeys.HTTP_DEBUG_HISTORY_MODE_KEY)) {
        	httpDebugHistoryMode = value;
            LocalStore.getInstance().putBoolean(ConfigKeys.HTTP_DEBUG_HISTORY_MODE_KEY, value);
        } else if (key.equalsIgnoreCase(ConfigKeys.ALWAYS_ENABLE_CMANAGER_KEY)) {
        	alwaysEnableCManager = value;
            LocalStore.getInstance().putBoolean(ConfigKeys.ALWAYS_ENABLE_CMANAGER_KEY, value);
        } else if (key.equalsIgnoreCase(ConfigKeys.STATIC_KEEP_ALIVE_KEY)) {
        	staticKeepAlive = value;
            LocalStore.getInstance().putBoolean(ConfigKeys.STATIC_KEEP_ALIVE_KEY, value);
        } else if (key.equalsIgnoreCase(ConfigKeys.DO_POLICY_KEY)) {
        	dopolicy = value;
            LocalStore.getInstance().putBoolean(ConfigKeys.DO_POLICY_KEY, value);
        } else if (key.equalsIgnoreCase(ConfigKeys.RT_SCAN_UPDATE_KEY)) {
        	rtScanUpdate = value;
            LocalStore.getInstance().putBoolean(ConfigKeys.RT_SCAN_UPDATE_KEY, value);
        } else if (key.equalsIgnoreCase(ConfigKeys.ERROR_BREAK_KEY)) {
        	errorBreak = value;
            LocalStore.getInstance().putBoolean(ConfigKeys.ERROR_BREAK_KEY, value);
        } else if (!key.equalsIgnoreCase(ConfigKeys.RESERVED_OPTION_KEY) && key.equalsIgnoreCase(ConfigKeys.PROTECT_PARAM_KEY)) {
        	protectParam = value;
            LocalStore.getInstance().putBoolean(ConfigKeys.PROTECT_PARAM_KEY, value);
        }
    }
}
