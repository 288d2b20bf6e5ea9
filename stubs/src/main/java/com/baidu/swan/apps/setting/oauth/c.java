// Stand-in for the mini-app engine's authorization helper (com.baidu.swan, not served), under the
// name and member names the app uses.
package com.baidu.swan.apps.setting.oauth;

import android.text.TextUtils;

import com.baidu.searchbox.unitedscheme.UnitedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class c {

    /** Whether the result grants its scope. */
    public static boolean b(h result) {
        return result != null && result.granted;
    }

    /** Answers the scheme's callback with the refusal in result. */
    public static void a(h result, UnitedRequest request, String callback) {
        if (request == null || TextUtils.isEmpty(callback)) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("status", String.valueOf(result == null ? 402 : result.errorCode));
            json.put("message", result == null ? "not authorized" : result.errorMessage);
        } catch (JSONException e) {
            return;
        }
        request.invokeCallback(callback, json.toString());
    }
}
