/*
 * Orders scan-result entries keyed by SSID for ScanResultsTask. The higher rank from
 * DeviceInfo.getRank comes first, and on equal ranks the stronger signal level comes first, so the
 * preferred network sorts to index 0.
 */
package com.lorleza.wlan.sdk.core;

import android.net.wifi.ScanResult;

import java.util.Comparator;
import java.util.Map;

/**
 * Comparator between entries of scanResults map to see which is preferred.
 */
final class RankComparator implements Comparator {

    /**
     * Kept only to reach task.receiver.device for the rank lookups.
     */
    private ScanResultsTask task;

    RankComparator(ScanResultsTask task) {
        this.task = task;
    }

    private int compareEntries(Map.Entry entry1, Map.Entry entry2) {
        int ranks1 = DeviceInfo.getRank(task.receiver.device, (String) entry1.getKey());
        int ranks2 = DeviceInfo.getRank(task.receiver.device, (String) entry2.getKey());
        // With ranks 2 and 5, the result is 5 - 2 = 3, so the rank-5 entry goes first. With equal
        // ranks and levels -70 and -50, the result is -50 - (-70) = 20, so the -50 dBm entry goes
        // first.
        return ranks1 != ranks2 ? ranks2 - ranks1
                : ((ScanResult) entry2.getValue()).level
                - ((ScanResult) entry1.getValue()).level;

    }

    @Override
    public final int compare(Object o1, Object o2) {
        Map.Entry<String, ScanResult> entry1 = (Map.Entry<String, ScanResult>) o1;
        Map.Entry<String, ScanResult> entry2 = (Map.Entry<String, ScanResult>) o2;
        return compareEntries(entry1, entry2);
    }
}
