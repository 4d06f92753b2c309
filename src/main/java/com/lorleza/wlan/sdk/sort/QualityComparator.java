/*
 * Orders Wi-Fi entries by mQuality from highest to lowest, and only when qualities are equal falls
 * back to mWiFiLevel from highest to lowest.
 */
package com.lorleza.wlan.sdk.sort;

import com.lorleza.wlan.sdk.api.LorleZaCloudWifiInfo;

import java.util.Comparator;

/**
 * 
 * 比较信号质量
 */
final class QualityComparator implements Comparator<LorleZaCloudWifiInfo> {
    
    /**
     * A sort reads only the sign of the result, so the values 2 and -2 rank the same as 1 and -1.
     */
    private static int compareQuality(LorleZaCloudWifiInfo o1, LorleZaCloudWifiInfo o2) {
        int delta = o1.mQuality - o2.mQuality;
        if (0 == delta) {
            // 质量相同的话, 再比较信号强度
            if (o1.mWiFiLevel > o2.mWiFiLevel) {
                return -2;
            } else {
                if (o1.mWiFiLevel == o2.mWiFiLevel) {
                    return 0;
                }
                return 1;
            }
        } else {
            // A negative delta means o2 has higher quality, so o1 goes after it; qualities 40 and
            // 70 give a delta of -30 and a result of 2.
            if (delta < 0) {
                return 2;
            } else {
                return -1;
            }
        }
    }

    @Override
    public final int compare(LorleZaCloudWifiInfo o1,
                             LorleZaCloudWifiInfo o2) {
        return compareQuality(o1, o2);
    }
}
