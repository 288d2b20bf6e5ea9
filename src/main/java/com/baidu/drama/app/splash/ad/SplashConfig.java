/*
 * Receives the splash config JSON, keeps its global switch and daily show cap in memory and in a
 * key-value store, and passes the ad array on to HomePageAdManager.updateAds. The static getters
 * read the stored value only when the field holds -1.
 */
package com.baidu.drama.app.splash.ad;

import com.baidu.drama.Application;
import com.baidu.drama.app.callback.ConfigCallback;
import com.baidu.minivideo.kvstore.KVStore;
import com.baidu.minivideo.kvstore.engine.MmkvEngine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashConfig implements ConfigCallback {
    /**
     * Both start at 0 and are set by apply; a -1 from the server is kept in memory but not stored.
     */
    private static int maxDailyShowTimes;
    private static int switchValue;

    @Override
    public void apply(String value) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            // getJSONObject and getInt throw when a key is missing, and the catch then skips
            // everything after it, including splash_list.
            JSONObject globalConf = jsonObject.getJSONObject("global_conf");
            maxDailyShowTimes =  globalConf.getInt("max_daily_show_times");
            if (maxDailyShowTimes != -1) {
                getPrefs().putInt("key_max_show_times", maxDailyShowTimes);
            }

            switchValue =  globalConf.getInt("switch");
            if (switchValue != -1) {
                getPrefs().putInt("key_switch", switchValue);
            }

            JSONArray splashList = jsonObject.optJSONArray("splash_list");
            if (splashList != null) {
                // updateAds reads getMaxDailyShowTimes and isSwitchOn, so both fields are set
                // before this call.
                HomePageAdManager.updateAds(String.valueOf(splashList));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static int getMaxDailyShowTimes() {
        if (maxDailyShowTimes == -1) {
            maxDailyShowTimes = getPrefs().getInt("key_max_show_times", 0);
        }
        return maxDailyShowTimes;
    }

    public static boolean isSwitchOn() {
        if (switchValue == -1) {
            switchValue = getPrefs().getInt("key_switch");
        }
        return switchValue == 1;
    }

    private static MmkvEngine getPrefs() {
        return KVStore.getEngine(Application.getInstance(), "splash_config");
    }
}
