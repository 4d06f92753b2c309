/*
 * Reads and writes app settings in the default SharedPreferences through static methods, where
 * each save/get pair uses the same key so that a value saved by one is what the other returns.
 * Every call looks the preferences up again from the passed Context, and the class holds no state
 * of its own. Saves use commit(), which writes to storage before returning. Getters fall back to a
 * default when a key was never saved: 0 for most values, 12 for the Xn value, 80 for the WiFi
 * percent and an empty string for a password.
 */
package com.fennotia.wifispeed.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencesManager {

    // 记录是否第一次打开
    public static void saveFirstOpenFlag(Context context, int first) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The key must match the one in getFirstOpenFlag; that getter returns 0 when nothing is
        // saved, so a stored 0 cannot be told apart from no value.
        sp.edit().putInt("INIT_FLAG", first).commit();
    }


    public static int getFirstOpenFlag(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt("INIT_FLAG", 0);
    }

    // 保存网络优化首次标识
    public static void saveOptimizeFlag(Context context, int first) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt("OPTIMIZE_FLAG", first).commit();
    }

    public static int getOptimizeFlag(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt("OPTIMIZE_FLAG", 0);
    }

    // 保存网络优化分数
    public static void saveOptimizeCurrentScore(Context context, int score) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt("OPTIMIZE_SCORE", score).commit();
    }

    public static int getCurrentOptimizeScore(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt("OPTIMIZE_SCORE", 0);
    }

    // 保存网络优化 Xn 值
    public static void saveOptimizeCurrentXn(Context context, int xn) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt("OPTIMIZE_XN", xn).commit();
    }

    public static int getCurrentOptimizeXn(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads return 12 rather than 0, so callers get a starting Xn value before any save.
        return sp.getInt("OPTIMIZE_XN", 12);
    }

    // 保存当前Wifi百分比
    public static void saveCurrentWifiPercent(Context context, int percent) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt("WIFI_PERCENT", percent).commit();
    }

    public static int getCurrentWifiPercent(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 80 when no percent has been saved yet.
        return sp.getInt("WIFI_PERCENT", 80);
    }

    // 保存Wifi密码连接
    public static void saveWifiConnectPassword(Context context, String ssid, String password) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Each SSID gets its own key by prefixing PSD_; a null ssid concatenates to PSD_null.
        sp.edit().putString("PSD_"+ssid, password).commit();
    }

    public static String getWifiConnectPassword(Context context, String ssid)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string, not null, when nothing is stored for this SSID.
        return  sp.getString("PSD_"+ssid, "");
    }

    // 保存网络优化时间
    public static void saveOptimizeTime(Context context, long timer) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored as a long, so getOptimizeTime must read it with getLong under the same key.
        sp.edit().putLong("OPTIMIZE_TIME", timer).commit();
    }

    public static long getOptimizeTime(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getLong("OPTIMIZE_TIME", 0);
    }

    // 保存网络深度优化首次标识
    public static void saveOptimizeDeepFlag(Context context, int first) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt("OPTIMIZE_DEEP_FLAG", first).commit();
    }

    public static int getOptimizeDeepFlag(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt("OPTIMIZE_DEEP_FLAG", 0);
    }

}
