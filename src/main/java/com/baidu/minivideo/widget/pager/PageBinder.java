/*
 * Declares the callbacks that fill a PageHolder: a full bind with position, event, scroll info and
 * container model, plus separate hooks for layout state, item data, payload-based partial updates
 * and recycling.
 */
package com.baidu.minivideo.widget.pager;

import com.baidu.minivideo.widget.pager.secondary.ContainerModel;

import java.util.List;

public interface PageBinder {
    void bindPageWithState(int pos, int event
            , PagerState.ScrollInfo info, ContainerModel containerModel, PageHolder holder, ViewType viewType);

    void bindPageState(PageHolder holder, PagerState.LayoutState layoutState);

    void bindPageItem(PageHolder holder, ViewType viewType);

    void onBindItemWithPayloads(
            PageHolder holder, ViewType viewType, List<Object> payloads);

    void onViewRecycled(PageHolder holder);
}
