/*
 * formatTrafficWithUnit divides by 1024 until the value is below 1024 or the unit is GB, then
 * rounds to one decimal. FormatTraffic turns the result into text and shows plain bytes as a whole
 * number.
 */
package com.fennotia.wifispeed.common;

import com.fennotia.wifispeed.entity.FlowsTotalEntity;

import java.util.Locale;

/**
 * Byte counts in B, KB, MB or GB (steps of 1024), one decimal. A negative count
 * (TrafficStats.UNSUPPORTED) shows as 0.
 */
public class TrafficUtil {

    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    public static String FormatTraffic(long bytes) {
        FlowsTotalEntity entity = formatTrafficWithUnit(bytes);
        if ("B".equals(entity.getFlowsUnit())) {
            return (long) entity.getFlows() + entity.getFlowsUnit();
        }
        return String.format(Locale.US, "%.1f", entity.getFlows()) + entity.getFlowsUnit();
    }

    public static FlowsTotalEntity formatTrafficWithUnit(long bytes) {
        double value = Math.max(bytes, 0);
        int unit = 0;
        // Stops at GB, so 2048 GB shows as 2048.0GB. For example, 1536 gives 1.5 KB, and 1,572,864
        // gives 1.5 MB.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        FlowsTotalEntity entity = new FlowsTotalEntity();
        entity.setFlows(Math.round(value * 10) / 10.0);
        entity.setFlowsUnit(UNITS[unit]);
        return entity;
    }
}
