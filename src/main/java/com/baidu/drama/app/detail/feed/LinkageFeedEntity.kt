/*
 * One feed entry that bundles several DetailFeedEntity items in add order. It counts as a
 * duplicate of any item already in its list.
 */
package com.baidu.drama.app.detail.feed

import com.baidu.drama.app.feed.framework.FeedEntity

class LinkageFeedEntity : FeedEntity {

    val linkageList: MutableList<DetailFeedEntity> by lazy {
        ArrayList<DetailFeedEntity>()
    }

    fun addEntity(entity: DetailFeedEntity) {
        linkageList.add(entity)
    }

    /**
     * check for duplication
     */
    override fun isSameAs(enty: FeedEntity): Boolean {
        // contains relies on DetailFeedEntity equality, which is identity, so only the same
        // instance matches.
        return linkageList.contains(enty)
    }
}
