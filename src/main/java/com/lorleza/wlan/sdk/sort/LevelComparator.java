/*
 * Orders Wi-Fi entries by mWiFiLevel in descending order, so a stronger signal sorts ahead of a
 * weaker one.
 */
package com.lorleza.wlan.sdk.sort;

import com.lorleza.wlan.sdk.api.LorleZaCloudWifiInfo;

import java.util.Comparator;

/**
 * 
 * 比较信号强度
 */
final class LevelComparator implements Comparator<LorleZaCloudWifiInfo> {
    
    /**
     * Returns -1, 0 or 1 rather than a difference; for levels 5 and 3 the result is -1, which
     * places the level-5 entry first.
     */
    private static int compareLevel(LorleZaCloudWifiInfo o1, LorleZaCloudWifiInfo o2){
        if (o1.mWiFiLevel > o2.mWiFiLevel) {
            return -1;
        } else {
            if (o1.mWiFiLevel == o2.mWiFiLevel) {
                return 0;
            }
            return 1;
        }
    }

    @Override
    public final int compare(LorleZaCloudWifiInfo o1, LorleZaCloudWifiInfo o2) {
        return compareLevel(o1, o2);
    }
}
