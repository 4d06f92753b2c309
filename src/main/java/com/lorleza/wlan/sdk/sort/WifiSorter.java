package com.lorleza.wlan.sdk.sort;

import com.lorleza.wlan.sdk.api.LorleZaCloudWifiInfo;

import java.util.ArrayList;

/**
 * 
 * WiFi category sorter interface.
 */
public interface WifiSorter {
    /**
     * 
     * @param cloudWifiList list that is sorted in place
     */
    void sort(ArrayList<LorleZaCloudWifiInfo> cloudWifiList);
}
