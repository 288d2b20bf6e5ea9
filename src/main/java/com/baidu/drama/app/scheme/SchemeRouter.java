/*
 * Lazily created singleton that routes SchemeBuilder requests through a SchemeHandlerRegistry. On
 * construction, RouteRegistry fills one list with handler classes and one with activity classes,
 * and each is registered in list order before any routing. route rejects a null context, builder
 * or URI and passes everything else to the registry.
 */
package com.baidu.drama.app.scheme;

import android.app.Activity;
import android.content.Context;

import com.baidu.drama.app.scheme.core.SchemeHandlerRegistry;
import com.baidu.drama.app.scheme.handler.SchemeHandler;
import com.baidu.drama.registry.RouteRegistry;
import com.baidu.hao123.framework.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SchemeRouter {

    private static final String TAG = SchemeRouter.class.getName();

    private static SchemeRouter instance;

    private final SchemeHandlerRegistry registry;

    private SchemeRouter() {
        registry = new SchemeHandlerRegistry();
        init();
    }

    public static SchemeRouter getInstance() {
        if (instance == null) {
            synchronized (SchemeRouter.class) {
                if (instance == null) {
                    instance = new SchemeRouter();
                }
            }
        }
        return instance;
    }

    private void init() {
        List<Class<? extends SchemeHandler>> providers = new ArrayList<>();
        List<Class<? extends Activity>> acts = new ArrayList<>();
        // RouteRegistry fills the lists passed in rather than returning them, so registration
        // order follows the order it adds entries.
        RouteRegistry.registerRoutes(providers, acts);
        for (Class<? extends SchemeHandler> provider : providers) {
            this.registerHandler(provider);
        }
        for (Class<? extends Activity> act : acts) {
            this.registerActivity(act);
        }
    }

    private void registerActivity(Class<? extends Activity> act) {
        this.registry.registerActivity(act);
    }

    private void registerHandler(Class<? extends SchemeHandler> handler) {
        this.registry.registerHandler(handler);
    }

    public boolean route(Context ctx, SchemeBuilder scheme) {
        // All three null cases return false with the same log message instead of throwing.
        if (null == ctx || null == scheme || null == scheme.getUri()) {
            LogUtils.error(TAG, "params is not null");
            return false;
        }
        return registry.handle(ctx, scheme);
    }
}
