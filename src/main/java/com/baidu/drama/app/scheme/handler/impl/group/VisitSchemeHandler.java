/*
 * Handles the setting space deep link by starting the manage-space activity through the handler
 * registry. The incoming builder is passed along, and its result is returned.
 */
package com.baidu.drama.app.scheme.handler.impl.group;

import android.content.Context;

import com.baidu.drama.app.scheme.SchemeBuilder;
import com.baidu.drama.app.scheme.core.SchemeHandlerRegistry;
import com.baidu.drama.app.scheme.handler.SchemeHandler;
import com.baidu.drama.route.DeepLinkRoute;
import com.baidu.drama.app.setting.ManageSpaceActivity;

/**
 * bddrama://setting/space opens the storage page.
 */
@DeepLinkRoute(host = "setting", path = "/space")
public class VisitSchemeHandler extends SchemeHandler {

    @Override
    public boolean handle(Context context, SchemeBuilder builder) {
        // No check here: every matching link leads to a start attempt.
        return SchemeHandlerRegistry.startActivity(context, ManageSpaceActivity.class, builder);
    }
}
