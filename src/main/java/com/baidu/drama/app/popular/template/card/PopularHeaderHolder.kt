/*
 * Binds a drama-strip feed card made of a title row, a clickable top bar and a horizontal scroll
 * view that both receive the same drama. init wires the log provider and feed key into the child
 * views before any bind. bind stores the drama, which a top-bar tap later opens through its scheme
 * command, and then logs a card-show event. Entities of another type, or ones that are not
 * displayable, are skipped entirely, leaving the views and stored drama from the previous bind.
 */
package com.baidu.drama.app.popular.template.card

import android.content.Context
import android.os.Bundle
import android.view.View
import com.baidu.drama.app.feed.framework.FeedAction
import com.baidu.drama.app.feed.framework.FeedItem
import com.baidu.drama.app.feed.framework.FeedViewHolder
import com.baidu.drama.app.popular.entity.PopularDramaItem
import com.baidu.drama.app.popular.entity.template.DramaStripEntity
import com.baidu.drama.app.popular.feedcache.GrLocalType
import com.baidu.drama.app.popular.template.TemplateHScrollView
import com.baidu.drama.app.popular.template.TemplateScroolTopBarView
import com.baidu.drama.app.popular.ubc.DisplayReporter
import com.baidu.drama.app.popular.ubc.PopularUbcLogger
import com.baidu.drama.app.popular.view.TplTitleSpaceView
import com.baidu.drama.app.scheme.launcher.SchemeLauncher
import com.baidu.mv.drama.R
import com.baidu.xray.agent.instrument.Instrumented

/**
 * Feed item with a title, a clickable top bar and a horizontal scroll view.
 */
@Instrumented
class PopularHeaderHolder(
    private val mFeedAction: FeedAction,
    mRoot: View
) : FeedViewHolder(mRoot) ,View.OnClickListener
{
    private var titleSpace: TplTitleSpaceView? = null // top 标题栏
    private var topSpanView: View? = null // top 空隙
    private var topBar: TemplateScroolTopBarView? = null
    private var hScrollView: TemplateHScrollView? = null
    // Holds the drama from the last displayable bind; openDetail returns early while it is null.
    private var item: PopularDramaItem? = null
    private var position = 0

    init {
        titleSpace = itemView.findViewById(R.id.tpl_title)
        topSpanView = itemView.findViewById(R.id.top_span_height)
        topBar = itemView.findViewById(R.id.top_bar)
        hScrollView = itemView.findViewById(R.id.tpl_hscroll_view)

        hScrollView?.setLogProvider(mFeedAction.getLogProvider())
        hScrollView?.setFeedDataManageKey(mFeedAction.getFeedKey())

        topBar?.setOnClickListener(this)
        topBar?.setLogProvider(mFeedAction.getLogProvider())
    }

    override fun bind(feedItem: FeedItem?, position: Int) {
        this.position = position
        // The position is recorded above even when this check fails, so a skipped bind still
        // changes the position used later.
        if (feedItem is DramaStripEntity && feedItem.isDisplayable()) {
            if (position == 0) {
                PopularUbcLogger.updateSlotCount(feedItem)
            }
            titleSpace?.bindTitle(feedItem.getTitle(), position)
            item = feedItem.drama
            topBar?.bindFeed(item)
            hScrollView?.bind(item, position)

            // Uses the same spacing rule as the single-drama card: the gap is shown only between
            // untitled cards that are not first.
            if (titleSpace?.visibility == View.VISIBLE || position == 0) {
                topSpanView?.visibility = View.GONE
            } else {
                topSpanView?.visibility = View.VISIBLE
            }

            val otherParams = LinkedHashMap<String, Any>()
            otherParams.put("column", "0")
            DisplayReporter.getReportByPage(mFeedAction.getLogProvider().page,
                mFeedAction.getLogProvider().subpage, true).addDramaReport(item?.dramaInfo, position, otherParams, GrLocalType.FEED_LOC)
        }
    }

    override fun onClick(view: View) {
        if (view == topBar) {
            openDetail(view.context, item)
        }
    }

    private fun openDetail(context: Context, drama: PopularDramaItem?) {
        // Both checks are needed, since the launch reads the scheme command and the log reads the
        // drama id from dramaInfo.
        if (drama == null || drama.dramaInfo == null) {
            return
        }
        val extras = Bundle()
        // The extras pass the current page and subpage so the launched screen can report where it
        // was opened from.
        extras.putString("prepage", mFeedAction.getLogProvider().page)
        extras.putString("presubpage", mFeedAction.getLogProvider().subpage)
        SchemeLauncher.launchSchemeWithExtras(context, drama.dramaInfo?.cmd, extras)

        val logProvider = mFeedAction.getLogProvider()
        // The card-show event is logged only after a launch has been requested, and it uses the
        // same log provider that filled the extras.
        PopularUbcLogger.logDramaCardShow(logProvider, drama.dramaInfo?.dramaId)
    }
}
