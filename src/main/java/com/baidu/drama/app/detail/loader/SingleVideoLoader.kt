/*
 * Loader for the pager page of a single episode. Built from a DetailEntityItem, it stores that
 * episode, sets head and tail to its episode order, and derives hasMore from whether it is the
 * last episode. Built from a RequestIdItem, it records only the drama id taken from the request id
 * and publishes nothing. onInitialize publishes the stored episode as the only entry of page 0.
 */
package com.baidu.drama.app.detail.loader

import com.baidu.drama.app.detail.entity.EpisodeDetail
import com.baidu.drama.app.detail.request.model.DetailEntityItem
import com.baidu.drama.app.detail.request.model.RequestIdItem
import com.baidu.minivideo.widget.pager.ValueHolder

class SingleVideoLoader(transform: ValueHolder) : EpisodeListDataLoader(transform) {
    private var entity: EpisodeDetail? = null

    init {
        // Stays empty for any other item type, so setDramaId then receives an empty string.
        var id = ""
        if (transform is DetailEntityItem) {
            entity = transform.detailEntity
            id = entity?.dramaInfo?.dramaId ?: ""
            val index = entity?.watchInfo?.episodeOrder ?: 0
            // Head and tail start at the same order, e.g. episode 5 gives the range 5..5; a
            // missing order becomes 0.
            headIndex = index
            tailIndex = index
            // more episodes follow unless this one is known to be the last
            hasMore = entity?.isLastEpisode() != true
        } else if (transform is RequestIdItem) {
            id = transform.requestId
        }
        setDramaId(id)
    }

    override fun onInitialize() {
        entity?.let {
            try {
                // Completion is signalled before the page is added, and any exception is reported
                // as an error on page 0.
                notifyCompleted(0, null)
                notifyPageAdded(0, 1, it)
                notifyHasMore(0, !it.isLastEpisode())
            } catch (e: Exception) {
                notifyError(0, "")
            }
        }
    }

    override fun getCurrentEpisode(): EpisodeDetail? = entity
}
