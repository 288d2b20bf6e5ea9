// Stand-in for the Baidu util SDK's default preferences: the application's default
// SharedPreferences.
package com.baidu.android.util.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.baidu.android.util.AppContext;

public final class PreferenceUtils {

    private PreferenceUtils() {
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defaultValue : prefs.getBoolean(key, defaultValue);
    }

    public static void setBoolean(String key, boolean value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    private static SharedPreferences prefs() {
        Context context = AppContext.get();
        return context == null ? null : PreferenceManager.getDefaultSharedPreferences(context);
    }
}
