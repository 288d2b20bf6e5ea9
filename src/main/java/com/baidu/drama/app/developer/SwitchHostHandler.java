/*
 * Routes deep links with host utils and path /switch_host to this handler, whose handle returns
 * false without using the context or the scheme builder.
 */
package com.baidu.drama.app.developer;

import android.content.Context;

import com.baidu.drama.app.scheme.SchemeBuilder;
import com.baidu.drama.app.scheme.handler.SchemeHandler;
import com.baidu.drama.route.DeepLinkRoute;

@DeepLinkRoute(host = "utils", path = "/switch_host")
public class SwitchHostHandler extends SchemeHandler {
    @Override
    public boolean handle(Context context, SchemeBuilder builder) {
        return false;
    }
}
