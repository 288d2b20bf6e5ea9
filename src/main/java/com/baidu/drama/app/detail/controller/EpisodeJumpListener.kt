/*
 * Appends an ending recommendation page after the last loaded episode. onViewRecycled gives every
 * RecommendEndHolder the one EndingRecommendLoader this listener owns. bindPageWithState checks
 * each settled episode page and, when the drama has an ending and nothing more can be loaded, adds
 * a DetailPageItem to the container's model provider.
 */
package com.baidu.drama.app.detail.controller

import com.baidu.drama.app.detail.entity.DetailPageItem
import com.baidu.drama.app.detail.entity.EpisodeDetail
import com.baidu.drama.app.detail.entity.VideoType
import com.baidu.drama.app.detail.loader.EndingRecommendLoader
import com.baidu.drama.app.detail.page.RecommendEndHolder
import com.baidu.minivideo.widget.pager.DefaultPageCallback
import com.baidu.minivideo.widget.pager.PageHolder
import com.baidu.minivideo.widget.pager.PagerState
import com.baidu.minivideo.widget.pager.ViewType
import com.baidu.minivideo.widget.pager.secondary.ContainerModel

class EpisodeJumpListener : DefaultPageCallback() {

    private val pageFlags = EndingRecommendLoader()

    override fun onViewRecycled(pageHolder: PageHolder) {
        if (pageHolder is RecommendEndHolder) {
            pageHolder.setLoader(pageFlags)
        }
    }

    override fun bindPageWithState(position: Int,
                                   secondary: Int,
                                   scrollInfo: PagerState.ScrollInfo,
                                   pageContainer: ContainerModel,
                                   pageHolder: PageHolder,
                                   pageModel: ViewType?) {
        if (scrollInfo.isDragging) {
            return
        }

        // This early return also stops the appended recommendation page from triggering another
        // append when it is bound.
        if (pageModel is DetailPageItem) {
            // ignore new inserted items
            return
        }

        (pageModel as? EpisodeDetail)?.let {
            // This return leaves bindPageWithState, not just the let block, so other video types
            // never add a page.
            if (it.getVideoType() != VideoType.EPISODE) {
                return
            }
            val drama = it.dramaInfo
            val hasEnding = drama?.isHasEnding ?: false
            // A missing data loader counts as having nothing more to load, because null is not
            // equal to true.
            val hasRecommend = pageContainer.dataLoader?.canLoadNext() == true
            val pagerController = pageContainer.pagerController
            // A missing pager controller counts as unstable, which blocks the append.
            val isStableState = pagerController?.let {
                !it.isScrolling
            } ?: false
            if (hasEnding && isStableState && !hasRecommend) {
                // Smooth scroll is turned off before the page is inserted. Example: drama has an
                // ending, pager idle, loader cannot load next: the page is appended. If any one of
                // these fails, nothing is added.
                pageContainer.pagerController?.setSmoothScroll(false)
                val recommendModel = DetailPageItem(it.dramaInfo?.dramaId,
                        it.dramaInfo,
                        2)
                pageContainer.pageModelProvider?.addPageModel(recommendModel)
            }
        }
    }

}
