/*
 * A two-field developer dialog for a cookie's name and value. Both fields start blank, and on OK
 * the pair goes to the bridge's setCookie.
 */
package com.baidu.drama.developer.widget.editor;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.drama.developer.DebugManager;

/**
 * Sets a cookie (name and value) in the cookie jar of the app's requests.
 */
public class CookieEditor extends ValueEditor {

    private CookieEditor(Context context) {
        super(context);
    }

    public static CookieEditor getInstance(Context context) {
        return new CookieEditor(context);
    }

    @Override
    protected String getTitle() {
        return "Cookie";
    }

    @Override
    protected String[] getHints() {
        return new String[]{"name", "value"};
    }

    @Override
    protected String[] getValues() {
        // Blank rather than read back, so each cookie is typed in full.
        return new String[]{"", ""};
    }

    @Override
    protected void save(String[] values) {
        // A blank name, after ValueEditor trims it, saves nothing. An empty value is still passed
        // on.
        if (!TextUtils.isEmpty(values[0])) {
            DebugManager.getInstance().getBridge().setCookie(values[0], values[1]);
        }
    }
}
