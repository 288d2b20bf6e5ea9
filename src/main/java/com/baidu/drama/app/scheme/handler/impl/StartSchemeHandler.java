package com.baidu.drama.app.scheme.handler.impl;

import android.app.Activity;
import android.content.Context;

import com.baidu.drama.app.scheme.SchemeBuilder;
import com.baidu.drama.app.scheme.handler.SchemeHandler;
import com.baidu.drama.route.DeepLinkRoute;

/**
 * bddrama://close closes the page that launched the scheme, such as a web page that is done.
 */
@DeepLinkRoute(host = "close")
public class StartSchemeHandler extends SchemeHandler {

    @Override
    public boolean handle(Context context, SchemeBuilder builder) {
        if (!(context instanceof Activity)) {
            return false;
        }
        ((Activity) context).finish();
        return true;
    }
}
