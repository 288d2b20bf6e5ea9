/*
 * Parses the fast playback switch, its multiplier and its label from JSON. It keeps them in static
 * fields backed by the "danmakuConfig" store, which DanmakuConfig also uses, under keys of their
 * own. Getters load lazily with defaults.
 */
package com.baidu.drama.app.detail.config2;

import android.text.TextUtils;

import com.baidu.drama.Application;
import com.baidu.drama.app.callback.ConfigCallback;
import com.baidu.minivideo.kvstore.KVStore;
import com.baidu.minivideo.kvstore.engine.MmkvEngine;
import com.baidu.mv.drama.R;

import org.json.JSONObject;

/**
 * @description 高速倍播Config
 */
public class SpeedConfig implements ConfigCallback {


    private static int speedSwitch = -1;
    private static int speedTimes = -1;
    private static String speedTimesText = "";


    @Override
    public void apply(String config) {

        try {
            JSONObject jsonObject = new JSONObject(config);
            // Fallbacks 0 and 3 mean both numbers are stored even when absent, so a config without
            // "switch" turns the feature off. Bad JSON is swallowed and changes nothing.
            speedSwitch = jsonObject.optInt("switch", 0);
            speedTimes = jsonObject.optInt("speed_times", 3);
            speedTimesText = jsonObject.optString("speed_times_text");
            if (speedSwitch != -1) {
                getPrefs().putInt("key_speed_switch", speedSwitch);
            }
            if (speedTimes != -1) {
                getPrefs().putInt("key_speed_times", speedTimes);
            }
            if (!TextUtils.isEmpty(speedTimesText)) {
                getPrefs().putString("key_speed_times_text", speedTimesText);
            }
        } catch (Exception e) {

        }

    }

    /**
     * 高速倍播的开关是否开启
     */
    public static boolean isSpeedSwitchOn() {
        if (speedSwitch == -1) {
            speedSwitch = getPrefs().getInt("key_speed_switch", 0);
        }
        return speedSwitch == 1;
    }


    /**
     * 倍播的倍率
     */
    public static int getSpeedTimes() {
        if (speedTimes == -1) {
            // The store default here is 2 while apply's fallback is 3. A device that never got
            // this config gets 2; one whose config omitted speed_times gets 3.
            speedTimes = getPrefs().getInt("key_speed_times", 2);
        }
        return speedTimes;
    }


    private static MmkvEngine getPrefs() {
        return KVStore.getEngine(Application.getInstance(), "danmakuConfig");
    }

    public static String getSpeedTimesText() {
        if (TextUtils.isEmpty(speedTimesText)) {
            speedTimesText = getPrefs().getString("key_speed_times_text", Application.getInstance().getString(R.string.speed_num_text));
        }
        return speedTimesText;
    }


}
