/*
 * Sorts the list in place by SSID with a Collator for the China locale, which orders strings by
 * locale rules rather than by raw char values.
 */
package com.lorleza.wlan.sdk.sort;

import com.lorleza.wlan.sdk.api.LorleZaCloudWifiInfo;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * 
 * Category each wifi by SSID, using a Chinese collator.
 */
public final class SsidWifiSorter implements WifiSorter {
    
    /**
     * Created once per sorter and reused for every SSID comparison.
     */
    Collator collator = Collator.getInstance(Locale.CHINA);
    
    int compareStrings(String s1, String s2) {
        return collator.compare(s1, s2);
    }
    
    @Override
    public final void sort(ArrayList<LorleZaCloudWifiInfo> cloudWifiList) {
        // A new comparator is built on each call, and it reads this sorter's collator through
        // compareStrings.
        Collections.sort(cloudWifiList, new SsidComparator(this));
    }
}
