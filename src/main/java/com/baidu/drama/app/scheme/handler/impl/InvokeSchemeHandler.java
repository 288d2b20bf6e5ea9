package com.baidu.drama.app.scheme.handler.impl;

import android.content.Context;
import android.content.Intent;

import com.baidu.drama.app.scheme.SchemeBuilder;
import com.baidu.drama.app.scheme.ThirdPartySchemes;
import com.baidu.drama.app.scheme.handler.SchemeHandler;
import com.baidu.drama.route.DeepLinkRoute;

/**
 * A scheme of a known third-party app that no route takes opens that app, when it is installed.
 * Any other scheme is not handled.
 */
@DeepLinkRoute(scheme = "*")
public class InvokeSchemeHandler extends SchemeHandler {

    @Override
    public boolean handle(Context context, SchemeBuilder builder) {
        if (!builder.isExternal() || !ThirdPartySchemes.knownSchemes.contains(builder.getUri().getScheme())) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, builder.getUri());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
