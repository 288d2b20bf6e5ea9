/*
 * Builds logging events as JSON key/value pairs and sends each one through UbcLog.logDeprecated
 * with the same two flags. One call reports the comment switch click and the other a display in
 * the detail tab.
 */
package com.pridatec.outcomment;

import android.content.Context;

import common.log.UbcLog;

import org.json.JSONException;
import org.json.JSONObject;

public class OutCommentStats {

    /**
     * The parameters map to keys as follows: barrageLocation to tab, barrageSource to tag,
     * entranceLocation to pretab, entrance to pretag, barrageState to type and typeId to ext.
     */
    public static void reportBarrageSwitch(Context context,String barrageState,String vid, String typeId ,String entranceLocation, String entrance, String barrageLocation, String barrageSource){
        JSONObject jo = new JSONObject();
        try {
            jo.put("k", "click");
            jo.put("v", "barrage_switch");
            jo.put("tab", barrageLocation);
            jo.put("tag", barrageSource);
            jo.put("pretab", entranceLocation);
            jo.put("pretag", entrance);
            jo.put("vid", vid);
            jo.put("type", barrageState);
            jo.put("ext", typeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UbcLog.logDeprecated(context,jo,true,false);
    }

    public static void reportDisplay(Context context,String value,String preTab,String preTag){
        JSONObject jo = new JSONObject();
        try {
            jo.put("k", "display");
            jo.put("v", value);
            jo.put("tab", "detail");
            jo.put("tag", "");
            jo.put("pretab", preTab);
            jo.put("pretag", preTag);
        } catch (JSONException e) {
        }
        UbcLog.logDeprecated(context,jo,true,false);
    }
}
