/*
 * Drives the hot tab's feed, which uses one of two layouts chosen per load from its first
 * template: an inset two-column grid or a full-width list. The loader's callback sets `inset` from
 * the template at position 0. It then accepts only templates that match that mode, and `onListEnd`
 * applies the padding and spacing decoration for that mode. `onFeedCreated` builds the grid and
 * the span rule that read the same flag. `hasData` limits that decision to fresh loads, and
 * `onDataLoaded` replays the same callback sequence for data that arrives directly.
 */
package com.baidu.drama.app.popular.fragment

import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.detail.feed.DetailFeedController
import com.baidu.drama.app.dramaupdate.GridSpacingItemDecoration
import com.baidu.drama.app.feed.framework.FeedAction
import com.baidu.drama.app.feed.framework.FeedContainer
import com.baidu.drama.app.feed.framework.FeedItem
import com.baidu.drama.app.feed.framework.RefreshTask
import com.baidu.drama.app.popular.entity.template.PopularTemplate
import com.baidu.drama.app.popular.loader.TabFeedLoader
import com.baidu.drama.app.popular.ui.TabRefreshable
import com.baidu.drama.infrastructure.utils.DisplayUtils

/**
 * Hot tab fragment.
 */
class HotTabFragment : PopularTabFragment(), TabRefreshable {
    /**
     * Starts true. Cleared by `onPreLoad` and set again by retry or tab init, so that pages loaded
     * ahead of time neither re-pick the mode nor reapply padding.
     */
    private var hasData = true
    /**
     * True when the first template of the current load is a large-icon one. Spans, accepted
     * templates, padding and `selectIndex` all branch on it.
     */
    private var inset = false
    /**
     * Null when the base controller is not a `TabFeedLoader`; every use is null-safe, so the hooks
     * are then simply absent.
     */
    private var presenter: TabFeedLoader? = null

    private var logProvider: PageInfoProvider? = null
    /**
     * Null until `onFeedCreated`; before that, `onListEnd` changes only the padding.
     */
    private var spacingItemDecoration: GridSpacingItemDecoration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logProvider = getLogProvider()
    }

    override fun createFeedController(): RefreshTask {
        val feedController = super.createFeedController()
        presenter = feedController as? TabFeedLoader
        presenter?.refreshListener = object : TabFeedLoader.TabRefreshListener {
            override fun onRetry() {
                hasData = true
            }

            override fun onTabInit() {
                hasData = true
            }

            override fun onPreLoad() {
                hasData = false
            }
        }
        presenter?.callback = object : TabFeedLoader.TabFeedCallback {
            override fun acceptTemplate(pos: Int, tplName: String): Boolean {
                // Example: with "hotfeed_operation" first, `inset` becomes true and only the two
                // named templates are accepted. With any other first name, those two are rejected.
                val isLargeIcon = (tplName == "hotfeed_drama_one_columns"
                        || tplName == "hotfeed_operation")
                if (hasData && pos == 0) {
                    inset = isLargeIcon
                }
                return if (inset) {
                    isLargeIcon
                } else {
                    !isLargeIcon
                }
            }

            override fun onListEnd() {
                if (hasData) {
                    val padding = if (inset) {
                        DisplayUtils.dip2px(context, 17f)
                    } else {
                        0
                    }
                    feedContainer.setPadding(padding, 0, padding, 0)
                    // The decoration is removed before it is re-added so repeated list ends never
                    // stack it twice. In the non-inset mode it stays off.
                    val decoration = spacingItemDecoration
                    if (decoration != null) {
                        feedContainer.recyclerView.removeItemDecoration(decoration)
                        if (inset) {
                            feedContainer.recyclerView.addItemDecoration(decoration)
                        }
                    }
                }
            }

            override fun onListStart() {
            }
        }
        return feedController
    }

    override fun onFeedCreated() {
        super.onFeedCreated()
        val space = DisplayUtils.dip2px(context, 8f)
        spacingItemDecoration = GridSpacingItemDecoration(2, space, false)
        // Clipping is turned off up to the parent so children can draw into the 17dp side padding.
        feedContainer.setClipChildren(false)
        feedContainer.setClipToPadding(false)
        feedContainer.recyclerView.setClipChildren(false)
        feedContainer.recyclerView.setClipToPadding(false)
        val parent = feedContainer.recyclerView?.parent as? ViewGroup
        parent?.setClipChildren(false)
        parent?.setClipToPadding(false)
        val layoutManager = GridLayoutManager(context, 2)
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                if (inset) {
                    // The position equal to `dataList.size` lies just past the data and spans both
                    // columns. Each data item takes one column.
                    return if (position == feedContainer.dataList.size) {
                        2
                    } else {
                        1
                    }
                }
                return 2
            }
        })
        feedContainer.recyclerView.layoutManager = layoutManager
        val linkage = PopularFeedLinkage(feedContainer)
        feedContainer.setFeedDataLinkage(linkage)
    }

    override fun createFeedAction(tabId: String?, feedContainer: FeedContainer?): FeedAction {
        val action = FeedAction(feedContainer)
        action.logProvider = logProvider
        return action
    }

    private fun getLogProvider(): PageInfoProvider {
        return PageInfoProvider.create(page, subpage,
                prePage, preSubpage, source)
    }

    /**
     * Resets `hasData` through `onRetry`, then decides the mode from the first item. A missing or
     * non-`PopularTemplate` item gives an empty name, which selects non-inset. The layout is
     * applied at once.
     */
    override fun onDataLoaded(data: ArrayList<FeedItem>?) {
        if (data != null) {
            presenter?.refreshListener?.onRetry()
            presenter?.callback?.onListStart()
            val item = data.firstOrNull() as? PopularTemplate
            val name = item?.tplName ?: ""
            presenter?.callback?.acceptTemplate(0, name)
            presenter?.callback?.onListEnd()
        }
    }

    inner class PopularFeedLinkage(feedContainer: FeedContainer) : DetailFeedController(feedContainer) {
        override fun selectIndex(index: Int) {
            if (!inset) {
                super.selectIndex(index)
            } else {
                // In inset mode, indices 0 and 1 are never forwarded to the base controller.
                if (index > 1) {
                    super.selectIndex(index)
                }
            }
        }
    }

}
