/*
 * Keeps the SDK's key-value settings and its files in the application's private storage, reached
 * through one static context that init sets. Every accessor goes through context(), whether static
 * or not, and throws IllegalStateException until init has run. The singleton holds no state of its
 * own, so instance and static methods see the same preferences file and the same files directory.
 */
package com.lorleza.wlan.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The SDK's local storage in the application's private space: values by key in shared
 * preferences, and named files in the application's files directory (where the reports are
 * later found with Context.fileList). Needs the application context through init first.
 */
public final class LocalStore {
    private static final String PREFS_NAME = "wlansdk_store";

    /**
     * Both fields are static, so one context serves the whole process and every caller of
     * getInstance.
     */
    private static LocalStore instance = null;
    private static Context context = null;

    private LocalStore() {
    }

    /** Sets the context the store works in; called when the SDK registers. */
    public static void init(Context appContext) {
        // The application context lives as long as the process, so keeping it in a static field
        // does not hold on to any screen; the given context is used only when it has none. A null
        // appContext throws NullPointerException here.
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
    }

    public static LocalStore getInstance() {
        if (instance == null) {
            synchronized (LocalStore.class) {
                if (instance == null) {
                    instance = new LocalStore();
                }
            }
        }
        return instance;
    }

    private static Context context() {
        if (context == null) {
            throw new IllegalStateException("LocalStore.init has not been called");
        }
        return context;
    }

    /**
     * Looked up on every call; the platform returns the same preferences object for the same name
     * within a process, so all methods share one view of the values.
     */
    private static SharedPreferences prefs() {
        return context().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The stored text, or null when none is stored. */
    public String getString(String key) {
        return prefs().getString(key, null);
    }

    public void putString(String key, String value) {
        // apply changes the in-memory value at once and writes it to disk in the background, so a
        // getString right after sees the new text even before it is on disk.
        prefs().edit().putString(key, value).apply();
    }

    /**
     * Static, unlike the other preference accessors, but it reads the same preferences file.
     */
    public static int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    private static File file(String name) {
        return context().getFileStreamPath(name);
    }

    public static boolean exists(String name) {
        return file(name).exists();
    }

    public static void delete(String name) {
        context().deleteFile(name);
    }

    /** True when the file is missing or was last written more than maxAgeMs ago. */
    public static boolean isExpired(String name, long maxAgeMs) {
        File f = file(name);
        // A missing file counts as expired at any age. For one last written 10 minutes ago with
        // maxAgeMs 300000, 600000 > 300000 gives true.
        return !f.exists() || System.currentTimeMillis() - f.lastModified() > maxAgeMs;
    }

    public static boolean isOlderThan(String name, long maxAgeMs) {
        return isExpired(name, maxAgeMs);
    }

    /** Writes the data to the named file, after what it holds when append is true. */
    public static void writeBytes(String name, byte[] data, boolean append) throws IOException {
        // MODE_PRIVATE replaces what the file held, while MODE_APPEND writes after it; both create
        // the file when it is missing.
        FileOutputStream out = context().openFileOutput(name, append ? Context.MODE_APPEND : Context.MODE_PRIVATE);
        try {
            out.write(data);
        } finally {
            // Closed in finally so a failed write still releases the stream, and the IOException
            // still reaches the caller.
            out.close();
        }
    }

    public void save(String name, byte[] data) throws IOException {
        writeBytes(name, data, false);
    }

    /** The whole content of the named file. */
    public static byte[] readBytes(String name) throws IOException {
        FileInputStream in = context().openFileInput(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads until read returns -1 at the end of the file, collecting chunks of up to 4096
            // bytes, so the file's size need not be known beforehand.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public static byte[] read(String name) throws IOException {
        return readBytes(name);
    }

    /** The content of the named file as text, or null when there is no such file. */
    public String readString(String name) {
        try {
            // A missing file gives null through the exists check rather than through an exception,
            // and any other read failure also gives null. The bytes are decoded as UTF-8.
            return exists(name) ? new String(readBytes(name), "UTF-8") : null;
        } catch (IOException e) {
            return null;
        }
    }
}
