/*
 * Wraps a DetailFeedEntity as a ValueHolder and exposes it through the typed linkageEntity
 * property.
 */
package com.baidu.drama.app.detail.request.model

import com.baidu.drama.app.detail.feed.DetailFeedEntity
import com.baidu.minivideo.widget.pager.ValueHolder

class LinkageItem(linkageEntity: DetailFeedEntity) : ValueHolder(linkageEntity) {
    val linkageEntity: DetailFeedEntity = linkageEntity
}
