/*
 * Base view holder for dynamic feed cards: it finds optional header, footer and foldable content
 * views in the root, sends each click path to the shared stats log plus the abstract onItemClick,
 * and binds a DynamicEntity into those views. bind stores the entity in entityValue, and the click
 * listeners read it later, so a click before any bind passes a null entity. Each bind also adds
 * the entity to the display report batch for the current page and subpage. Subclasses call
 * super.bind first and then fill their own views.
 */
package com.baidu.drama.app.dynamics.card

import android.text.TextUtils
import android.view.View
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.dynamics.entity.DynamicEntity
import com.baidu.drama.app.dynamics.stats.addItem
import com.baidu.drama.app.dynamics.stats.DynamicStats
import com.baidu.drama.app.dynamics.view.DynamicTempleteFooter
import com.baidu.drama.app.dynamics.view.DynamicTempleteHeader
import com.baidu.drama.app.dynamics.view.FoldableTextView
import com.baidu.drama.app.feed.framework.FeedAction
import com.baidu.drama.app.feed.framework.FeedItem
import com.baidu.drama.app.feed.framework.FeedViewHolder
import com.baidu.drama.app.popular.ubc.DisplayReporter
import com.baidu.drama.app.popular.ubc.ReportBatch
import com.baidu.drama.app.scheme.launcher.SchemeLauncher
import com.baidu.drama.infrastructure.utils.DisplayUtils
import com.baidu.mv.drama.R

/**
 * BaseDynamicVH.
 *
 */
abstract class DynamicBaseViewHolder(
    mFeedAction: FeedAction, val mRoot: View
) : FeedViewHolder(mRoot) {

    open val feedAction: FeedAction = mFeedAction

    /**
     * Each view is nullable and every use below is null-safe, so a card layout may leave out the
     * header, footer or content id.
     */
    private var headerView: DynamicTempleteHeader? = mRoot.findViewById(R.id.dynamic_header)
    private var footerView: DynamicTempleteFooter? = mRoot.findViewById(R.id.dynamic_footer)
    private var contentView: FoldableTextView? = mRoot.findViewById(R.id.content)

    protected val footer: DynamicTempleteFooter?
        get() = footerView

    val contentViewValue: FoldableTextView?
        get() = contentView

    /**
     * Only bind sets this; it stays null until the first DynamicEntity is bound and is not cleared
     * when a later bind gets another item type.
     */
    var entityValue: DynamicEntity? = null
        private set

    init {
        // A tap on the whole card logs and then opens the detail with isComment false;
        // adapterPosition is read at click time, not at bind time.
        mRoot.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                DynamicStats.logClick(feedAction.logProvider, adapterPosition, entityValue)
                onItemClick(feedAction.logProvider, entityValue, adapterPosition, false)
            }
        })
        contentView?.setOnTextClickListener(object : FoldableTextView.OnTextClickListener {
            override fun onContentClick(v: android.view.View?) {
                DynamicStats.logClick(feedAction.logProvider, adapterPosition, entityValue)
                onItemClick(feedAction.logProvider, entityValue, adapterPosition, false)
            }

            override fun onToggleClick(v: android.view.View?) {
                // Only the fold toggle is debounced, and a fast repeat returns before logging or
                // navigating.
                if (DisplayUtils.isFastClick()) {
                    return
                }
                DynamicStats.logClick(feedAction.logProvider, adapterPosition, entityValue)
                onItemClick(feedAction.logProvider, entityValue, adapterPosition, false)
            }

            // Scheme links inside the text launch directly, without the click stat or onItemClick.
            override fun onSchemeClick(cmd: String?) {
                SchemeLauncher.launchScheme(itemView.context, cmd)
            }
        })
        // The comment tap is the only path that passes isComment true, which subclasses use to add
        // the thread id and comment-input flag.
        footerView?.mCommentClickListener = object : DynamicTempleteFooter.CommentClickListener {
            override fun onCommentClick() {
                DynamicStats.logClick(feedAction.logProvider, adapterPosition, entityValue)
                onItemClick(feedAction.logProvider, entityValue, adapterPosition, true)
            }

        }
        footerView?.mLogProvider = feedAction.logProvider
    }

    override fun bind(item: FeedItem?, position: Int) {
        // Items that are not dynamics are ignored, which leaves the previous entity and view state
        // in place.
        if (item !is DynamicEntity) {
            return
        }
        entityValue = item
        val entity: DynamicEntity = entityValue as DynamicEntity
        // A null or empty content hides the text view with GONE, so it takes no space in the card.
        if (TextUtils.isEmpty(entity.content)) {
            contentView?.setVisibility(android.view.View.GONE)
        } else {
            contentView?.setVisibility(android.view.View.VISIBLE)
            contentView?.setDynamicContent(entity.content, entity.targetList)
        }
        headerView?.bind(entity.userInfo, entity.publishTimeStr)
        footerView?.bindEntity(entity)
        // The batch is looked up by the log provider's page and subpage on every bind.
        val dynamicReport: ReportBatch = DisplayReporter.getReportByPage(
            feedAction.logProvider.page, feedAction.logProvider.subpage, true
        )
        dynamicReport.addItem(entity, position)
    }

    /**
     * Subclasses open the detail page here. The entity may be null, and position is whatever adapterPosition
     * returns.
     */
    abstract fun onItemClick(
        pageInfo: PageInfoProvider?,
        entity: DynamicEntity?, position: Int, isComment: Boolean
    )
}
