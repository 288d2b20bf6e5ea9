package com.baidu.hao123.framework.ptr;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh layout the feed and news pages declare in their layouts; its header is
 * set up by the page (PtrHeaderManager).
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
