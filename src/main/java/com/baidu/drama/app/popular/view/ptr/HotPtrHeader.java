/*
 * A pull-to-refresh header that holds only a blank child 48dp tall and passes every PtrUIHandler
 * callback to one optional listener. PtrHotRefreshFrameLayout installs it as its header and
 * registers it as a UI handler. As a result, the frame's reset, prepare, begin, complete and
 * position events reach this class and are relayed unchanged. While no listener is set, each
 * callback does nothing.
 */
package com.baidu.drama.app.popular.view.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.hao123.framework.ptr.PtrFrameLayout;
import com.baidu.hao123.framework.ptr.PtrUIHandler;
import com.baidu.hao123.framework.ptr.indicator.PtrIndicator;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class HotPtrHeader extends FrameLayout implements PtrUIHandler {
    /**
     * The single downstream handler. Null means events are dropped, and a later setPtrUiListener
     * call replaces the earlier handler.
     */
    private PtrUIHandler listener;

    public HotPtrHeader(Context context) {
        super(context);
        initView(null);
    }

    public HotPtrHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public HotPtrHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    /**
     * The attributes are ignored. The blank child exists only to give the header its height: 48dp
     * converted to pixels, for example 144px at density 3.
     */
    protected void initView(AttributeSet attributeSet) {
        // 添加占位视图，高度48dp
        addView(new View(getContext()),
                new LayoutParams(LayoutParams.MATCH_PARENT, UIUtil.dip2px(getContext(), 48d)));
    }

    public void setPtrUiListener(PtrUIHandler listener) {
        this.listener = listener;
    }

    /**
     * Each relay below checks the listener on every call, so the listener can be set or cleared at
     * any time without missing a null case.
     */
    @Override
    public void onUIReset(PtrFrameLayout frame) {
        if (listener != null) {
            listener.onUIReset(frame);
        }
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        if (listener != null) {
            listener.onUIRefreshPrepare(frame);
        }
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        if (listener != null) {
            listener.onUIRefreshBegin(frame);
        }
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        if (listener != null) {
            listener.onUIRefreshComplete(frame);
        }
    }

    /**
     * Called repeatedly while the header moves. All four arguments are passed through as received.
     */
    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
            PtrIndicator ptrIndicator) {
        if (listener != null) {
            listener.onUIPositionChange(frame, isUnderTouch, status, ptrIndicator);
        }
    }
}
