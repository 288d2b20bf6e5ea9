package com.baidu.drama.app.recommend.feed

import com.baidu.drama.app.detail.entity.EpisodeDetail
import com.baidu.drama.app.detail.entity.VideoType
import com.baidu.drama.app.detail.loader.SingleVideoLoader
import com.baidu.drama.app.detail.request.model.DetailEntityItem
import com.baidu.drama.app.detail.pages.EpisodePages
import com.baidu.minivideo.widget.pager.DataLoader
import com.baidu.minivideo.widget.pager.PageFactory
import com.baidu.minivideo.widget.pager.ValueHolder

class RecommendLoaderFactory : PageFactory() {
    /**
     * The value must be a EpisodeDetail, otherwise the cast throws. PERIPHERY items get an
     * episode pager and all other types get a single-video loader.
     */
    override fun createPage(transform: ValueHolder): DataLoader {
        val data = transform.value as EpisodeDetail
        return if (data.getVideoType() === VideoType.PERIPHERY) {
            EpisodePages(DetailEntityItem(data))
        } else {
            SingleVideoLoader(DetailEntityItem(data))
        }
    }

}
