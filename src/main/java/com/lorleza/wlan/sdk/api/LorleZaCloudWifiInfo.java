/*
 * A plain public-field record, one per access point. Every field starts as null, 0 or false until
 * the SDK fills it.
 */
package com.lorleza.wlan.sdk.api;

/**
 * One access point as the SDK query reports it.
 */
public class LorleZaCloudWifiInfo {
    /**
     * Network name of the access point; null until set.
     */
    public String mSsid = null;
    public String mBssid = null;
    /**
     * Quality score the server gives the access point; 0 when unknown.
     */
    public int mQuality = 0;
    /**
     * Carrier id of the network (0 for none).
     */
    public int mWiFiType = 0;
    /**
     * 0 for an open network, else the kind of encryption (see DeviceInfo.getSecurity).
     */
    public int mSecurityType = 0;
    /**
     * Signal level 0 to 4.
     */
    public int mWiFiLevel = 0;
    /**
     * True when the SDK can bring this network online.
     */
    public boolean mConnectable = false;
    /**
     * Stays null unless the SDK attaches merchant details.
     */
    public MerchantInfo mMerchantInfo = null;
}
