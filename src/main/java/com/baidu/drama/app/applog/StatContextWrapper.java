/*
 * Gives a non-Activity context the public page fields that AppLog reads; subclasses supply
 * getPageName for MyAppState.
 */
package com.baidu.drama.app.applog;

import android.content.ContextWrapper;

public abstract class StatContextWrapper extends ContextWrapper implements
        MyAppState.PageNameProvider {
    public String page;
    public String subPage;
    public String prePage;
    public String preSubPage;
    public String source;

    protected StatContextWrapper() {
        super(null);
    }
}
