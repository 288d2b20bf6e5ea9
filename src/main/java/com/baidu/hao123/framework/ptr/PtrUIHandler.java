package com.baidu.hao123.framework.ptr;

import com.baidu.hao123.framework.ptr.indicator.PtrIndicator;

/**
 * Follows the states of a PtrFrameLayout to draw its header.
 */
public interface PtrUIHandler {

    /**
     * The header is closed again and everything is back to the start.
     */
    void onUIReset(PtrFrameLayout frame);

    /**
     * The header starts to show.
     */
    void onUIRefreshPrepare(PtrFrameLayout frame);

    void onUIRefreshBegin(PtrFrameLayout frame);

    void onUIRefreshComplete(PtrFrameLayout frame);

    /**
     * The header moved; status is one of the PTR_STATUS_ values of PtrFrameLayout.
     */
    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);
}
