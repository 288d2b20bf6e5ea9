/*
 * Opens the push settings through the registry's shared startActivity, so the scheme's extras,
 * flags, request code, reuse and animations apply as for a registered activity.
 */
package com.baidu.drama.app.scheme.handler.impl;

import android.content.Context;

import com.baidu.drama.app.scheme.SchemeBuilder;
import com.baidu.drama.app.scheme.core.SchemeHandlerRegistry;
import com.baidu.drama.app.scheme.handler.SchemeHandler;
import com.baidu.drama.route.DeepLinkRoute;
import com.baidu.drama.app.setting.PushManageActivity;

/**
 * bddrama://setting/push opens the push settings.
 */
@DeepLinkRoute(host = "setting", path = "/push")
public class DispatchSchemeHandler extends SchemeHandler {

    @Override
    public boolean handle(Context context, SchemeBuilder builder) {
        // False when the activity could not be started.
        return SchemeHandlerRegistry.startActivity(context, PushManageActivity.class, builder);
    }
}
