/*
 * Orders map entries whose values are JSONObjects by signal level, highest first, and breaks ties
 * by timestamp, largest first.
 */
package com.lorleza.wlan.sdk.core;

import java.util.Comparator;
import java.util.Map;

import org.json.JSONObject;

import com.lorleza.wlan.sdk.settings.Constants;

/**
 * Compare the scan result by signal level and timestamp.
 *
 */
final class ScanResultComparator implements Comparator {
	private static int compareEntries(Map.Entry entry1, Map.Entry entry2) {
		int result = 0;
		try {
            int level1 = ((JSONObject) entry1.getValue()).optInt(Constants.SIGNAL_LEVEL);
            int level2 = ((JSONObject) entry2.getValue()).optInt(Constants.SIGNAL_LEVEL);
			if (level1 != level2) {
				// Subtracting in this order sorts descending: levels -40 and -70 give -70 - (-40)
				// = -30, so the -40 entry comes first.
				result = level2 - level1;
			} else {
                int time1 = ((JSONObject) entry1.getValue()).optInt(Constants.TIMESTAMP);
                int time2 = ((JSONObject) entry2.getValue()).optInt(Constants.TIMESTAMP);
				
				// The descending sort.
				result = time2 - time1;
			}
		} catch (Throwable e) {
		}
		
		// Any failure, such as a value that is not a JSONObject, leaves 0, so the two entries
		// count as equal.
		return result;
	}
	
	@Override
	public final int compare(Object left, Object right) {
		return compareEntries((Map.Entry) left, (Map.Entry) right);
	}
}
