package com.baidu.drama.app.detail.controller;

import com.baidu.minivideo.widget.pager.PagerState;

/**
 * Interface for listener to listen pager state
 */

public interface PagerListener {

    /**
     * Receives the pager layout state to listen on.
     */
    void addPageListener(PagerState.LayoutState layoutState);
}
