// Stand-in for the mini-app engine's bookshelf API (com.baidu.swan, not served). There is no
// bookshelf service here: a call with unreadable params is answered 202, any other as not
// supported (101).
package com.baidu.swan.apps.module.bookshelf;

import android.text.TextUtils;

import com.baidu.swan.apps.api.base.SwanApiContext;
import com.baidu.swan.apps.api.result.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class BookshelfApi {
    private final SwanApiContext context;

    public BookshelfApi(SwanApiContext context) {
        this.context = context;
    }

    public ApiResponse insertBookshelf(String params) {
        return unsupported(params);
    }

    public ApiResponse queryBookshelf(String params) {
        return unsupported(params);
    }

    public ApiResponse navigateToBookshelf(String params) {
        return unsupported(params);
    }

    public ApiResponse updateBookshelfReadTime(String params) {
        return unsupported(params);
    }

    /** 202 for params that are not a JSON object, else 101. */
    public static ApiResponse unsupported(String params) {
        if (TextUtils.isEmpty(params)) {
            return new ApiResponse(202, "params is empty");
        }
        try {
            new JSONObject(params);
        } catch (JSONException e) {
            return new ApiResponse(202, "params is not json");
        }
        return new ApiResponse(101, "not supported");
    }
}
