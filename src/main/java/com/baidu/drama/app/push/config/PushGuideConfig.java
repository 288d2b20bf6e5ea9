/*
 * Keeps the texts for a popup window (title, content, button text and tips) and two toast
 * messages, received through apply and held both in static fields and in the "push_guide"
 * key-value store. apply parses the JSON, passes any switch_list to SettingConfig and overwrites
 * each cached text, but persists a text only when it is non-empty. Each static getter returns the
 * cached text or, when that is empty, reloads it from the store. Values therefore survive a
 * restart, and a blank reply leaves the last stored value in use.
 */
package com.baidu.drama.app.push.config;

import android.text.TextUtils;

import com.baidu.drama.Application;
import com.baidu.drama.app.callback.ConfigCallback;
import com.baidu.drama.app.setting.SettingConfig;
import com.baidu.minivideo.kvstore.KVStore;
import com.baidu.minivideo.kvstore.engine.KVEngine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushGuideConfig implements ConfigCallback {
    private static String popTitle;
    private static String popContent;
    private static String popButtonText;
    private static String popTips;
    private static String popSuccessToast;
    private static String popCloseToast;

    @Override
    public void apply(String result) {
        try {
            // An unparsable result throws JSONException before any field is touched; the exception
            // is printed and nothing changes.
            JSONObject res = new JSONObject(result);
            JSONObject pushConf = res.optJSONObject("push_conf");
            // Missing objects become empty ones, so the optString calls below yield empty strings
            // instead of failing.
            if (pushConf == null) {
                pushConf = new JSONObject();
            }
            JSONObject popWindow = pushConf.optJSONObject("pop_window");
            if (popWindow == null) {
                popWindow = new JSONObject();
            }

            JSONArray switchList = res.optJSONArray("switch_list");
            if (switchList != null) {
                SettingConfig.load(switchList);
            }

            // The static field is overwritten even with an empty string, while the store keeps its
            // older value. The getter then sees the empty cache and reads that older value back.
            popTitle = popWindow.optString("title");
            if (!TextUtils.isEmpty(popTitle)) {
                getPrefs().putString("title", popTitle);
            }

            popContent = popWindow.optString("content");
            if (!TextUtils.isEmpty(popContent)) {
                getPrefs().putString("content", popContent);
            }

            // Both toast texts come from push_conf itself, not from pop_window.
            popSuccessToast = pushConf.optString("suc_toast");
            if (!TextUtils.isEmpty(popSuccessToast)) {
                getPrefs().putString("suc_toast", popSuccessToast);
            }

            popCloseToast = pushConf.optString("close_toast");
            if (!TextUtils.isEmpty(popCloseToast)) {
                getPrefs().putString("close_toast", popCloseToast);
            }

            JSONObject popButton = popWindow.optJSONObject("button");
            // Without a button object, the cached button text and tips keep whatever they held
            // before.
            if (popButton != null) {
                popButtonText = popButton.optString("text");
                if (!TextUtils.isEmpty(popButtonText)) {
                    getPrefs().putString("text", popButtonText);
                }

                popTips = popButton.optString("tips");
                if (!TextUtils.isEmpty(popTips)) {
                    getPrefs().putString("tips", popTips);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string when neither the cache nor the store has a title. The other getters
     * follow the same pattern with their own keys.
     */
    public static String getPopTitle() {
        if (TextUtils.isEmpty(popTitle)) {
            popTitle = getPrefs().getString("title", "");
        }
        return popTitle;
    }

    public static String getPopContent() {
        if (TextUtils.isEmpty(popContent)) {
            popContent = getPrefs().getString("content", "");
        }
        return popContent;
    }

    public static String getPopButtonText() {
        if (TextUtils.isEmpty(popButtonText)) {
            popButtonText = getPrefs().getString("text", "");
        }
        return popButtonText;
    }

    public static String getPopTips() {
        if (TextUtils.isEmpty(popTips)) {
            popTips = getPrefs().getString("tips", "");
        }
        return popTips;
    }

    public static String getSuccessToast() {
        if (TextUtils.isEmpty(popSuccessToast)) {
            popSuccessToast = getPrefs().getString("suc_toast", "");
        }
        return popSuccessToast;
    }

    public static String getCloseToast() {
        if (TextUtils.isEmpty(popCloseToast)) {
            popCloseToast = getPrefs().getString("close_toast", "");
        }
        return popCloseToast;
    }

    /**
     * Each call fetches the "push_guide" engine from KVStore using the application context.
     */
    private static KVEngine getPrefs() {
        return KVStore.getEngine(Application.get(), "push_guide");
    }
}
