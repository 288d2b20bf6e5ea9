/*
 * Shows a feed card made of a title, a horizontally scrolling row and an optional top spacer. The
 * constructor looks up the three views and hands the feed's log provider and data key to the
 * scroll view. Each `bind` records the position, then fills the title and scroll row from an
 * `ExpandableDramaEntity`. It also decides whether the spacer shows.
 */
package com.baidu.drama.app.popular.template.card

import android.view.View
import com.baidu.drama.app.feed.framework.FeedAction
import com.baidu.drama.app.feed.framework.FeedItem
import com.baidu.drama.app.feed.framework.FeedViewHolder
import com.baidu.drama.app.popular.entity.PopularDramaItem
import com.baidu.drama.app.popular.entity.template.ExpandableDramaEntity
import com.baidu.drama.app.popular.template.TemplatePeripheryHScrollView
import com.baidu.drama.app.popular.ubc.PopularUbcLogger
import com.baidu.drama.app.popular.view.TplTitleSpaceView
import com.baidu.mv.drama.R

class TplHScrollHolder(
    private val feedAction: FeedAction,
    root: View
) : FeedViewHolder(root), View.OnClickListener {
    private var titleView: TplTitleSpaceView? = null
    private var topSpaceView: View? = null
    private var hScrollView: TemplatePeripheryHScrollView? = null

    private var dataEntity: PopularDramaItem? = null
    private var position = 0

    init {
        titleView = itemView.findViewById(R.id.tpl_title)
        topSpaceView = itemView.findViewById(R.id.top_span_height)
        hScrollView = itemView.findViewById(R.id.tpl_hscroll_view)
        hScrollView?.setLogProvider(feedAction.logProvider)
        hScrollView?.setFeedDataManageKey(feedAction.feedKey)
    }

    override fun bind(item: FeedItem, position: Int) {
        this.position = position
        // Items of another type, or ones not displayable, return here after only the position is
        // stored, so the views are not changed.
        if (item !is ExpandableDramaEntity || !item.isDisplayable) {
            return
        }
        // Only the card in the first slot updates the slot count.
        if (position == 0) {
            PopularUbcLogger.updateSlotCount(item)
        }
        titleView?.setOtherPosTopMarginDp(10F)
        titleView?.bindTitle(item.title, position)
        dataEntity = item.drama
        hScrollView?.bind(dataEntity, position)

        // `&&` binds tighter than `||`, so this reads as (title present and visible) or first
        // slot. For example, at position 3 with the title gone, the spacer is shown.
        if (titleView != null && titleView?.visibility == View.VISIBLE
                || position == 0) {
            topSpaceView?.visibility = View.GONE
        } else {
            topSpaceView?.visibility = View.VISIBLE
        }
    }

    override fun onClick(view: View) {
    }
}
