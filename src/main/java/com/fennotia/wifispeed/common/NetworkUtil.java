/*
 * Two formatters for the same speed, one for the number and one for its unit, which pick the unit
 * with the same 1024 test.
 */
package com.fennotia.wifispeed.common;

import java.util.Locale;

/**
 * Speeds are given in KB/s: below 1024 they show as whole KB/s, from 1024 as MB/s with one
 * decimal. The number and the unit are set into separate views.
 */
public class NetworkUtil {

    public static String formatNetSpeed(float speed) {
        // Negative speeds show as 0. For example, 512.7 shows as 512, and 1536 shows as 1.5 with
        // the unit MB/s.
        if (speed < 1024) {
            return String.valueOf((int) Math.max(speed, 0));
        }
        return String.format(Locale.US, "%.1f", speed / 1024);
    }

    public static String formatNetSpeedUnit(float speed) {
        return speed < 1024 ? "KB/s" : "MB/s";
    }
}
