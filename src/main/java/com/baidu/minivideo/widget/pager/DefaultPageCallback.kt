/*
 * Implements every PageBinder method as a no-op, so a subclass overrides only the callbacks it
 * needs, and an instance can stand where a binder is required but no work should happen.
 */
package com.baidu.minivideo.widget.pager

import com.baidu.minivideo.widget.pager.secondary.ContainerModel

open class DefaultPageCallback : PageBinder {

    override fun onViewRecycled(holder: PageHolder) {
    }

    override fun bindPageState(holder: PageHolder, switchInfo: PagerState.LayoutState) {
    }

    override fun bindPageWithState(pageIndex: Int, pageCount: Int, selectedInfo: PagerState.ScrollInfo, containerModel: ContainerModel, pageHolder: PageHolder, pageModel: ViewType?) {
    }

    override fun bindPageItem(holder: PageHolder, pageModel: ViewType) {
    }

    override fun onBindItemWithPayloads(holder: PageHolder, pageModel: ViewType, payloads: List<Any>) {
    }

}
