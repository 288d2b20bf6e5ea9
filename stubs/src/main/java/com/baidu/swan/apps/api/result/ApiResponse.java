// Stand-in for the mini-app engine's API result (com.baidu.swan, not served): a status code, its
// message and optional data, written as the JSON the JS side reads.
package com.baidu.swan.apps.api.result;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {
    private final int status;
    private final String message;
    private final JSONObject data;

    public ApiResponse(int status, String message) {
        this(status, message, null);
    }

    public ApiResponse(int status, String message, JSONObject data) {
        this.status = status;
        this.message = message;
        this.data = data;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("status", String.valueOf(status));
            if (message != null) {
                json.put("message", message);
            }
            if (data != null) {
                json.put("data", data);
            }
        } catch (JSONException e) {
            return "{}";
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
