/*
 * Holds danmaku settings in static fields backed by the "danmakuConfig" key-value store. apply
 * parses a JSON config string, updates the fields and writes the usable values to the store. The
 * static getters return a field once it is set; otherwise they read the store once and fall back
 * to a fixed number or a string resource. For numbers -1 marks a field as not yet loaded, and for
 * text an empty string does. The user's own toggle is kept apart from the server switch and
 * changes only through setDanmakuToggleOn.
 */
package com.baidu.drama.app.detail.config2;

import android.text.TextUtils;

import com.baidu.drama.Application;
import com.baidu.drama.app.callback.ConfigCallback;
import com.baidu.minivideo.kvstore.KVStore;
import com.baidu.minivideo.kvstore.engine.MmkvEngine;
import com.baidu.mv.drama.R;

import org.json.JSONObject;

public class DanmakuConfig implements ConfigCallback {

    /**
     * -1 means not loaded; isDanmakuSwitchOn compares with 1, so 1 is on and any other value is
     * off.
     */
    private static int danmakuSwitch = -1;
    private static String defaultText;
    private static String closeText;
    private static int maxWordNum = -1;
    private static int survivalTimes = -1;
    private static String colorDesc;
    private static int showBarrageAvatar = -1;
    private static int upDisplayNum = -1;
    /**
     * Starts at 5 rather than -1, so getUpPopupDurationSeconds reads the store only after apply
     * has set it to -1. The next field works the same way with 2.
     */
    private static int upPopupDurationSeconds = 5;
    private static int upPopupDisappearSeconds = 2;
    private static String colorList;

    @Override
    public void apply(String config) {

        try {
            JSONObject jsonObject = new JSONObject(config);
            // With fallback -1 the switch is stored only when the config carries it, so a missing
            // key leaves the stored value in place. The word limit and survival time use fallbacks
            // 20 and 8, so they are stored even when absent.
            danmakuSwitch = jsonObject.optInt("switch", -1);
            defaultText = jsonObject.optString("default_text");
            maxWordNum = jsonObject.optInt("max_word_num", 20);
            survivalTimes = jsonObject.optInt("survival_times", 8);
            closeText = jsonObject.optString("close_text");
            // Empty texts are not stored. Because the field is now empty, the getter falls back to
            // the text stored earlier or to the string resource.
            if (!TextUtils.isEmpty(closeText)) {
                getPrefs().putString("key_danmaku_default_close_text", closeText);
            }
            if (!TextUtils.isEmpty(defaultText)) {
                getPrefs().putString("key_danmaku_default_text", defaultText);
            }
            if (danmakuSwitch != -1) {
                getPrefs().putInt("key_damaku_switch", danmakuSwitch);
            }
            if (maxWordNum != -1) {
                getPrefs().putInt("key_danmaku_max_words", maxWordNum);
            }
            if (survivalTimes != -1) {
                getPrefs().putInt("key_danmaku_interval", survivalTimes);
            }
            // 调色盘文案
            colorDesc = jsonObject.optString("color_desc");
            if (!TextUtils.isEmpty(colorDesc)) {
                getPrefs().putString("color_desc", colorDesc);
            }
            // 头像展示
            showBarrageAvatar = jsonObject.optInt("is_show_barrage_avatar", 0);
            getPrefs().putInt("is_show_barrage_avatar", showBarrageAvatar);
            // 博主弹幕
            upDisplayNum = jsonObject.optInt("up_display_num");
            if (upDisplayNum != -1) {
                getPrefs().putInt("up_display_num", upDisplayNum);
            }
            upPopupDurationSeconds = jsonObject.optInt("up_popup_duration_seconds", 5);
            if (upPopupDurationSeconds != -1) {
                getPrefs().putInt("up_popup_duration_seconds", upPopupDurationSeconds);
            }
            upPopupDisappearSeconds = jsonObject.optInt("up_popup_disappear_seconds", 2);
            if (upPopupDisappearSeconds != -1) {
                getPrefs().putInt("up_popup_disappear_seconds", upPopupDisappearSeconds);
            }
            // optJSONArray gives null when color_list is missing, so toString throws. The catch
            // swallows it, and because this is the last step every earlier write has already
            // happened.
            colorList = jsonObject.optJSONArray("color_list").toString();
            if (!TextUtils.isEmpty(colorList)) {
                getPrefs().putString("color_list", colorList);
            }
        } catch (Exception e) {

        }
    }

    public static boolean isDanmakuSwitchOn() {
        // An empty store counts as on (default 1). The value is cached, so later calls skip the
        // store.
        if (danmakuSwitch == -1) {
            danmakuSwitch = getPrefs().getInt("key_damaku_switch", 1);
        }
        return danmakuSwitch == 1;
    }

    private static int danmakuToggleOn = -1;

    /**
     * Updates the cache and the store together, so isDanmakuToggleOn sees the new value at once
     * and after a restart.
     */
    public static void setDanmakuToggleOn(int danmakuToggleOn) {
        DanmakuConfig.danmakuToggleOn = danmakuToggleOn;
        getPrefs().putInt("key_danmaku_toggle_on", danmakuToggleOn);
    }

    public static boolean isDanmakuToggleOn() {
        if (danmakuToggleOn == -1) {
            danmakuToggleOn = getPrefs().getInt("key_danmaku_toggle_on", 1);
        }
        return danmakuToggleOn == 1;
    }


    private static MmkvEngine getPrefs() {
        return KVStore.getEngine(Application.getInstance(), "danmakuConfig");
    }

    public static String getDefaultText() {
        if (TextUtils.isEmpty(defaultText)) {
            defaultText = getPrefs().getString("key_danmaku_default_text", Application.getInstance().getString(R.string.publishing_danmaku_text_hint));
        }
        return defaultText;
    }

    public static CharSequence getDefaultCharSequence() {
        if (TextUtils.isEmpty(defaultText)) {
            defaultText = getPrefs().getString("key_danmaku_default_text", Application.getInstance().getString(R.string.publishing_danmaku_text_hint));
        }
        return defaultText;
    }

    public static CharSequence getCloseText() {
        if (TextUtils.isEmpty(closeText)) {
            closeText = getPrefs().getString("key_danmaku_default_close_text", Application.getInstance().getString(R.string.danmaku_input_open_hint));
        }

        return closeText;
    }

    public static int getMaxWordNum() {
        if (maxWordNum == -1) {
            maxWordNum = getPrefs().getInt("key_danmaku_max_words", 20);
        }
        return maxWordNum;
    }

    public static int getInterval() {
        if (survivalTimes == -1) {
            survivalTimes = getPrefs().getInt("key_danmaku_interval", 8);
        }
        return survivalTimes;
    }

    public static String getColorDesc() {
        if (TextUtils.isEmpty(colorDesc)) {
            colorDesc = getPrefs().getString("color_desc", Application.getInstance().getString(R.string.choose_color));
        }
        return colorDesc;
    }

    public static boolean isShowBarrageAvatar() {
        if (showBarrageAvatar == -1) {
            // The fallback is the field itself, -1. With nothing stored the method returns false
            // and reads the store again on every call.
            showBarrageAvatar = getPrefs().getInt("is_show_barrage_avatar", showBarrageAvatar);
        }
        return showBarrageAvatar == 1;
    }

    public static int getUpPopupDurationSeconds() {
        if (upPopupDurationSeconds == -1) {
            upPopupDurationSeconds = getPrefs().getInt("up_popup_duration_seconds", upPopupDurationSeconds);
        }
        return upPopupDurationSeconds;
    }

    public static int getUpPopupDisappearSeconds() {
        if (upPopupDisappearSeconds == -1) {
            upPopupDisappearSeconds = getPrefs().getInt("up_popup_disappear_seconds", upPopupDisappearSeconds);
        }
        return upPopupDisappearSeconds;
    }


    public static String getColorList() {
        if (TextUtils.isEmpty(colorList)) {
            // The field is passed as the fallback, so there is no default list; with nothing
            // stored the result stays empty.
            colorList = getPrefs().getString("color_list", colorList);
        }
        return colorList;
    }
}
