/*
 * Takes the "text" extra of the copy route and passes it to FeedbackActivity's clipboard helper;
 * the registry returns this handler's result as the scheme's own.
 */
package com.baidu.drama.app.scheme.handler.impl;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.drama.app.scheme.SchemeBuilder;
import com.baidu.drama.app.scheme.handler.SchemeHandler;
import com.baidu.drama.app.setting.FeedbackActivity;
import com.baidu.drama.route.DeepLinkRoute;

/**
 * bddrama://copy?text=... puts the text on the clipboard.
 */
@DeepLinkRoute(host = "copy")
public class ActionSchemeHandler extends SchemeHandler {

    @Override
    public boolean handle(Context context, SchemeBuilder builder) {
        String text = builder.getStringExtra("text");
        // A missing or empty text copies nothing and returns false, so the registry's handle also
        // reports false.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        FeedbackActivity.copyToClipboard(context, text);
        return true;
    }
}
