/*
 * Binder contract used by an adapter: bind a page by position and scroll info, apply layout state,
 * bind item data, and handle recycling. It has no event, container model or payload variant.
 */
package com.baidu.minivideo.widget.pager.adapter;

import com.baidu.minivideo.widget.pager.PageHolder;
import com.baidu.minivideo.widget.pager.PagerState;
import com.baidu.minivideo.widget.pager.ViewType;

public interface PageAdapterBinder {
    void bindPage(int pos, PagerState.ScrollInfo info, PageHolder holder, ViewType viewType);

    void bindPageState(PageHolder holder, PagerState.LayoutState layoutState);

    void bindPageItem(PageHolder holder, ViewType viewType);

    void onViewRecycled(PageHolder holder);
}
