/*
 * Hands the stored log provider to each recycled RecommendEndHolder. Other holder types, or an
 * unset provider, leave the holder unchanged.
 */
package com.baidu.drama.app.detail.controller

import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.detail.page.RecommendEndHolder
import com.baidu.minivideo.widget.pager.DefaultPageCallback
import com.baidu.minivideo.widget.pager.PageHolder

class LogProviderListener : DefaultPageCallback() {

    private var logProvider: PageInfoProvider? = null

    fun setLogProvider(logProvider: PageInfoProvider) {
        // The instance passed in is kept as is, with no copy step.
        this.logProvider = logProvider
    }

    override fun onViewRecycled(pageHolder: PageHolder) {
        if (pageHolder !is RecommendEndHolder) {
            return
        }
        logProvider?.let { pageHolder.setLogProvider(it) }
    }

}
