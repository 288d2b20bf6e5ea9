/*
 * Keeps SchemeHandlers keyed by their scheme names, in registration order, and offers a request to
 * each in turn. dispatch returns true as soon as one handle call returns true. It returns false
 * when no handler accepts the request, or when anything throws during the loop.
 */
package com.baidu.searchbox.h.handler;

import android.content.Context;

import com.baidu.searchbox.unitedscheme.SchemeParams;
import com.baidu.searchbox.unitedscheme.UnitedRequest;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class SchemeDispatcher {

    /**
     * Registering a second handler under the same name replaces the first one but keeps the first
     * one's place in iteration order, as LinkedHashMap does on re-insertion.
     */
    private Map<String, SchemeHandler> handlers = Collections.synchronizedMap(new LinkedHashMap<String, SchemeHandler>());

    public boolean dispatch(Context context, SchemeParams params, UnitedRequest request) {
        try {
            Set<Map.Entry<String, SchemeHandler>> entrySet = handlers.entrySet();
            for (Map.Entry<String, SchemeHandler> entry : entrySet) {
                SchemeHandler handler = entry.getValue();
                if (handler != null && handler.handle(context, params, request)) {
                    return true;
                }
            }
        } catch (Exception e) { }
        return false;
    }

    public void register(SchemeHandler handler) {
        if (handler == null) return;
        handlers.put(handler.getSchemeName(), handler);
    }

    /**
     * 查看注册的handler是否为空
     * @return boolean
     */
    public boolean isEmpty() {
        return handlers.isEmpty();
    }
}
