/*
 * Binds a feed header row by copying an UpdateFeedItem's title into its text view, if the layout
 * has one.
 */
package com.baidu.drama.app.dramaupdate.holder

import android.view.View
import android.widget.TextView
import com.baidu.drama.app.dramaupdate.model.UpdateFeedItem
import com.baidu.drama.app.feed.framework.FeedItem
import com.baidu.drama.app.feed.framework.FeedViewHolder
import com.baidu.mv.drama.R

class DramaUpdateHeaderHolder(itemView: View) : FeedViewHolder(itemView) {

    private val titleView: TextView? = itemView.findViewById(R.id.title_view)

    override fun bind(feedItem: FeedItem?, position: Int) {
        // This is a safe cast, so a null or other item type clears the title instead of throwing.
        val item = feedItem as? UpdateFeedItem
        titleView?.text = item?.title
    }
}
