/*
 * Declares one string constant per server option; the class only holds names, and its private
 * constructor keeps it from being instantiated.
 */
package com.lorleza.wlan.sdk.settings;

/**
 * Names of the server's options (negotiate reply, OPTIONS) that SdkConfig takes, matched without regard to case;
 * SdkConfig also keeps each value in LocalStore under the same name.
 */
public final class ConfigKeys {

    /**
     * Private so the class is used only through its static names.
     */
    private ConfigKeys() {
    }

    /**
     * These are compile-time constants, so Java copies their values into every class that uses
     * them, and changing a value means rebuilding each user. Because a value is kept in LocalStore
     * under the same name, renaming a key also stops it from finding what was stored under the old
     * name.
     */
    public static final String ALWAYS_ENABLE_CMANAGER_KEY = "alwaysEnableCManager";
    /**
     * The server's options are matched without regard to case, so no two names here may differ
     * only in letter case; for example, adding "ApConnectTimeout" beside apConnectTimeout would
     * make one option answer to both.
     */
    public static final String AP_CONNECT_TIMEOUT_KEY = "apConnectTimeout";
    public static final String CONNECTION_DEBUG_MODE_KEY = "connectionDebugMode";
    public static final String CONNECTION_TIMEOUT_KEY = "connectionTimeout";
    public static final String DATA_MONITOR_INTERVAL_KEY = "dataMonitorInterval";
    public static final String DEFAULT_BAD_RSSI_KEY = "defaultBadRssi";
    public static final String DEFAULT_INFO_ACCEPT_NUM_KEY = "defaultInfoAcceptNum";
    public static final String DEFAULT_MARGINAL_RSSI_KEY = "defaultMarginalRssi";
    public static final String DEFAULT_WEAK_RSSI_KEY = "defaultWeakRssi";
    public static final String DISABLE_DEFAULT_WALLED_GARDEN_SCAN_LIST_KEY = "disableDefaultWalledGardenScanList";
    public static final String DISABLE_SLOW_SCAN_KEY = "disableSlowScan";
    public static final String DO_POLICY_KEY = "doPolicy";
    public static final String ERROR_BREAK_KEY = "errorBreak";
    public static final String HACK_MODE_KEY = "hackMode";
    public static final String HARD_TTL_KEY = "hardTtl";
    public static final String HTTP_DEBUG_HISTORY_MODE_KEY = "httpDebugHistoryMode";
    public static final String MAX_AUTH_KEY = "maxAuth";
    public static final String MAX_LEASE_MONITORS_PER_SESSION_KEY = "maxLeaseMonitorsPerSession";
    public static final String MAX_RETRIES_KEY = "maxRetries";
    public static final String MIN_ARP_RETRIES_KEY = "minArpRetries";
    public static final String MIN_CONNECT_TIME_KEY = "minConnectTime";
    public static final String MIN_HIT_COUNT_KEY = "minHitCount";
    public static final String MIN_KEEP_ALIVE_KEY = "minKeepAlive";
    public static final String MIN_SESSION_DURATION_KEY = "minSessionDuration";
    public static final String ONLINE_SESSION_DURATION_KEY = "onlineSessionDuration";
    public static final String PACKET_LOGGING_MODE_KEY = "packetLoggingMode";
    public static final String PORTAL_CHECK_TIMER_KEY = "portalCheckTimer";
    public static final String PROTECT_PARAM_KEY = "protectParam";
    public static final String REFRESH_INTERVAL_KEY = "refreshInterval";
    public static final String RESERVED_OPTION_KEY = "reservedOption";
    public static final String RETRY_BASE_KEY = "retryBase";
    public static final String RT_SCAN_UPDATE_KEY = "rtScanUpdate";
    public static final String SCAN_DEBUG_MODE_KEY = "scanDebugMode";
    public static final String SESSION_INTERVAL_KEY = "sessionInterval";
    public static final String SNIFFER_INTERVAL_KEY = "snifferInterval";
    /**
     * A new option needs a name here that differs from every other one without regard to case, and
     * it then serves both as the server option name and as the local store key.
     */
    public static final String STATIC_KEEP_ALIVE_KEY = "staticKeepAlive";
}
