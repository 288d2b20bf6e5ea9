package com.baidu.drama.app.detail.config;

import com.baidu.drama.Application;
import com.baidu.drama.app.callback.ConfigCallback;
import com.baidu.minivideo.kvstore.KVStore;
import com.baidu.minivideo.kvstore.engine.MmkvEngine;

import org.json.JSONObject;

/**
 * Floating comment settings from the server config: whether the floating comments scroll over the
 * video, and how many seconds each one stays. Values are cached in static fields and written to
 * the "floating_comment_config" store, so the getters fall back to the store before apply runs.
 */
public class FloatingCommentConfig implements ConfigCallback {

    /**
     * -1 means not loaded yet, and the getter then reads the store.
     */
    private static int commentSwitch = -1;
    private static int intervalSeconds = -1;

    @Override
    public void apply(String config) {
        try {
            JSONObject jsonObject = new JSONObject(config);
            commentSwitch = jsonObject.optInt("switch", 0);
            intervalSeconds = jsonObject.optInt("interval_seconds", 3);
            getPrefs().putInt("key_floating_comment_switch", commentSwitch);
            getPrefs().putInt("key_floating_comment_interval", intervalSeconds);
        } catch (Exception e) {

        }
    }

    /**
     * 浮层评论是否开启
     */
    public static boolean isEnabled() {
        if (commentSwitch == -1) {
            commentSwitch = getPrefs().getInt("key_floating_comment_switch", 0);
        }
        return commentSwitch == 1;
    }

    /**
     * 每条浮层评论停留的秒数
     */
    public static int getIntervalSeconds() {
        if (intervalSeconds == -1) {
            intervalSeconds = getPrefs().getInt("key_floating_comment_interval", 3);
        }
        return intervalSeconds;
    }

    private static MmkvEngine getPrefs() {
        return KVStore.getEngine(Application.getInstance(), "floating_comment_config");
    }
}
