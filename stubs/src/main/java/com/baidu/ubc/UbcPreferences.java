// Stand-in for the UBC log SDK's preferences: a SharedPreferences file of the application.
package com.baidu.ubc;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.android.util.AppContext;

public final class UbcPreferences {
    private static final UbcPreferences INSTANCE = new UbcPreferences();

    private UbcPreferences() {
    }

    public static UbcPreferences getInstance() {
        return INSTANCE;
    }

    public String getString(String key, String defaultValue) {
        Context context = AppContext.get();
        if (context == null) {
            return defaultValue;
        }
        SharedPreferences prefs = context.getSharedPreferences("ubc_preferences", Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }
}
