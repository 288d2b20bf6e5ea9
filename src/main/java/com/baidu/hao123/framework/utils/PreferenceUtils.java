/*
 * Reads and writes single values in the app's default SharedPreferences. Each call fetches the
 * preferences anew from BaseApplication.getInstance(), so the application instance must exist
 * before any method runs. The one-argument getters fall back to an empty string, false or 0.
 */
package com.baidu.hao123.framework.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.baidu.hao123.framework.BaseApplication;

/**
 * Key-value settings of the app, kept in the application's default shared preferences. Writes are
 * applied asynchronously.
 */
public final class PreferenceUtils {

    private PreferenceUtils() {
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply updates the in-memory values at once, so a following get in this process sees the
        // value while the disk write finishes in the background.
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        // Reading a key that was stored with another type throws ClassCastException from
        // SharedPreferences.
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
