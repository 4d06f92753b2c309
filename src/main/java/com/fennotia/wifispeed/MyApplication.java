/*
 * onCreate stores the Application in a static field, and getInstance returns null before that
 * point.
 */
package com.fennotia.wifispeed;

import android.app.Application;

/**
 * The app's Application; getInstance gives the application context to code that has none at hand.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
