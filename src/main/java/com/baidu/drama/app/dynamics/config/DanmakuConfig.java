/*
 * Applies remote config for danmaku and the play progress bar, and serves the values back through
 * static getters. Each value is cached in a static field and persisted to the
 * "mini_video_detail_config" key-value store. A getter reads the store only while its field holds
 * the sentinel -1 or an empty string, falling back to a built-in default. apply writes both the
 * field and the store, so later getters in the same process see new values without a store read.
 */
package com.baidu.drama.app.dynamics.config;

import android.text.TextUtils;

import com.baidu.drama.Application;
import com.baidu.drama.app.callback.ConfigCallback;
import com.baidu.minivideo.kvstore.KVStore;
import com.baidu.minivideo.kvstore.engine.MmkvEngine;
import com.baidu.mv.drama.R;

import org.json.JSONObject;

public class DanmakuConfig implements ConfigCallback {
    private static String defaultText;
    private static String closeText;
    /**
     * Here and below, -1 means not yet loaded, so getters read the store; a value of -1 in the
     * store would therefore be reread on every call.
     */
    private static int switchState = -1;
    private static int toggleOn = -1;
    private static int maxWords = -1;
    private static int survivalTimes = -1;
    private static int minProcessBarDuration = -1;

    @Override
    public void apply(String config) {
        try {
            // Invalid JSON throws here, and the catch leaves every field and stored value
            // unchanged.
            JSONObject jsonAll = new JSONObject(config);
            JSONObject jsonBarrage = jsonAll.optJSONObject("barrage_conf");
            if (jsonBarrage != null) {
                parseBarrageConfig(jsonBarrage);
            }

            JSONObject playConf = jsonAll.optJSONObject("play_conf");
            if (playConf != null) {
                // A missing key yields -1, which skips storing it and leaves the getter's fallback.
                minProcessBarDuration = playConf.optInt("min_process_bar_duration", -1);
                if (minProcessBarDuration != -1) {
                    getPrefs().putInt("min_process_bar_duration", minProcessBarDuration);
                }
            }
        } catch (Exception e) {
            // Malformed config is ignored.
        }
    }

    private void parseBarrageConfig(JSONObject bean) {
        // A missing "switch" yields -1, which is not stored, so the getter falls back.
        switchState = bean.optInt("switch", -1);
        defaultText = bean.optString("default_text");
        // Missing max_word_num and survival_times default to 20 and 8, which are not -1, so they
        // are always stored. Missing text keys give empty strings and are skipped.
        maxWords = bean.optInt("max_word_num", 20);
        survivalTimes = bean.optInt("survival_times", 8);
        closeText = bean.optString("close_text");

        if (!TextUtils.isEmpty(defaultText)) {
            getPrefs().putString("key_danmaku_default_text", defaultText);
        }
        if (!TextUtils.isEmpty(closeText)) {
            getPrefs().putString("key_danmaku_default_close_text", closeText);
        }

        if (switchState != -1) {
            getPrefs().putInt("key_damaku_switch", switchState);
        }

        if (maxWords != -1) {
            getPrefs().putInt("key_danmaku_max_words", maxWords);
        }

        if (survivalTimes != -1) {
            getPrefs().putInt("key_danmaku_interval", survivalTimes);
        }
    }

    public static boolean isDanmakuSwitchOn() {
        // With no config applied and nothing stored, the default 1 turns the switch on; after that
        // the field holds the value, so later calls skip the store.
        if (switchState == -1) {
            switchState = getPrefs().getInt("key_damaku_switch", 1);
        }

        return (switchState == 1);
    }

    public static void setToggleOn(int toggle) {
        // Updates the cache and the store together, so isToggleOn stays consistent without a
        // reload.
        toggleOn = toggle;
        getPrefs().putInt("key_danmaku_toggle_on", toggle);
    }

    public static boolean isToggleOn() {
        if (toggleOn == -1) {
            toggleOn = getPrefs().getInt("key_danmaku_toggle_on", 1);
        }

        return (toggleOn == 1);
    }

    public static String getDefaultText() {
        // For text, empty rather than -1 marks not loaded; the string resource is the fallback
        // only when nothing is stored.
        if (TextUtils.isEmpty(defaultText)) {
            defaultText = getPrefs().getString("key_danmaku_default_text",
                    Application.getInstance().getString(R.string.publishing_danmaku_text_hint));
        }

        return defaultText;
    }

    public static CharSequence getCloseText() {
        if (TextUtils.isEmpty(closeText)) {
            closeText = getPrefs().getString("key_danmaku_default_close_text",
                    Application.getInstance().getString(R.string.danmaku_input_open_hint));
        }

        return closeText;
    }

    public static int getMaxWords() {
        if (maxWords == -1) {
            maxWords = getPrefs().getInt("key_danmaku_max_words", 20);
        }

        return maxWords;
    }

    public static int getMinProcessBarDuration() {
        // Falls back to 60 when play_conf never supplied the value. An apply with play_conf but no
        // key resets the field to -1, so the next call rereads the last stored value.
        if (minProcessBarDuration == -1) {
            minProcessBarDuration = getPrefs().getInt("min_process_bar_duration", 60);
        }
        return minProcessBarDuration;

    }

    private static MmkvEngine getPrefs() {
        // The engine is fetched on each call rather than held in a field, and every key in this
        // class shares this one store name.
        return KVStore.getEngine(Application.getInstance(), "mini_video_detail_config");
    }
}
