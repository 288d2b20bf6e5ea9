// Stand-in for the mini-app engine's shared preferences (com.baidu.swan, not served): values the
// host shares with mini-apps, kept in the app's preferences.
package com.baidu.swan.apps.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SwanAppSharedPrefs {
    private static final SwanAppSharedPrefs INSTANCE = new SwanAppSharedPrefs();

    public static SwanAppSharedPrefs getInstance() {
        return INSTANCE;
    }

    public void putString(String key, String value) {
        Context context = com.baidu.searchbox.d.a.a_2.getAppContext();
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("swan_app_shared", Context.MODE_PRIVATE);
        prefs.edit().putString(key, value).apply();
    }
}
