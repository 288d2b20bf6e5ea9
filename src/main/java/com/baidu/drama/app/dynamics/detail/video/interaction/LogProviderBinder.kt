/*
 * Keeps a copy of the page info provider and hands it to each DynamicsVideoViewHolder as it is
 * recycled. Until setLogProvider has been called, recycled holders receive no provider.
 */
package com.baidu.drama.app.dynamics.detail.video.interaction

import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.dynamics.detail.video.DynamicsVideoViewHolder
import com.baidu.minivideo.widget.pager.PageHolder
import com.baidu.minivideo.widget.pager.adapter.EmptyPageCallback

/**
 * desc   : 动态视频日志处理
 */
internal class LogProviderBinder : EmptyPageCallback() {

    private var logProvider: PageInfoProvider? = null

    override fun onViewRecycled(holder: PageHolder) {
        super.onViewRecycled(holder)
        if (holder !is DynamicsVideoViewHolder) return
        // Only a provider that has been set is passed on, and every holder gets the same stored
        // copy.
        logProvider?.let { holder.setLogProvider(it) }
    }

    fun setLogProvider(logProvider: PageInfoProvider) {
        // This keeps the result of PageInfoProvider.copyOf rather than the argument itself.
        this.logProvider = PageInfoProvider.copyOf(logProvider)
    }

}
