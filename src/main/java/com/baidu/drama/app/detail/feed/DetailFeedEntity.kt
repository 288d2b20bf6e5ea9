/*
 * Feed item for one drama on the detail page. It holds the drama, author, current episode and its
 * episode list, plus flags telling whether more episodes exist and can be loaded.
 */
package com.baidu.drama.app.detail.feed

import com.baidu.drama.app.detail.entity.DramaDetail
import com.baidu.drama.app.detail.entity.DramaEpisode
import com.baidu.drama.app.detail.entity.UserInfo
import com.baidu.drama.app.feed.framework.FeedEntity

class DetailFeedEntity : FeedEntity {

    var dramaId: String? = null

    var dramaInfo: DramaDetail? = null
    var authorInfo: UserInfo? = null
    var episode: DramaEpisode? = null

    //    episode
    var episodes: MutableList<DramaEpisode> = ArrayList()

    var hasMore = true
    var canLoadMore = true

    /**
     * check for duplication
     */
    override fun isSameAs(enty: FeedEntity): Boolean {
        // equals is not overridden here, so this is identity: two entities with the same dramaId
        // still count as different.
        return this == enty
    }
}
