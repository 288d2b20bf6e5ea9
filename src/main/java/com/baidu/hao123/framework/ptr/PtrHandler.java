package com.baidu.hao123.framework.ptr;

import android.view.View;

/**
 * Decides whether a pull may start and does the refresh.
 */
public interface PtrHandler {

    /**
     * Asked when a downward drag starts with the header closed: true lets it pull the header.
     */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    /**
     * The refresh starts; call frame.refreshComplete() when it is done.
     */
    void onRefreshBegin(PtrFrameLayout frame);
}
