/*
 * Orders commerce result entries, whose values are JSONObjects, by their sort key with the highest
 * value first, so a sorted list starts with the preferred entry.
 */
package com.lorleza.wlan.sdk.core;

import java.util.Comparator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.lorleza.wlan.sdk.settings.Constants;

/**
 * Comparator between entries of commerce results map to see which is preferred.
 */
final class CommerceComparator implements Comparator {

    private static int compareEntries(Map.Entry entry1, Map.Entry entry2) {
        int sort = 0;
        try {
            // Subtracting entry1 from entry2 gives descending order. For example, sort values 3
            // and 7 yield 7 - 3 = 4, so the 7 entry goes first. A missing key returns 0, which
            // counts as equal.
            sort = ((JSONObject) entry2.getValue()).getInt(Constants.SORT_KEY)
                    - ((JSONObject) entry1.getValue()).getInt(Constants.SORT_KEY);
        } catch (JSONException ignored) {
        }
        return sort;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        return compareEntries((Map.Entry) o1, (Map.Entry) o2);
    }
}
