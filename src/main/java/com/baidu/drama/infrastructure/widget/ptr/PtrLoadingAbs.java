/*
 * Base type for the loading headers that PtrHeaderManager installs, adding background, tips and
 * container access to PtrUIHandler.
 */
package com.baidu.drama.infrastructure.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.baidu.hao123.framework.ptr.PtrUIHandler;
import com.baidu.hao123.framework.widget.layoutview.MLinearLayout;

public abstract class PtrLoadingAbs extends MLinearLayout<Void> implements PtrUIHandler {

    public PtrLoadingAbs(Context context) {
        super(context);
    }

    public PtrLoadingAbs(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrLoadingAbs(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Implementations pass this value to setBackgroundResource, so it is a resource id such as
     * R.color.white.
     */
    public abstract void setHeaderBg(int color);

    public abstract LinearLayout getAmazeParent();

    public abstract void setTipsText(String tips);
}
