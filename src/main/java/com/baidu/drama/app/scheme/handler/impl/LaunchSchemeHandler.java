/*
 * Handles the swan debug deep link by starting the mini-app debug activity through the handler
 * registry. It does so only in developer mode.
 */
package com.baidu.drama.app.scheme.handler.impl;

import android.content.Context;

import com.baidu.drama.app.developer.helper.DevModeHelper;
import com.baidu.drama.app.scheme.SchemeBuilder;
import com.baidu.drama.app.scheme.core.SchemeHandlerRegistry;
import com.baidu.drama.app.scheme.handler.SchemeHandler;
import com.baidu.drama.route.DeepLinkRoute;
import com.baidu.drama.app.swan.debug.SwanDebugActivity;

/**
 * bddrama://swan/debug opens the mini-app debug page, only in developer mode.
 */
@DeepLinkRoute(host = "swan", path = "/debug")
public class LaunchSchemeHandler extends SchemeHandler {

    @Override
    public boolean handle(Context context, SchemeBuilder builder) {
        // Outside developer mode the link is refused with false, and no activity starts.
        if (!DevModeHelper.isDev()) {
            return false;
        }
        // The builder is passed along, and the registry's result is returned as is.
        return SchemeHandlerRegistry.startActivity(context, SwanDebugActivity.class, builder);
    }
}
