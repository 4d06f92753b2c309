// Stand-in for MPAndroidChart's Utils (no registry here serves the library); written from this app's calls.
package com.github.mikephil.charting.utils;

import android.os.Build;

public final class Utils {

    private Utils() {
    }

    /** The Android API level the app runs on. */
    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
