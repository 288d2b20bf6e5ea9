/*
 * Wraps an EpisodeDetail as a ValueHolder, passing it to the base and keeping a typed reference.
 */
package com.baidu.drama.app.detail.request.model

import com.baidu.drama.app.detail.entity.EpisodeDetail
import com.baidu.minivideo.widget.pager.ValueHolder

class DetailEntityItem(detailEntity: EpisodeDetail) : ValueHolder(detailEntity) {
    val detailEntity: EpisodeDetail = detailEntity
}
