/*
 * Base for dispatcher handlers: getSchemeName gives the registration key, and handle returns false
 * unless overridden.
 */
package com.baidu.searchbox.h.handler;

import android.content.Context;

import com.baidu.searchbox.unitedscheme.SchemeParams;
import com.baidu.searchbox.unitedscheme.UnitedRequest;

public abstract class SchemeHandler {

    public abstract String getSchemeName();

    public boolean handle(Context context, SchemeParams params, UnitedRequest request) {
        return false;
    }

}
