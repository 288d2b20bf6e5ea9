// Stand-in for the mini-app engine's API gate (com.baidu.swan, not served): refuses a call that
// has no API object or no API name; first of the pair is true when the call is refused.
package com.baidu.swan.apps.api.check;

import android.text.TextUtils;
import android.util.Pair;

import com.baidu.swan.apps.api.result.ApiResponse;

public class ApiChecker {

    public static Pair<Boolean, ApiResponse> checkApi(Object api, String apiName) {
        if (api == null || TextUtils.isEmpty(apiName)) {
            return new Pair<>(true, new ApiResponse(202, "api not found: " + apiName));
        }
        return new Pair<>(false, new ApiResponse(0, null));
    }
}
