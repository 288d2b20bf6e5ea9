/*
 * route forwards a request to the listener currently held by SchemeRegistry and returns that
 * listener's handle result. When no listener is set it returns false, the same result as an
 * unhandled request.
 */
package com.baidu.searchbox.h.router;

import android.content.Context;

import com.baidu.searchbox.unitedscheme.SchemeParams;
import com.baidu.searchbox.unitedscheme.SchemeRegistry;
import com.baidu.searchbox.unitedscheme.UnitedRequest;

public class SchemeRouter {

    public static boolean route(Context context, SchemeParams params, UnitedRequest request) {
        SchemeListener listener = SchemeRegistry.getSchemeListener();
        if (listener == null) {
            return false;
        }
        return listener.handle(context, params, request);
    }

}
