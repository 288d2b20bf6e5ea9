/*
 * Turns an https link into an internal webview deep link. The original address travels as the url
 * extra, and the caller's extras, request code and task reuse carry over to the new launch.
 */
package com.baidu.drama.app.scheme.handler.impl;

import android.content.Context;
import android.os.Bundle;

import com.baidu.drama.app.scheme.SchemeBuilder;
import com.baidu.drama.app.scheme.handler.SchemeHandler;
import com.baidu.drama.route.DeepLinkRoute;

/**
 * A web address (https) opens in the app's web view page, with the scheme's extras.
 */
@DeepLinkRoute(scheme = "https")
public class OpenSchemeHandler extends SchemeHandler {

    @Override
    public boolean handle(Context context, SchemeBuilder builder) {
        Bundle extras = new Bundle();
        // A link without extras still launches, with only the url extra.
        if (builder.getExtra() != null) {
            extras.putAll(builder.getExtra());
        }
        // Put after the caller's extras are copied, so a url extra from the caller is replaced by
        // the real address.
        extras.putString("url", builder.getUri().toString());
        return new SchemeBuilder("bddrama://webview")
                .putExtras(extras)
                .setRequestCode(builder.getRequestCode())
                .setReuseTask(builder.isReuseTask())
                .launch(context);
    }
}
