package com.lorleza.wlan.sdk.sort;

import com.lorleza.wlan.sdk.api.LorleZaCloudWifiInfo;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 
 * Category each wifi by WiFi signal. Strongest level first.
 */
public final class LevelWifiSorter implements WifiSorter {
    
    /**
     * @see WifiSorter
     */
    @Override
    public final void sort(ArrayList<LorleZaCloudWifiInfo> cloudWifiList) {
        // Sorts in place by descending mWiFiLevel. The sort is stable, so equal levels keep their
        // input order.
        Collections.sort(cloudWifiList, new LevelComparator());
    }
}
