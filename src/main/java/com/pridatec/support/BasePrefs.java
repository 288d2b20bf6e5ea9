/*
 * Wraps one named SharedPreferences file for subclasses, which pass the name to the protected
 * constructor; every getter and setter goes through prefs(), so whichever is called first opens
 * the file.
 */
package com.pridatec.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.hao123.framework.BaseApplication;

/**
 * One preferences file of the app, opened on first use. Writes are applied asynchronously.
 */
public class BasePrefs {

    private final String name;
    private SharedPreferences preferences;

    protected BasePrefs(String name) {
        this.name = name;
    }

    /**
     * Synchronized so that threads racing on first use all share one instance.
     */
    private synchronized SharedPreferences prefs() {
        if (preferences == null) {
            preferences = BaseApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() returns before the disk write, yet a get right after already sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
