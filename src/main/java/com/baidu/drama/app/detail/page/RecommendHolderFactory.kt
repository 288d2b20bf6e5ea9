/*
 * Builds pager pages by inflating view_item_video_page against the parent without attaching it,
 * and wraps each inflated view in a VideoDetailHolder.
 */
package com.baidu.drama.app.detail.page

import android.view.LayoutInflater
import android.view.ViewGroup
import com.baidu.minivideo.widget.pager.PageHolder
import com.baidu.minivideo.widget.pager.PageHolderFactory
import com.baidu.mv.drama.R

class RecommendHolderFactory : PageHolderFactory() {

    override fun createViewHolder(parent: ViewGroup): PageHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.view_item_video_page, parent, false)
        return VideoDetailHolder(view)
    }

}
