/*
 * Builds the initial episode pages for the related video pager from one of three holder kinds. A
 * request id only sets the request id. A single entity anchors one page. A multi-entity list keeps
 * all its episodes and their previous and next flags. The constructor sets the request id, header
 * and tail, and onInitialize then replays the kept episodes through the notify calls.
 */
package com.baidu.drama.app.detail.pages

import com.baidu.drama.app.detail.entity.EpisodeDetail
import com.baidu.drama.app.detail.request.model.DetailEntityItem
import com.baidu.drama.app.detail.request.model.MultiEntityItem
import com.baidu.drama.app.detail.request.model.RequestIdItem
import com.baidu.minivideo.widget.pager.ValueHolder

class EpisodePages(valueHolder: ValueHolder) : RelatedVideoPager(valueHolder) {

    private var currentItem: EpisodeDetail? = null
    private var items: List<EpisodeDetail>? = null

    override val isAnchoredLoad: Boolean
        get() = currentItem != null

    init {
        if (valueHolder is RequestIdItem) {
            setRequestId(valueHolder.requestId)
        } else if (valueHolder is DetailEntityItem) {
            // 需要创建一页数据
            currentItem = valueHolder.detailEntity
            val dramaId = currentItem?.dramaInfo?.dramaId ?: ""
            setRequestId(dramaId)
            val watchInfo = currentItem?.watchInfo
            val episodeId = watchInfo?.episodeId
            val episodeIndex = watchInfo?.episodeOrder ?: 0
            // Header and tail both point at the same episode. A missing episode order becomes 0.
            setHeader(episodeId, episodeIndex)
            setTail(episodeId, episodeIndex)
        } else if (valueHolder is MultiEntityItem) {
            // 需要创建多页数据
            val itemList = valueHolder.multiEntity.entityList
            // isHasPrevPage sets hasPrevious, and isHasNextPage sets hasNext.
            hasPrevious = valueHolder.multiEntity.isHasPrevPage()
            hasNext = valueHolder.multiEntity.isHasNextPage()
            // An empty list sets no request id, header or tail and keeps items null, so
            // onInitialize adds no pages.
            if (itemList.size > 0) {
                val itemFirst: EpisodeDetail = itemList.first()
                val dramaId = itemFirst.dramaInfo?.dramaId ?: ""
                setRequestId(dramaId)
                val episodeId = itemFirst.watchInfo?.episodeId
                val episodeIndex = itemFirst.watchInfo?.episodeOrder ?: 0
                setHeader(episodeId, episodeIndex)
                val itemLast: EpisodeDetail = itemList.last()
                val tailId = itemLast.watchInfo?.episodeId
                val tailIndex = itemLast.watchInfo?.episodeOrder ?: 0
                // Example: episodes ordered 4 to 9 give a header at order 4 and a tail at order 9.
                setTail(tailId, tailIndex)
                items = itemList
            }
        }
    }

    override fun onInitialize() {
        // The constructor branches are exclusive, so at most one of these two blocks runs.
        currentItem?.let {
            notifyCompleted(0, null)
            notifyPageAdded(0, 1, it)
            notifyHasMore(0, true)
        }
        val localPageSize = items?.size ?: 0
        if (localPageSize > 0) {
            notifyCompleted(0, null)
            items?.forEach {
                notifyPageAdded(0, 1, it)
            }
            notifyHasMore(0, true)
        }
    }
}
