/*
 * Forwards settled page changes to two outside listeners, picked by the scroll orientation.
 * Orientations 0 and 1 report the drama info and the primary position to the
 * EpisodeUpdateListener. Orientation 2 reports the drama id, the episode id and the secondary
 * index to the series EpisodeSelectListener. Any other orientation, a dragging scroll, or a page
 * that is not an EpisodeDetail sends nothing.
 */
package com.baidu.drama.app.detail.controller

import com.baidu.drama.app.detail.entity.EpisodeDetail
import com.baidu.drama.app.detail.feed.EpisodeUpdateListener
import com.baidu.drama.app.detail.feed.EpisodeSelectListener as SeriesEpisodeListener
import com.baidu.minivideo.widget.pager.DefaultPageCallback
import com.baidu.minivideo.widget.pager.PageHolder
import com.baidu.minivideo.widget.pager.PagerState
import com.baidu.minivideo.widget.pager.ViewType
import com.baidu.minivideo.widget.pager.secondary.ContainerModel

class EpisodeSelectListener(private var episodeListener: EpisodeUpdateListener?,
                            private var seriesListener: SeriesEpisodeListener?)
    : DefaultPageCallback() {

    override fun bindPageWithState(position: Int,
                                   secondary: Int,
                                   scrollInfo: PagerState.ScrollInfo,
                                   pageContainer: ContainerModel,
                                   pageHolder: PageHolder,
                                   pageModel: ViewType?) {
        if (scrollInfo.isDragging) {
            return
        }
        val itemModel = pageModel as? EpisodeDetail
        itemModel?.let {
            when (scrollInfo.getOrientation()) {
                0, 1 -> {
                    // A page without drama info is skipped for this orientation and no update is
                    // sent.
                    val item = it.dramaInfo ?: return
                    episodeListener?.onDramaUpdate(item, position)
                }
                2 -> {
                    // Missing ids are passed as empty strings rather than skipping the call, so
                    // the series listener always gets the secondary index.
                    val dramaId = it.dramaInfo?.dramaId ?: ""
                    val episodeId = it.watchInfo?.episodeId ?: ""
                    seriesListener?.onEpisodeSelected(dramaId, episodeId, secondary)
                }
            }
        }
    }

}
