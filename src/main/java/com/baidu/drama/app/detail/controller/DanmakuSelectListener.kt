/*
 * Keeps the danmaku role cache in step with the page the pager settles on. On each settled bind of
 * an EpisodeDetail page, it caches that drama's role info in BarrageRoleCacheManager. When the
 * scroll info reports transition type 1, it empties the cache first.
 */
package com.baidu.drama.app.detail.controller

import com.baidu.drama.app.detail.danmaku.external.BarrageRoleCacheManager
import com.baidu.drama.app.detail.entity.EpisodeDetail
import com.baidu.minivideo.widget.pager.DefaultPageCallback
import com.baidu.minivideo.widget.pager.PageHolder
import com.baidu.minivideo.widget.pager.PagerState
import com.baidu.minivideo.widget.pager.ViewType
import com.baidu.minivideo.widget.pager.secondary.ContainerModel

class DanmakuSelectListener : DefaultPageCallback() {

    private var selectedInfo: PagerState.ScrollInfo? = null

    override fun bindPageWithState(position: Int,
                                   secondary: Int,
                                   scrollInfo: PagerState.ScrollInfo,
                                   pageContainer: ContainerModel,
                                   pageHolder: PageHolder,
                                   pageModel: ViewType?) {
        // Binds made while the user is still dragging are ignored, so the cache only changes for a
        // settled page.
        if (scrollInfo.isDragging) {
            return
        }
        // This is recorded even for non-episode pages, but in this class it is only read a few
        // steps below.
        selectedInfo = scrollInfo
        if (pageModel !is EpisodeDetail) {
            return
        }
        // Clearing before caching means a type 1 transition leaves only the new drama's roles.
        // Other types add to what is already cached.
        if (selectedInfo?.getTransitionType() == 1) {
            clearDanmakuCache()
        }
        updateDanmaku(pageModel)
    }

    private fun clearDanmakuCache() {
        BarrageRoleCacheManager.instance.clearCache()
    }

    private fun updateDanmaku(item: EpisodeDetail?) {
        BarrageRoleCacheManager.instance.cacheRoles(item?.dramaInfo?.roleInfo)
    }

}
