/*
 * Holds one item's impression state: whether, when and where it was shown and clicked, plus
 * logType for the kind of the last update. toJson and fromJson map these fields to short JSON keys
 * and write the two flags as 0 or 1.
 */
package com.baidu.drama.app.popular.feedcache;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ImpressionRecord {
    public String feedKey;
    public String id;
    public boolean shown;
    public boolean clicked;
    public long clickTimestamp;
    public long showTimestamp;
    /**
     * 0 means not yet recorded; ImpressionCache.updateRecord fills a location only while it is
     * still 0.
     */
    public int showLocation = 0;
    public int clickLocation = 0;
    /**
     * Stays -1 until a show (0) or click (1) update lands; ImpressionCache skips -1 records when
     * saving.
     */
    public int logType = -1;

    public ImpressionRecord() {
    }

    public ImpressionRecord(String id) {
        this.id = id;
    }

    public int getShown() {
        return shown ? 1 : 0;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public int getClicked() {
        return clicked ? 1 : 0;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    /**
     * feedKey and logType are not written, so they do not survive a round trip.
     */
    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.put("id", id);
            data.put("show", getShown());
            data.put("clk", getClicked());
            data.put("show_ts", showTimestamp);
            data.put("clk_ts", clickTimestamp);
            data.put("show_loc", showLocation);
            data.put("clk_loc", clickLocation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns null when the id is missing or empty. Each flag is accepted as 1 or as true; logType
     * is not read and stays -1, and feedKey stays null.
     */
    public static ImpressionRecord fromJson(JSONObject data) {
        if (data == null || TextUtils.isEmpty(data.optString("id"))) {
            return null;
        }
        ImpressionRecord record = new ImpressionRecord(data.optString("id"));
        record.shown = data.optInt("show") == 1 || data.optBoolean("show");
        record.clicked = data.optInt("clk") == 1 || data.optBoolean("clk");
        record.showTimestamp = data.optLong("show_ts");
        record.clickTimestamp = data.optLong("clk_ts");
        record.showLocation = data.optInt("show_loc");
        record.clickLocation = data.optInt("clk_loc");
        return record;
    }
}
