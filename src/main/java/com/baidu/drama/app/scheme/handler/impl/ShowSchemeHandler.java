/*
 * Handles the search deep link by starting the search activity through the handler registry. The
 * incoming builder is passed along, and its result is returned unchanged.
 */
package com.baidu.drama.app.scheme.handler.impl;

import android.content.Context;

import com.baidu.drama.app.scheme.SchemeBuilder;
import com.baidu.drama.app.scheme.core.SchemeHandlerRegistry;
import com.baidu.drama.app.scheme.handler.SchemeHandler;
import com.baidu.drama.route.DeepLinkRoute;
import com.baidu.drama.app.search.SearchActivity;

/**
 * bddrama://search opens the search page, with the scheme's extras.
 */
@DeepLinkRoute(host = "search")
public class ShowSchemeHandler extends SchemeHandler {

    @Override
    public boolean handle(Context context, SchemeBuilder builder) {
        // No check here: every matching link leads to a start attempt.
        return SchemeHandlerRegistry.startActivity(context, SearchActivity.class, builder);
    }
}
