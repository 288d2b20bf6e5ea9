package com.baidu.hao123.framework.ptr;

import android.view.View;

/**
 * A handler that allows a pull whenever the content is scrolled to its top.
 */
public abstract class PtrDefaultHandler implements PtrHandler {

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return content != null && !content.canScrollVertically(-1);
    }
}
