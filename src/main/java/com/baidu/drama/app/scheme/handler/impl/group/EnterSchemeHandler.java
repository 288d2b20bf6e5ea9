/*
 * Handles the author other deep link by starting the other-user activity through the handler
 * registry. The incoming builder is passed along, and its result is returned.
 */
package com.baidu.drama.app.scheme.handler.impl.group;

import android.content.Context;

import com.baidu.drama.app.scheme.SchemeBuilder;
import com.baidu.drama.app.scheme.core.SchemeHandlerRegistry;
import com.baidu.drama.app.scheme.handler.SchemeHandler;
import com.baidu.drama.route.DeepLinkRoute;
import com.baidu.drama.app.my.OtherActivity;

/**
 * bddrama://author/other opens another user's page.
 */
@DeepLinkRoute(host = "author", path = "/other")
public class EnterSchemeHandler extends SchemeHandler {

    @Override
    public boolean handle(Context context, SchemeBuilder builder) {
        // No precondition: every matching link leads to a start attempt.
        return SchemeHandlerRegistry.startActivity(context, OtherActivity.class, builder);
    }
}
