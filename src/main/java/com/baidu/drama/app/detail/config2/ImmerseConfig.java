/*
 * Reads the immerse switch and delay from the "immerse" section of a JSON config, stores both in
 * the "video_detail_config" store, and serves them through getters that fall back to that store.
 */
package com.baidu.drama.app.detail.config2;

import com.baidu.drama.Application;
import com.baidu.drama.app.callback.ConfigCallback;
import com.baidu.minivideo.kvstore.KVStore;
import com.baidu.minivideo.kvstore.engine.MmkvEngine;

import org.json.JSONObject;

public class ImmerseConfig implements ConfigCallback {

    /**
     * Starts at -1, so the first isImmerseOn reads the stored switch unless apply has already
     * parsed an "immerse" object.
     */
    private static int immerseSwitch = -1;
    private static int immerseDelayTime = -1;

    @Override
    public void apply(String config) {
        parse(config);
    }

    private void parse(String config) {
        try {
            JSONObject jsonObject = new JSONObject(config);
            JSONObject videoObject = jsonObject.optJSONObject("immerse");
            if (null != videoObject) {
                // Both values are written whenever the section exists: a missing switch stores 0
                // (off) and a missing duration stores 8. Bad JSON is swallowed and leaves
                // everything as it was.
                immerseSwitch = videoObject.optInt("switch", 0);
                immerseDelayTime = videoObject.optInt("duration", 8);
                getPrefs().putInt("immerse_switch", immerseSwitch);
                getPrefs().putInt("immerse_delay_time", immerseDelayTime);
            }
        } catch (Exception e) {

        }
    }

    public static boolean isImmerseOn() {
        if (immerseSwitch == -1) {
            immerseSwitch = getPrefs().getInt("immerse_switch", 0);
        }
        return immerseSwitch == 1;
    }

    public static int getImmerseDelayTime() {
        if (immerseDelayTime == -1) {
            // -1 means not loaded; an empty store gives 8, matching the parse fallback.
            immerseDelayTime = getPrefs().getInt("immerse_delay_time", 8);
        }
        return immerseDelayTime;
    }

    private static MmkvEngine getPrefs() {
        return KVStore.getEngine(Application.getInstance(), "video_detail_config");
    }
}
