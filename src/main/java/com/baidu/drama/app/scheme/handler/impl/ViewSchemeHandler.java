/*
 * Handles the swan update deep link by running the app's update check from the calling activity.
 * The link is reported as handled once the check has started.
 */
package com.baidu.drama.app.scheme.handler.impl;

import android.app.Activity;
import android.content.Context;

import com.baidu.drama.app.scheme.SchemeBuilder;
import com.baidu.drama.app.scheme.handler.SchemeHandler;
import com.baidu.drama.config.update.UpdateUtils;
import com.baidu.drama.route.DeepLinkRoute;

/**
 * bddrama://swan/update checks for a new version of the app, asking before it downloads.
 */
@DeepLinkRoute(host = "swan", path = "/update")
public class ViewSchemeHandler extends SchemeHandler {

    @Override
    public boolean handle(Context context, SchemeBuilder builder) {
        // The update check needs an Activity, so an application or service context gets false and
        // nothing runs.
        if (!(context instanceof Activity)) {
            return false;
        }
        UpdateUtils.checkUpdate((Activity) context, true, true, true, null);
        return true;
    }
}
