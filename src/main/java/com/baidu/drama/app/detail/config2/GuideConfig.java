/*
 * Keeps the switches, texts and timings for in-player guides in static fields backed by the
 * "guide_config" key-value store: left and up swipe, pause, subscribe tips (the te fields) and
 * speed. apply splits the JSON into its sections and stores values that differ from the sentinels
 * (-1, empty text). It posts a ShowGuideEvent when both swipe switches are on, while reload posts
 * that event unconditionally. Getters load lazily from the store with fixed or resource defaults,
 * and the mark and set methods persist which guides were seen. recordDramaShown and its readers
 * keep a per-day count and a comma-separated id list of subscribe tips.
 */
package com.baidu.drama.app.detail.config2;

import android.text.TextUtils;

import com.baidu.drama.Application;
import com.baidu.drama.app.callback.ConfigCallback;
import com.baidu.drama.app.callback.ConfigReloadable;
import com.baidu.drama.app.detail.controller.DetailGuideController;
import com.baidu.drama.infrastructure.utils.DateUtils;
import com.baidu.minivideo.kvstore.KVStore;
import com.baidu.minivideo.kvstore.engine.MmkvEngine;
import com.baidu.mv.drama.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description Guide config
 */
public class GuideConfig implements ConfigCallback, ConfigReloadable {

    private static String leftScrollGuideText = "";
    private static int leftScrollGuideSwitch = -1;
    private static String upScrollGuideText = "";
    private static int upScrollGuideSwitch = -1;

    private static int pauseSwitch = -1;
    private static String pauseText = "";

    /**
     * Comma-separated ids of dramas that got a subscribe tip on the day held in teShowTime; empty
     * means not yet loaded.
     */
    private static String showDramaIds;
    /**
     * -1 means not loaded; 1 means the pause guide was already shown.
     */
    private static int pauseGuideShown = -1;

    private static int teIsShow = -1;
    private static String teShowText ="";
    private static int teShowDelay = -1;

    private static int teShowMax = -1;
    private static int teMaxEpisode = -1;

    /**
     * Kept only in memory, so it starts at 0 in each process; callers increment and reset it.
     */
    private static int sessionShowCount = 0;

    /**
     * Time of the first recorded subscribe tip of its day; 0 means not loaded from the store.
     */
    private static long teShowTime = 0;
    /**
     * Tips shown on that day. 0 also means not loaded, so a real count of 0 causes a store read
     * each time.
     */
    private static int teShowNum;

    private static int speedSwitch = -1;
    private static int speedShowDuration = -1;
    private static String speedText = "";
    private static int speedGuideShown = -1;


    @Override
    public void apply(String config) {
        try {
            JSONObject configJsons = new JSONObject(config);
            JSONObject scrollGuideJsons = configJsons.optJSONObject("slide");
            // Fields change only when a section is present. optInt("switch") without a fallback
            // turns a missing key inside a present section into 0, which is off.
            if (null != scrollGuideJsons) {
                JSONObject horizontalGuideJson = scrollGuideJsons.optJSONObject("swipe_left");
                if (null != horizontalGuideJson) {
                    leftScrollGuideText = horizontalGuideJson.optString("text");
                    leftScrollGuideSwitch = horizontalGuideJson.optInt("switch");
                }

                JSONObject verticalGuideJson = scrollGuideJsons.optJSONObject("swipe_up");
                if (null != verticalGuideJson) {
                    upScrollGuideText = verticalGuideJson.optString("text");
                    upScrollGuideSwitch = verticalGuideJson.optInt("switch");
                }
            }

            // Runs even when "slide" was absent, so a value loaded earlier from the store is
            // simply written back.
            if (leftScrollGuideSwitch != -1) {
                getPrefs().putInt("key_left_scroll_guide_switch", leftScrollGuideSwitch);
            }
            if (!TextUtils.isEmpty(leftScrollGuideText)) {
                getPrefs().putString("key_left_scroll_guide_text", leftScrollGuideText);
            }

            if (upScrollGuideSwitch != -1) {
                getPrefs().putInt("key_up_scroll_guide_switch", upScrollGuideSwitch);
            }
            if (!TextUtils.isEmpty(upScrollGuideText)) {
                getPrefs().putString("key_up_scroll_guide_text", upScrollGuideText);
            }
            // Checked after the writes, so listeners see the new switches. A switch that was never
            // set is read from the store with default 1.
            if (isScrollGuideSwitchOn()) {
                EventBus.getDefault().post(new DetailGuideController.ShowGuideEvent());
            }
            JSONObject pauseGuideJson = configJsons.optJSONObject("pause");
            if (null != pauseGuideJson) {
                pauseText = pauseGuideJson.optString("text");
                pauseSwitch = pauseGuideJson.optInt("switch");
            }

            if (!TextUtils.isEmpty(pauseText)) {
                getPrefs().putString("key_pause_text", pauseText);
            }
            if (pauseSwitch != -1) {
                getPrefs().putInt("key_pause_switch", pauseSwitch);
            }

            JSONObject subscribeGuide = configJsons.optJSONObject("subscribe");
            parseSubscribe(subscribeGuide);

            JSONObject speedGuideJson = configJsons.optJSONObject("speed");
            parseSpeed(speedGuideJson);

        } catch (JSONException e) {
            // Only the JSONObject constructor here throws JSONException, so bad JSON changes
            // nothing. Exceptions of other types are not caught.
            e.printStackTrace();
        }
    }

    /**
     * Accepts null and then only rewrites the cached values. The store keys are the plain names
     * "switch" and "show_duration". show_duration falls back to 5 here but to 3 in
     * getSpeedShowDuration: a config without the key yields 5, while a device that never received
     * a speed section yields 3.
     */
    private void parseSpeed(JSONObject speedGuideJson) {
        if (null != speedGuideJson) {
            speedSwitch = speedGuideJson.optInt("switch");
            speedShowDuration = speedGuideJson.optInt("show_duration", 5);
            speedText = speedGuideJson.optString("speed_times_text");
        }
        if (speedSwitch != -1) {
            getPrefs().putInt(KEY_SPEED_ON, speedSwitch);
        }
        if (speedShowDuration != -1) {
            getPrefs().putInt(KEY_SPEED_SHOW_DURATION, speedShowDuration);
        }
        if (!TextUtils.isEmpty(speedText)) {
            getPrefs().putString(KEY_SPEED_TEXT, speedText);
        }
    }

    /**
     * Follows the same pattern as parseSpeed. A present section supplies defaults of delay 5, at
     * most 3 tips and 3 episodes, and a missing "switch" key inside it becomes 0.
     */
    private void parseSubscribe(JSONObject subscribeGuide) {
        if (null != subscribeGuide) {
            teIsShow = subscribeGuide.optInt("switch");
            teShowText = subscribeGuide.optString("text");
            teShowDelay = subscribeGuide.optInt("show_duration", 5);
            teShowMax = subscribeGuide.optInt("max_times", 3);
            teMaxEpisode = subscribeGuide.optInt("video_num", 3);
        }

        if (teIsShow != -1) {
            getPrefs().putInt(KEY_TE_IS_SHOW, teIsShow);
        }
        if (!TextUtils.isEmpty(teShowText)) {
            getPrefs().putString(KEY_TE_SHOW_TEXT, teShowText);
        }
        if (teShowDelay != -1) {
            getPrefs().putInt(KEY_TE_SHOW_DELAY, teShowDelay);
        }
        if (teShowMax != -1) {
            getPrefs().putInt(KEY_TE_SHOW_MAX, teShowMax);
        }
        if (teMaxEpisode != -1) {
            getPrefs().putInt(KEY_TE_MAX_EPISODE, teMaxEpisode);
        }
    }

    @Override
    public void reload() {
        // Posts without checking the swipe switches, unlike apply.
        EventBus.getDefault().post(new DetailGuideController.ShowGuideEvent());
    }

    /**
     * True only after both setLeftScrollGuideShown and setUpScrollGuideShown have run. These flags
     * have no cache and are read from the store on each call.
     */
    public static boolean isScrollGuideShown() {
        return isLeftScrollGuideShown() && isUpScrollGuideShown();
    }

    public static boolean isLeftScrollGuideShown() {
        return getPrefs().getBoolean("key_left_scroll_guide_show", false);
    }

    public static boolean isUpScrollGuideShown() {
        return getPrefs().getBoolean("key_up_scroll_guide_show", false);
    }

    public static void setLeftScrollGuideShown() {
        getPrefs().putBoolean("key_left_scroll_guide_show", true);
    }

    public static void setUpScrollGuideShown() {
        getPrefs().putBoolean("key_up_scroll_guide_show", true);
    }

    /**
     * 左滑和上滑引导开关都打开时返回 true
     */
    public static boolean isScrollGuideSwitchOn() {
        return isLeftScrollGuideOn() && isUpScrollGuideOn();
    }

    /**
     * An unset key counts as on.
     */
    public static boolean isLeftScrollGuideOn() {
        if (leftScrollGuideSwitch == -1) {
            leftScrollGuideSwitch = getPrefs().getInt("key_left_scroll_guide_switch", 1);
        }
        return leftScrollGuideSwitch == 1;
    }

    public static boolean isUpScrollGuideOn() {
        if (upScrollGuideSwitch == -1) {
            upScrollGuideSwitch = getPrefs().getInt("key_up_scroll_guide_switch", 1);
        }
        return upScrollGuideSwitch == 1;
    }

    public static String getLeftScrollGuideText() {
        if (TextUtils.isEmpty(leftScrollGuideText)) {
            leftScrollGuideText = getPrefs().getString("key_left_scroll_guide_text", "");
        }
        return leftScrollGuideText;
    }

    public static String getUpScrollGuideText() {
        if (TextUtils.isEmpty(upScrollGuideText)) {
            upScrollGuideText = getPrefs().getString("key_up_scroll_guide_text", "");
        }
        return upScrollGuideText;
    }

    public static String getPauseText() {
        if (TextUtils.isEmpty(pauseText)) {
            pauseText = getPrefs().getString("key_pause_text", "");
        }
        return pauseText;
    }

    /**
     * 暂停引导开关是否打开
     */
    public static boolean isPauseSwitchOn() {
        if (pauseSwitch == -1) {
            // Uses the one-argument getInt, so the result for a missing key is whatever the engine
            // returns, not a default chosen here.
            pauseSwitch = getPrefs().getInt("key_pause_switch");
        }
        return pauseSwitch == 1;
    }


    public static void markPauseGuideShown() {
        // Skips the store write when the cache already says 1; a -1 cache (not yet loaded) still
        // writes.
        if (pauseGuideShown != 1) {
            getPrefs().putInt("key_pause_guide_is_show", 1);
        }
        pauseGuideShown = 1;
    }

    public static boolean isPauseGuideShown() {
        if (pauseGuideShown == -1) {
            pauseGuideShown = getPrefs().getInt("key_pause_guide_is_show", 0);
        }
        return pauseGuideShown == 1;
    }

    private static MmkvEngine getPrefs() {
        return KVStore.getEngine(Application.getInstance(), "guide_config");
    }

    private static final String KEY_TE_IS_SHOW = "key_te_is_show";
    private static final String KEY_TE_SHOW_TEXT = "key_te_show_text";
    private static final String KEY_TE_SHOW_DELAY = "key_te_show_delay";
    private static final String KEY_TE_SHOW_MAX = "key_te_show_max";
    private static final String KEY_TE_MAX_EPISODE = "key_te_max_episode";

    public static boolean isTeShown() {
        if (teIsShow == -1) {
            // An empty store counts as on (default 1).
            teIsShow = getPrefs().getInt(KEY_TE_IS_SHOW, 1);
        }
        return teIsShow == 1;
    }

    public static String getTeShowText() {
        if (TextUtils.isEmpty(teShowText)) {
            teShowText = getPrefs().getString(KEY_TE_SHOW_TEXT, Application.getInstance().getResources().getString(R.string.trace_drama_tips_text));
        }
        return teShowText;
    }

    public static int getTeShowDelay() {
        if (teShowDelay == -1) {
            teShowDelay = getPrefs().getInt(KEY_TE_SHOW_DELAY, 5);
        }
        return teShowDelay;
    }

    public static int getTeMaxEpisode() {
        if (teMaxEpisode == -1) {
            teMaxEpisode = getPrefs().getInt(KEY_TE_MAX_EPISODE, 3);
        }
        return teMaxEpisode;
    }

    public static void incrementSessionShowCount() {
        sessionShowCount++;
    }

    public static void resetSessionShowCount() {
        sessionShowCount = 0;
    }

    public static int getSessionShowCount() {
        return sessionShowCount;
    }

    private static final String KEY_TE_SHOW_TIME = "key_te_show_time";

    public static long getTeShowTime() {
        // 0 serves as not loaded, so each call reads the store again until a time is stored.
        if (teShowTime == 0) {
            teShowTime = getPrefs().getLong(KEY_TE_SHOW_TIME, 0);
        }
        return teShowTime;
    }

    private final static String KEY_TE_SHOW_NUM = "key_te_show_num";

    /**
     * Records one subscribe tip for drama id, comparing now with getTeShowTime. On the same day
     * the count rises and the id is appended, e.g. count 1 and ids "a" become 2 and "a,b".
     * Otherwise the count restarts at 1, the list becomes just the id, and the current time is
     * stored as the new day start. An id already in the list is appended again.
     */
    public static void recordDramaShown(String id) {
        // 当前时间
        long time = System.currentTimeMillis();
        // Loads lazily, so the append and increment start from the persisted values rather than
        // from a fresh process's empty caches.
        if (TextUtils.isEmpty(showDramaIds)) {
            showDramaIds = getPrefs().getString("key_show_dramaids");
        }
        if (teShowNum == 0) {
            teShowNum = getPrefs().getInt(KEY_TE_SHOW_NUM);
        }

        // 是否为同一天, 是则累加每天数据; 第二天, 次数归1
        if (DateUtils.isSameDayMillis(time, getTeShowTime())) {
            teShowNum++;
            showDramaIds += ("," + id);
            getPrefs().putInt(KEY_TE_SHOW_NUM, teShowNum);
            getPrefs().putString("key_show_dramaids", showDramaIds);
        } else {
            teShowNum = 1;
            showDramaIds = id;
            getPrefs().putInt(KEY_TE_SHOW_NUM, teShowNum);
            // This branch writes the time to the store only; the teShowTime field keeps whatever
            // getTeShowTime had cached.
            getPrefs().putLong(KEY_TE_SHOW_TIME, time);
            getPrefs().putString("key_show_dramaids", showDramaIds);
        }
    }

    /**
     * On the same day it returns the cached count, loading it from the store if the cache is 0. On
     * another day it writes the cached count to the store, clears the cache and returns 0.
     */
    public static int getTeShowNumToday() {
        long time = System.currentTimeMillis();
        if (DateUtils.isSameDayMillis(time, getTeShowTime())) {
            if (teShowNum == 0) {
                teShowNum = getPrefs().getInt(KEY_TE_SHOW_NUM, 0);
            }
        } else {
            getPrefs().putInt(KEY_TE_SHOW_NUM, teShowNum);
            teShowNum = 0;
        }
        return teShowNum;
    }

    public static int getTeShowMax() {
        if (teShowMax == -1) {
            teShowMax = getPrefs().getInt(KEY_TE_SHOW_MAX, 3);
        }
        return teShowMax;
    }

    /**
     * Looks only at today's list. For example, ids "a,b" and id "b" give true, while any id gives
     * false once the stored day is not today. Matching is exact per comma-separated entry, so "a"
     * does not match "ab".
     */
    public static boolean isDramaShown(String id) {
        long time = System.currentTimeMillis();
        // 只查当天记录
        if (DateUtils.isSameDayMillis(time, getTeShowTime())) {
            if (TextUtils.isEmpty(showDramaIds)) {
                showDramaIds = getPrefs().getString("key_show_dramaids");
            }
            String[] ids = showDramaIds.split(",");
            if (ids != null) {
                for (int i = 0; i < ids.length; i++) {
                    if (TextUtils.equals(ids[i], id)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static final String KEY_SPEED_ON = "switch";

    public static boolean isSpeedSwitchOn() {
        if (speedSwitch == -1) {
            // Unlike the swipe switches, an unset speed switch counts as off (default 0).
            speedSwitch = getPrefs().getInt(KEY_SPEED_ON, 0);
        }
        return speedSwitch == 1;
    }


    private static final String KEY_SPEED_GUIDE_SHOWN = "key_speed_guide_is_show";

    public static boolean isSpeedGuideShown() {
        if (speedGuideShown == -1) {
            speedGuideShown = getPrefs().getInt(KEY_SPEED_GUIDE_SHOWN, 0);
        }
        return speedGuideShown == 1;
    }

    public static void markSpeedGuideShown() {
        // Always writes, unlike markPauseGuideShown. The cache is set first, so isSpeedGuideShown
        // returns true without a store read.
        speedGuideShown = 1;
        getPrefs().putInt(KEY_SPEED_GUIDE_SHOWN, speedGuideShown);
    }

    private final static String KEY_SPEED_SHOW_DURATION = "show_duration";

    public static int getSpeedShowDuration() {
        if (speedShowDuration == -1) {
            speedShowDuration = getPrefs().getInt(KEY_SPEED_SHOW_DURATION, 3);
        }
        return speedShowDuration;
    }

    private final static String KEY_SPEED_TEXT = "key_update_speed_text";

    public static String getSpeedText() {
        if (TextUtils.isEmpty(speedText)) {
            // Falls back to the same speed_num_text resource that SpeedConfig uses.
            speedText = getPrefs().getString(KEY_SPEED_TEXT, Application.getInstance().getResources().getString(R.string.speed_num_text));
        }
        return speedText;
    }
}
