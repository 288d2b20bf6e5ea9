/*
 * Holds a global on/off flag for comments, builds the JSON message passed to an image viewer for a
 * comment image, and throttles repeated taps on sensitive buttons using a shared last-click
 * timestamp.
 */
package com.pridatec.support;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据开关来判断评论是否可用
 */
public class CommentUtils {

    public static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        CommentUtils.enabled = enabled;
    }

    public static String buildImageViewerJson(String imgUrl, int top, int left, int right, int bottom) {
        if (TextUtils.isEmpty(imgUrl)) {
            return null;
        }
        // Output looks like
        // {"type":"0","url":[imgUrl],"index":0,"position":{...},"barHeight":0,"source":"comment"}.
        // Null is returned for an empty URL or a JSON error.
        JSONObject actionObj = new JSONObject();
        String data = null;
        try {
            actionObj.put("type", "0");
            JSONArray urls = new JSONArray();
            urls.put(imgUrl);
            //响应imageviewer的配置格式
            actionObj.put("url", urls);
            actionObj.put("index", 0);
            JSONObject position = new JSONObject();
            position.put("top", top);
            position.put("left", left);
            position.put("right", right);
            position.put("bottom", bottom);
            actionObj.put("position", position);
            actionObj.put("barHeight", 0);
            actionObj.put("source", "comment");
            data = actionObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static void validateArgs(Context context, String text, boolean flag) {
        if (context != null && !TextUtils.isEmpty(text)) {
            return;
        }
    }

    private static long lastClickTime;

    /**
     * 点赞发布等敏感按钮的防抖动
     */
    public static boolean isRapidClick() {
        long currentClick = System.currentTimeMillis();
        long timeD = currentClick - lastClickTime;
        // Only accepted clicks update lastClickTime, so the 1200 ms window counts from the last
        // accepted click. After an accepted click at t, clicks at t+800 and t+1300 give true and
        // false. A zero or negative gap counts as accepted.
        if ((timeD > 0) && (timeD < 1200)){
            return true;
        } else {
            lastClickTime = currentClick;
            return false;
        }
    }

}
