/*
 * Reads three ratio values from JSON and stores those present in the "video_crop_config" store.
 * The two thresholds are exposed through getters with fixed defaults of 1.92 and 1.67.
 */
package com.baidu.drama.app.detail.config2;

import com.baidu.drama.Application;
import com.baidu.drama.app.callback.ConfigCallback;
import com.baidu.minivideo.kvstore.KVStore;
import com.baidu.minivideo.kvstore.engine.MmkvEngine;

import org.json.JSONObject;

public class VideoCropConfig implements ConfigCallback {

    private static float screenRatio = -1;
    private static float screenRatioThreshold = -1;
    private static float videoRatioThreshold = -1;


    @Override
    public void apply(String config) {
        try {
            JSONObject jsonObject = new JSONObject(config);
            // optDouble falls back to -1, which survives the float cast exactly, so the != -1
            // checks below skip keys that are missing or unparsable.
            screenRatio = (float) jsonObject.optDouble("screen_ratio", -1);
            screenRatioThreshold = (float) jsonObject.optDouble("screen_ratio_threshold", -1);
            videoRatioThreshold = (float) jsonObject.optDouble("video_ratio_threshold", -1);

            if (screenRatio != -1) {
                getPrefs().putFloat("key_screen_ratio", screenRatio);
            }
            if (screenRatioThreshold != -1) {
                getPrefs().putFloat("key_screen_ratio_threshold", screenRatioThreshold);
            }
            if (videoRatioThreshold != -1) {
                getPrefs().putFloat("key_video_ratio_threshold", videoRatioThreshold);
            }

        } catch (Exception e) {

        }
    }

    /**
     * 广剪比判定阈值
     */
    public static float getScreenRatioThreshold() {
        // -1 means not loaded. After an apply that lacked the key the field is -1 again, so this
        // reads the value stored by an earlier apply, or 1.92f if none was ever stored.
        if (screenRatioThreshold == -1) {
            screenRatioThreshold = getPrefs().getFloat("key_screen_ratio_threshold", 1.92f);
        }
        return screenRatioThreshold;
    }

    /**
     * 长剪比判定阈值
     */
    public static float getVideoRatioThreshold() {
        if (videoRatioThreshold == -1) {
            videoRatioThreshold = getPrefs().getFloat("key_video_ratio_threshold", 1.67f);
        }
        return videoRatioThreshold;
    }

    private static MmkvEngine getPrefs() {
        return KVStore.getEngine(Application.getInstance(), "video_crop_config");
    }

}
