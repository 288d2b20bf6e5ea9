/*
 * Callbacks a scheme listener implements. handle decides whether a request is consumed, and
 * onResult, onEvent and onInit cover results, events and setup. SchemeRouter fetches one from
 * SchemeRegistry and returns its handle result.
 */
package com.baidu.searchbox.h.router;

import android.content.Context;

import com.baidu.searchbox.unitedscheme.SchemeParams;
import com.baidu.searchbox.unitedscheme.SchemeResult;
import com.baidu.searchbox.unitedscheme.UnitedRequest;

public interface SchemeListener {

    /**
     * No-op instance: handle returns false, so a request routed here counts as unhandled, and the
     * other calls do nothing.
     */
    SchemeListener EMPTY = new SchemeListener() {

        @Override
        public boolean handle(Context context, SchemeParams params, UnitedRequest request) { return false; }

        @Override
        public void onResult(Context context, SchemeResult.Data params) { }

        @Override
        public void onEvent(String activityId, String eventName) { }

        @Override
        public void onInit(Context context) { }
    };

    /**
     * 分发scheme
     * @param context
     * @param params
     * @param request
     */
    boolean handle(Context context, SchemeParams params, UnitedRequest request);

    void onResult(Context context, SchemeResult.Data params);

    void onEvent(String key, String id);

    void onInit(Context context);

}
