// Stand-in for the mini-app engine's favourites (com.baidu.swan, not served), under the name and
// member names the app uses: the favoured mini-apps, kept in the app's preferences.
package com.baidu.swan.apps.favordata;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class b_2 {
    private static final b_2 INSTANCE = new b_2();
    private static final String PREFS = "swan_favorites";
    private static final String KEY = "app_keys";

    public static b_2 aGk() {
        return INSTANCE;
    }

    /** Adds appKey; the source of the add is not kept. */
    public void b(String appKey, int source, com.baidu.swan.apps.favordata.a.a_2 callback) {
        Set<String> keys = keys();
        boolean added = !TextUtils.isEmpty(appKey) && keys.add(appKey) && save(keys);
        if (callback != null) {
            if (added) {
                callback.ZJ();
            } else {
                callback.ZK();
            }
        }
    }

    /** Removes appKey. */
    public void a(String appKey, com.baidu.swan.apps.favordata.a.b callback) {
        Set<String> keys = keys();
        boolean removed = keys.remove(appKey) && save(keys);
        if (callback != null) {
            if (removed) {
                callback.ZL();
            } else {
                callback.ZM();
            }
        }
    }

    /** The favoured mini-apps, oldest first. Only their keys are known here, so no names. */
    public List<SwanFavorItemData> aGl() {
        List<SwanFavorItemData> list = new ArrayList<>();
        for (String key : keys()) {
            list.add(new SwanFavorItemData(key, null));
        }
        return list;
    }

    public boolean contains(String appKey) {
        return !TextUtils.isEmpty(appKey) && keys().contains(appKey);
    }

    private synchronized Set<String> keys() {
        SharedPreferences prefs = prefs();
        Set<String> keys = new LinkedHashSet<>();
        if (prefs != null) {
            String joined = prefs.getString(KEY, "");
            for (String key : joined.split("\n")) {
                if (!key.isEmpty()) {
                    keys.add(key);
                }
            }
        }
        return keys;
    }

    private synchronized boolean save(Set<String> keys) {
        SharedPreferences prefs = prefs();
        return prefs != null && prefs.edit().putString(KEY, TextUtils.join("\n", keys)).commit();
    }

    private static SharedPreferences prefs() {
        Context context = com.baidu.searchbox.d.a.a_2.getAppContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
