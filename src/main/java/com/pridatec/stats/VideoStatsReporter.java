/*
 * Builds flat JSON event records for clicks and displays and hands each to UbcLog.logDeprecated.
 * Every method sets k to click or display, plus v, tab, tag, pretab and pretag. The variants
 * differ in adding vid, an optional loc, a fixed pos_int or a video_type marker, and in the two
 * boolean flags passed to the logger. An exception while filling the object is swallowed, and
 * whatever was filled so far is still logged.
 */
package com.pridatec.stats;

import android.content.Context;
import android.text.TextUtils;

import common.log.UbcLog;

import org.json.JSONObject;

public class VideoStatsReporter {

    public static void reportClick(Context context, String v, String pre_tab, String pre_tag, String vid, String tab, String tag) {
        JSONObject jsonData = new JSONObject();

        try {
            jsonData.put("k", "click");
            // With org.json, put with a null value removes the key instead of storing null, so a
            // null argument is simply absent from the record.
            jsonData.put("v", v);
            jsonData.put("tab", tab);
            jsonData.put("tag", tag);
            jsonData.put("pretab", pre_tab);
            jsonData.put("pretag", pre_tag);
            jsonData.put("vid", vid);
            jsonData.put("pos_int", 0);

        } catch (Exception e) {
        }

        // This is the only method that passes true as the first logger flag.
        UbcLog.logDeprecated(context, jsonData, true, false);
    }

    /**
     * 视频评论ubc
     * 
     * @param context
     * @param v
     *            页面Action
     * @param tab
     *            对应video的tab
     * @param tag
     *            对应video的tag
     * @param pre_tag
     *            上一页名称
     * @param loc
     *            位置
     */
    public static void reportDisplay(Context context, String v, String tab, String tag, String pre_tab, String pre_tag, String loc) {

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("k", "display");
            jsonData.put("v", v);
            jsonData.put("tab", tab);
            jsonData.put("tag", tag);
            jsonData.put("pretab", pre_tab);
            jsonData.put("pretag", pre_tag);
            // loc is added only when it is non-empty, so a null or empty loc leaves the key out.
            if (!TextUtils.isEmpty(loc)) {
                jsonData.put("loc", loc);
            }
        } catch (Exception e) {
        }
        UbcLog.logDeprecated(context, jsonData, false, false);
    }

    public static void reportDisplayWithVid(Context context, String v, String tab, String tag, String pre_tab, String pre_tag, String vid, String loc) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("k", "display");
            jsonData.put("v", v);
            jsonData.put("tab", tab);
            jsonData.put("tag", tag);
            jsonData.put("pretab", pre_tab);
            jsonData.put("pretag", pre_tag);
            jsonData.put("vid", vid);

            if (!TextUtils.isEmpty(loc)) {
                jsonData.put("loc", loc);
            }
        } catch (Exception e) {
        }
        UbcLog.logDeprecated(context, jsonData, false, false);
    }

    public static void reportClickWithVid(Context context, String v, String tab, String tag, String pre_tab, String pre_tag, String vid, String loc) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("k", "click");
            jsonData.put("v", v);
            jsonData.put("tab", tab);
            jsonData.put("tag", tag);
            jsonData.put("pretab", pre_tab);
            jsonData.put("pretag", pre_tag);
            jsonData.put("vid", vid);

            if (!TextUtils.isEmpty(loc)) {
                jsonData.put("loc", loc);
            }

            // Only a tag of exactly duanshipin adds video_type; the literal is the receiver, so a
            // null tag is handled.
            if ("duanshipin".equals(tag)) {
                jsonData.put("video_type", "video");
            }
        } catch (Exception e) {
        }
        UbcLog.logDeprecated(context, jsonData, false, false);
    }


    /**
     * Same fields as reportClickWithVid without the video_type rule; it differs by passing true as
     * the second logger flag.
     */
    public static void reportClickWithVidFlagged(Context context, String v, String tab, String tag, String pre_tab, String pre_tag, String vid, String loc) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("k", "click");
            jsonData.put("v", v);
            jsonData.put("tab", tab);
            jsonData.put("tag", tag);
            jsonData.put("pretab", pre_tab);
            jsonData.put("pretag", pre_tag);
            jsonData.put("vid", vid);

            if (!TextUtils.isEmpty(loc)) {
                jsonData.put("loc", loc);
            }
        } catch (Exception e) {
        }
        UbcLog.logDeprecated(context, jsonData, false, true);
    }
}
