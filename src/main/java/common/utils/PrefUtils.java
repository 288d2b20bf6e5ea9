package common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import common.network.NetworkEnv;

/**
 * Reads and writes values in a named preference file of the app, such as
 * putBoolean("Detail", "key", true). Files are opened through NetworkEnv.appContext, so that must be
 * set first.
 */
public class PrefUtils {

    public static SharedPreferences getSharedPreferences(String name) {
        return NetworkEnv.appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Writes in the background; the new value is visible to readers at once.
     */
    public static void commitEditor(SharedPreferences.Editor editor) {
        editor.apply();
    }

    public static void putBoolean(String name, String key, boolean value) {
        commitEditor(getSharedPreferences(name).edit().putBoolean(key, value));
    }

    /**
     * False when the key was never written.
     */
    public static boolean getBoolean(String name, String key) {
        return getSharedPreferences(name).getBoolean(key, false);
    }

    public static void putInt(String name, String key, int value) {
        commitEditor(getSharedPreferences(name).edit().putInt(key, value));
    }

    public static void putLong(String name, String key, long value) {
        commitEditor(getSharedPreferences(name).edit().putLong(key, value));
    }

    /**
     * 0 when the key was never written.
     */
    public static long getLong(String name, String key) {
        return getSharedPreferences(name).getLong(key, 0L);
    }
}
