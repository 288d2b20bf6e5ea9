/*
 * Takes the "url" extra of the browser route, checks it and hands it to whatever app answers
 * ACTION_VIEW for it.
 */
package com.baidu.drama.app.scheme.handler.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.drama.app.scheme.SchemeBuilder;
import com.baidu.drama.app.scheme.handler.SchemeHandler;
import com.baidu.drama.route.DeepLinkRoute;

/**
 * bddrama://browser?url=... opens the web address in the system's browser instead of the app's
 * web view.
 */
@DeepLinkRoute(host = "browser")
public class BrowseSchemeHandler extends SchemeHandler {

    @Override
    public boolean handle(Context context, SchemeBuilder builder) {
        String url = builder.getStringExtra("url");
        if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The context may be the application rather than an activity, and starting from it needs a
        // new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
