/*
 * Hands the about route to the registry's startActivity, which passes along the scheme's extras,
 * flags, request code and transition animations.
 */
package com.baidu.drama.app.scheme.handler.impl;

import android.content.Context;

import com.baidu.drama.app.scheme.SchemeBuilder;
import com.baidu.drama.app.scheme.core.SchemeHandlerRegistry;
import com.baidu.drama.app.scheme.handler.SchemeHandler;
import com.baidu.drama.route.DeepLinkRoute;
import com.baidu.drama.app.setting.AboutUsActivity;

/**
 * bddrama://setting/about opens the about page.
 */
@DeepLinkRoute(host = "setting", path = "/about")
public class ForwardSchemeHandler extends SchemeHandler {

    @Override
    public boolean handle(Context context, SchemeBuilder builder) {
        // Returns false if starting the page fails.
        return SchemeHandlerRegistry.startActivity(context, AboutUsActivity.class, builder);
    }
}
