/*
 * Implements every PageAdapterBinder method as a no-op, so an open subclass can override only the
 * events it cares about.
 */
package com.baidu.minivideo.widget.pager.adapter

import com.baidu.minivideo.widget.pager.PageHolder
import com.baidu.minivideo.widget.pager.PagerState.LayoutState
import com.baidu.minivideo.widget.pager.PagerState.ScrollInfo
import com.baidu.minivideo.widget.pager.ViewType

open class EmptyPageCallback : PageAdapterBinder {
    override fun onViewRecycled(holder: PageHolder) {}
    override fun bindPageItem(holder: PageHolder, pageModel: ViewType) {}
    /**
     * pageModel may be null here, because the selection path looks the item up with a nullable
     * getter.
     */
    override fun bindPage(position: Int, scrollInfo: ScrollInfo, holder: PageHolder, pageModel: ViewType?) {}
    override fun bindPageState(holder: PageHolder, layoutState: LayoutState) {}
}
