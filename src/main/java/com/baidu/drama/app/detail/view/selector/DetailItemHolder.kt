/*
 * Base holder for items in the horizontal selector lists. When HorizontalListPageView's adapter
 * creates a holder, it sets the log provider, PlaybackStore, pager controller and container model
 * it shares with that holder.
 */
package com.baidu.drama.app.detail.view.selector

import android.view.View
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.detail.playrecord.PlaybackStore
import com.baidu.drama.infrastructure.adapter.BaseViewHolder
import com.baidu.minivideo.widget.pager.PagerController
import com.baidu.minivideo.widget.pager.secondary.ContainerModel

abstract class DetailItemHolder<T>(itemView: View) : BaseViewHolder<T>(itemView) {
    //点击事件
    var detailController: PlaybackStore? = null
        private set

    //最新的数据获取管理器
    var pagerProvider: ContainerModel? = null

    //显示切换使用
    var secondaryActionLinkage: PagerController? = null

    //页面信息Provider
    var logProvider: PageInfoProvider? = null
    /**
     * This is the only way to set detailController, because its setter is private.
     */
    fun setItemClickListener(controller: PlaybackStore?) {
        this.detailController = controller
    }
}
