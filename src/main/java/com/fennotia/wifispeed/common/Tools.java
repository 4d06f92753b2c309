/*
 * A bounded random int drawn from one shared Random, and the foreground app's package, found
 * through UsageStatsManager or, on older systems, through ActivityManager.
 */
package com.fennotia.wifispeed.common;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import java.util.List;
import java.util.Random;

public class Tools {

    private static final Random RANDOM = new Random();

    /** A random int from min to max, both included (min may be negative). */
    public static int getRandom(int min, int max) {
        // nextInt takes the count of values. For example, min 3 and max 5 give 3 + nextInt(3),
        // which is one of 3, 4 or 5. A max below min makes the count non-positive, and nextInt
        // then throws.
        return min + RANDOM.nextInt(max - min + 1);
    }

    /**
     * Package of the app in the foreground, or null when it cannot be told. From Android 5.1 it is
     * the app used last in the past minute (needs usage access), before that the top task.
     */
    public static String getCurPackageName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            // Looks back 60 s. Without usage access the list comes back empty, and null is
            // returned.
            List<UsageStats> stats = usm == null ? null : usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 60 * 1000, now);
            UsageStats last = null;
            if (stats != null) {
                for (UsageStats s : stats) {
                    // Keeps the entry with the latest last-used time; on a tie, the first one seen
                    // stays.
                    if (last == null || s.getLastTimeUsed() > last.getLastTimeUsed()) {
                        last = s;
                    }
                }
            }
            return last == null ? null : last.getPackageName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for only one task, the top one.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return tasks == null || tasks.isEmpty() ? null : tasks.get(0).topActivity.getPackageName();
    }
}
