/*
 * Holds the download folder path and reads string settings from the default shared preferences.
 */
package com.fennotia.wifispeed.common;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

/**
 * App-wide values. Hosts the app calls are settings in the default shared preferences, read
 * through setting() with the code's own value as the default.
 */
public class Constants {

    /** 下载目录（LaunchActivity creates only its last level） */
    public static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getPath() + "/wifispeed/";

    /**
     * Keys: NEWS_API_URL (news API base URL, default "": no API), SPEED_TEST_URL, PING_HOST.
     */
    public static String setting(Context context, String key, String defaultValue) {
        // Returns defaultValue only when the key was never stored. getString throws if the key
        // holds a value that is not a string.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }
}
