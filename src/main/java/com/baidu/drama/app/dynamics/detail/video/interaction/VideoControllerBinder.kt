/*
 * Creates one VideoDetailLoader per binder and gives that same loader to each
 * DynamicsVideoViewHolder as it is recycled.
 */
package com.baidu.drama.app.dynamics.detail.video.interaction

import com.baidu.drama.app.dynamics.detail.video.DynamicsVideoViewHolder
import com.baidu.drama.app.dynamics.detail.video.VideoDetailLoader
import com.baidu.minivideo.widget.pager.PageHolder
import com.baidu.minivideo.widget.pager.adapter.EmptyPageCallback

/**
 * desc   : 处理加载视频详细信息
 */
internal class VideoControllerBinder : EmptyPageCallback() {

    /**
     * Every holder shares this single instance for as long as the binder exists.
     */
    private val videoController = VideoDetailLoader()

    override fun onViewRecycled(holder: PageHolder) {
        if (holder is DynamicsVideoViewHolder) {
            holder.setDataLoader(videoController)
        }
    }

}
