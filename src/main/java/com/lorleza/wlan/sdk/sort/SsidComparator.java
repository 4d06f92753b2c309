/*
 * Orders Wi-Fi entries by mSsid, passing each pair of strings to the owning SsidWifiSorter so that
 * its collator decides the order.
 */
package com.lorleza.wlan.sdk.sort;

import com.lorleza.wlan.sdk.api.LorleZaCloudWifiInfo;

import java.util.Comparator;

/**
 * 
 * 比较SSID。
 */
final class SsidComparator implements Comparator<LorleZaCloudWifiInfo> {
    
    /**
     * Every comparison goes through this reference, so the comparator needs a non-null owner.
     */
    private SsidWifiSorter owner;
    
    SsidComparator(SsidWifiSorter aSsidWifiSorter) {
        owner = aSsidWifiSorter;
    }
    
    private int compareSsid(LorleZaCloudWifiInfo o1, LorleZaCloudWifiInfo o2) {
        return owner.compareStrings(o1.mSsid, o2.mSsid);
    }

    @Override
    public final int compare(LorleZaCloudWifiInfo o1, LorleZaCloudWifiInfo o2) {
        return compareSsid(o1,o2);
    }
}
