package com.lorleza.wlan.sdk.sort;

import com.lorleza.wlan.sdk.api.LorleZaCloudWifiInfo;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 
 * Category each wifi by WiFi quality, highest first; equal quality is ordered by signal level.
 */
public final class QualityWifiSorter implements WifiSorter {
    
    /**
     * @see WifiSorter
     */
    @Override
    public final void sort(ArrayList<LorleZaCloudWifiInfo> cloudWifiList) {
        // Sorts in place by highest mQuality, then strongest mWiFiLevel. Full ties keep their
        // input order.
        Collections.sort(cloudWifiList, new QualityComparator());
    }
}
