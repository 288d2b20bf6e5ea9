/*
 * Measures how long a page stayed open and logs it. markStart stores a start time, tab and type in
 * static fields shared across the process. reportStayTime logs the elapsed milliseconds only when
 * its tab and type match the last markStart.
 */
package com.pridatec.stats;

import android.content.Context;
import android.text.TextUtils;

import common.log.UbcLog;

import org.json.JSONException;
import org.json.JSONObject;

public class StayTimeLogger {
    private static long pageStartTime = -1;
    private static String type;
    private static String tab;

    public static void markStart(String _tab, String _type) {
        pageStartTime = System.currentTimeMillis();
        type = _type;
        tab = _tab;
    }

    public static void reportStayTime(Context context, String _tab, String _type, String tag, String vid) {

        // TextUtils.equals treats two nulls as equal. The start is never cleared, so repeated
        // reports all measure from the same markStart.
        if (TextUtils.equals(_type, type) && TextUtils.equals(_tab, tab)) {

            long pageStayTime = System.currentTimeMillis() - pageStartTime;

            JSONObject jsonData = new JSONObject();
            try {
                jsonData.put("k", "notice");
                jsonData.put("v", "comment_staytime");
                jsonData.put("tab", _tab);
                jsonData.put("tag", tag);
                jsonData.put("time", pageStayTime);
                jsonData.put("type", _type);
                jsonData.put("vid", vid);
            } catch (JSONException e) {
            }

            UbcLog.logDeprecated(context, jsonData, false, false);
        }
    }
}
