// Stand-in for the mini-app engine's JSON helper (com.baidu.swan, not served), under the name the
// app calls it by.
package com.baidu.swan.apps.at;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class v {

    /** The JSON object in text, or an empty object when text is empty or not a JSON object. */
    public static JSONObject parseString(String text) {
        if (TextUtils.isEmpty(text)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
