/*
 * Keeps a switch value and a scheme string from a pushed JSON config. Both are cached in static
 * fields and saved to the "historyConfig" key-value store. apply writes through only the values
 * that are present. getSwitch and getScheme reload from the store while their static field is
 * still unset.
 */
package com.baidu.drama.app.my.config;

import android.text.TextUtils;

import com.baidu.drama.Application;
import com.baidu.drama.app.callback.ConfigCallback;
import com.baidu.minivideo.kvstore.KVStore;
import com.baidu.minivideo.kvstore.engine.MmkvEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryConfig implements ConfigCallback {

    /**
     * -1 marks the value as not yet loaded. getSwitch reloads it from the store while it holds -1.
     */
    public static int switchValue = -1;

    public static String scheme;

    @Override
    public void apply(String json) {
        try {
            JSONObject obj = new JSONObject(json);

            // optInt yields -1 when "switch" is absent, so an absent key leaves the stored value
            // as it is.
            switchValue = obj.optInt("switch", -1);

            if (switchValue != -1) {
                getPreferences().putInt("switch", switchValue);
            }

            // optString returns an empty string for a missing key. The isEmpty check then keeps
            // the stored scheme from being overwritten.
            scheme = obj.optString("scheme");
            if (!TextUtils.isEmpty(scheme)) {
                getPreferences().putString("scheme", scheme);
            }
        } catch (JSONException e) {
            // The JSONObject constructor is the first call that can throw here, so a malformed
            // string leaves both fields unchanged.
            e.printStackTrace();
        }
    }

    public static int getSwitch() {
        if (switchValue == -1) {
            // Falls back to 0 when nothing has been stored yet.
            switchValue = getPreferences().getInt("switch", 0);
        }

        return switchValue;
    }

    public static String getScheme() {
        if (TextUtils.isEmpty(scheme)) {
            // Passes the current empty or null scheme as the default, so the method can still
            // return it when nothing is stored.
            scheme = getPreferences().getString("scheme", scheme);
        }

        return scheme;
    }

    private static MmkvEngine getPreferences() {
        return KVStore.getEngine(Application.getInstance(), "historyConfig");
    }
}
