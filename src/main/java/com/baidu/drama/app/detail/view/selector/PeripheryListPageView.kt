/*
 * Shows a drama's periphery videos as a horizontal list. Each EpisodeDetail is bound through
 * PeripheryCardHolder using the item_flipper_periphery layout, and pages come from EpisodePages
 * for the current drama id.
 */
package com.baidu.drama.app.detail.view.selector

import android.content.Context
import com.baidu.drama.app.detail.entity.EpisodeDetail
import com.baidu.drama.app.detail.entity.VideoType
import com.baidu.drama.app.detail.pages.EpisodePages
import com.baidu.drama.app.detail.request.model.RequestIdItem
import com.baidu.drama.infrastructure.adapter.AdapterBuilder
import com.baidu.drama.infrastructure.adapter.BaseRecyclerAdapter
import com.baidu.minivideo.widget.pager.DataLoader
import com.baidu.minivideo.widget.pager.ViewType
import com.baidu.mv.drama.R

/**
 * 周边。
 */
class PeripheryListPageView(context: Context) : HorizontalListPageView(context) {

    override fun createAdapter(): BaseRecyclerAdapter<ViewType> {
        return AdapterBuilder.create(context)
                .register(EpisodeDetail::class.java, R.layout.item_flipper_periphery, PeripheryCardHolder::class.java)
                .build<ViewType>()
    }

    override val bindVideoType: VideoType get() {
        return VideoType.PERIPHERY
    }

    override fun createPagerFactory(): DataLoader {
        val detailEntity = this.currentVideoDetailEntity
        // A missing drama or drama id is sent as an empty id string.
        val request = RequestIdItem(detailEntity?.dramaInfo?.dramaId ?: "")
        return EpisodePages(request)
    }
}
