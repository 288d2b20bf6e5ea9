/*
 * Holds one video's details as a feed item; isSameAs treats two such items as the same only when
 * their vid strings are equal, whatever their other fields, so two items that both keep the
 * default empty vid also match.
 */
package com.baidu.drama.app.dynamics.linkage

import android.text.TextUtils
import com.baidu.drama.app.detail.entity.EngagementCounts
import com.baidu.drama.app.detail.entity.LikeInfo
import com.baidu.drama.app.detail.entity.UserInfo
import com.baidu.drama.app.detail.entity.VideoInfo
import com.baidu.drama.app.feed.framework.FeedEntity

class VideoDetailLinkageEntity : FeedEntity {

    var vid: String = ""
    var title: String = ""
    var content: String = ""
    var subtype: Int = 0
    var linkUrl: String = ""
    var videoInfo: VideoInfo? = null
    var authorInfo: UserInfo? = null
    var statInfo: LikeInfo? = null
    var extraInfo: EngagementCounts? = null

    override fun isSameAs(enty: FeedEntity): Boolean {
        return enty is VideoDetailLinkageEntity && TextUtils.equals(vid, enty.vid)
    }
}
