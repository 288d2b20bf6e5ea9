/*
 * Inflates the recommend page layout without attaching it to parent, leaving that to the pager,
 * and wraps the view in a RecommendEndHolder.
 */
package com.baidu.drama.app.detail.page

import android.view.LayoutInflater
import android.view.ViewGroup
import com.baidu.minivideo.widget.pager.PageHolder
import com.baidu.minivideo.widget.pager.PageHolderFactory
import com.baidu.mv.drama.R

class RecommendPageFactory : PageHolderFactory() {
    override fun createViewHolder(parent: ViewGroup): PageHolder {
        val recommendPage = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_item_video_remommend_page, parent, false)
        return RecommendEndHolder(recommendPage)
    }
}
