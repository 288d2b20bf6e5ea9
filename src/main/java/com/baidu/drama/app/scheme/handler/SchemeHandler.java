package com.baidu.drama.app.scheme.handler;

import android.content.Context;

import com.baidu.drama.app.scheme.SchemeBuilder;

/**
 * Handles the schemes its DeepLinkRoute names. SchemeHandlerRegistry creates one instance per
 * class, so a handler needs a public constructor without arguments.
 */
public abstract class SchemeHandler {

    /**
     * Returns whether the scheme was handled.
     */
    public abstract boolean handle(Context context, SchemeBuilder builder);
}
