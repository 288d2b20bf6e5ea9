/*
 * Holds one episode's detail data and applies a loader's result to it. The listener writes the
 * loaded story node into the detail, copies its follow and subscribe info onto the author and
 * drama info, and then notifies the callback. The getters read the current detailData on every
 * call, so they reflect each update.
 */
package com.baidu.drama.app.detail.loader

import com.baidu.drama.app.detail.entity.EpisodeDetail
import com.baidu.drama.app.detail.entity.StoryNode
import com.baidu.drama.app.detail.entity.VideoType
import com.baidu.drama.app.dramadetail.model.StaffList

class DetailDataHelper(var detailData: EpisodeDetail?,
                       var callback: DetailCallback?) {
    /**
     * String templates render a missing part as "null", so a detail with absent ids still yields a
     * key instead of failing.
     */
    val cacheKey: String
        get() = "${detailData?.dramaInfo?.dramaId}${detailData?.watchInfo?.episodeId}${detailData?.source}"

    val canPlay: Boolean
        get() = !(detailData?.episode?.isValid ?: false) || detailData?.episode == null

    val videoType: VideoType?
        get() = detailData?.getVideoType()

    val dramaId: String?
        get() = detailData?.dramaInfo?.dramaId

    val episodeId: String?
        get() = detailData?.watchInfo?.episodeId

    val episodeTitle: String?
        get() = detailData?.source

    val listener = object : VideoDetailLoader.LoadCallback {
        override fun onSuccess(storyNode: StoryNode?, staffList: StaffList?) {
            detailData?.episode = storyNode
            storyNode?.followInfo?.let {
                detailData?.authorInfo?.followInfo = it
            }
            storyNode?.subscribeInfo?.let {
                detailData?.dramaInfo?.subscribeInfo = it
            }
            // Callers hear of the detail update before any staff list arrives, and a null staff
            // list skips onExtraLoaded entirely.
            callback?.onDetailUpdated()
            staffList?.let { callback?.onExtraLoaded(it) }
        }

        override fun onFail(code: Int, error: String) {
            callback?.onError(code)
        }
    }

    interface DetailCallback {
        fun onDetailUpdated()
        fun onExtraLoaded(staffList: StaffList)
        fun onError(code: Int)
    }
}
