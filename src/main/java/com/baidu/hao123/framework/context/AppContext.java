package com.baidu.hao123.framework.context;

import android.content.Context;

import com.baidu.hao123.framework.BaseApplication;

/**
 * The application context, for code that has no context at hand.
 */
public final class AppContext {

    private AppContext() {
    }

    public static Context get() {
        return BaseApplication.getInstance();
    }
}
