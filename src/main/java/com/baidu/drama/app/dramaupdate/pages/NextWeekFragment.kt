/*
 * Shows the "next week" page of the update screen as a three-column grid fed by a NextWeekLoader.
 * Its setup matches the last-week page: onCreate fixes the page names, builds one PageInfoProvider
 * for the loader and each FeedAction, and registers for EventBus detail events until onDestroy.
 * onFeedCreated, run once the feed exists, installs a GridLayoutManager whose span lookup places
 * normal drama items three to a row, while other items and positions past the data take a full
 * row. Pull-to-refresh goes through canRefresh and handleRefresh, and incoming detail events patch
 * items already shown.
 */
package com.baidu.drama.app.dramaupdate.pages

import android.os.Bundle
import android.util.SparseArray
import androidx.recyclerview.widget.GridLayoutManager
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.dramaupdate.DramaUpdateTabs
import com.baidu.drama.app.dramaupdate.loader.NextWeekLoader
import com.baidu.drama.app.dramaupdate.tabs.RefreshCallback
import com.baidu.drama.app.dramaupdate.tabs.RefreshHandler
import com.baidu.drama.app.detail.config.DetailParam
import com.baidu.drama.app.feed.framework.FeedAction
import com.baidu.drama.app.feed.framework.FeedContainer
import com.baidu.drama.app.feed.framework.FeedItem
import com.baidu.drama.app.feed.framework.FeedItemFactory
import com.baidu.drama.app.feed.framework.RefreshState
import com.baidu.drama.app.feed.framework.RefreshTask
import com.baidu.drama.app.feed.loadmore.ItemTypeRegistry
import com.baidu.drama.app.popular.feed.PopularTabUpdater
import com.baidu.drama.infrastructure.fragment.FeedFragment
import com.baidu.drama.infrastructure.utils.DisplayUtils
import com.baidu.mv.drama.R
import com.baidu.xray.agent.instrument.Instrumented
import com.baidu.xray.agent.instrument.XrayTraceInstrument
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Instrumented
class NextWeekFragment : FeedFragment(), RefreshHandler {
    /**
     * Built in onCreate from the page names and shared with the loader and each FeedAction.
     */
    private var logProvider: PageInfoProvider? = null
    private val dataLoader = NextWeekLoader()

    override fun onCreate(savedInstanceState: Bundle?) {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onCreate")
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy; the bus delivers detail events to this fragment
        // only in between.
        EventBus.getDefault().register(this)
        page = "update"
        subpage = "next_week"
        logProvider = getLogProvider()
        dataLoader.setLogProvider(logProvider)
        XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onCreate")
    }

    override fun createTemplateRegistry(name: String?): SparseArray<FeedItemFactory> {
        return DramaUpdateTabs()
    }

    override fun createFeedAction(name: String?,
                                  container: FeedContainer?): FeedAction {
        val action = FeedAction(
                container)
        action.setLogProvider(logProvider)
        return action
    }

    private fun getLogProvider(): PageInfoProvider {
        return PageInfoProvider.create(page, subpage, prePage, preSubpage, source)
    }

    override fun onDestroy() {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onDestroy")
        super.onDestroy()
        // Without this, the default bus would keep holding and delivering events to a destroyed
        // fragment.
        EventBus.getDefault().unregister(this)
        XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onDestroy")
    }

    override fun createFeedController(): RefreshTask {
        return dataLoader
    }

    override fun setupFeedEvents() {
        feedContainer.setLoadingImageResource(R.drawable.future_tab_loading_bg)
    }

    override fun onFeedCreated() {
        super.onFeedCreated()
        feedContainer.setLoadNoMoreIsShow(false)
        // Turns on the data list's remove-repetition state before the grid is set up, so it
        // applies to every later load.
        feedContainer.dataList.setRemoveRepetitionState(true)
        // 3 spans per row; getSpanSize returns only 1 or 3, so a row holds up to three normal
        // items or one full-width item.
        val gridLayoutManager = GridLayoutManager(context, 3)
        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // A null data list leaves size at 0, so every position takes the whole row and get
                // is never reached.
                var size = 0
                feedContainer.dataList?.let {
                    size = feedContainer.dataList.size
                }
                // Positions at or past the data size span all 3 columns; with 5 items, position 5
                // gets 3.
                if (position >= size) {
                    return 3
                }
                var nItem: FeedItem = feedContainer.dataList.get(position)
                // Example: items [other, normal, normal, normal, normal] give spans 3, 1, 1, 1, 1,
                // so the first fills row one, three normals fill row two and the last normal
                // starts row three.
                val normalType: Int = ItemTypeRegistry.getViewType("timeline_nextweek_drama_normal")
                // Normal items take one column, all others the whole row.
                var spanSize = 3
                if (nItem.type == normalType) {
                    spanSize = 1
                }
                return spanSize
            }
        })
        val rv = feedContainer.recyclerView
        rv.setLayoutManager(gridLayoutManager)
        // 13dp side padding and 20dp top padding, with none at the bottom, go on the RecyclerView
        // itself.
        val dp13 = DisplayUtils.dip2px(context, 13.toFloat())
        feedContainer.recyclerView.setPadding(dp13,
                DisplayUtils.dip2px(context, 20.toFloat()), dp13, 0)
        // With clipping off, items keep drawing while scrolled into the padding area and may draw
        // outside their own bounds.
        rv.setClipChildren(false)
        rv.setClipToPadding(false)
    }

    override fun canRefresh(): Boolean {
        // Refresh only from the top of the list, where the vertical scroll offset is 0 or less.
        return feedContainer.recyclerView.computeVerticalScrollOffset() <= 0
    }

    override fun handleRefresh(state: RefreshState,
                               listener: RefreshCallback?) {
        // The running-load check reads feedController from FeedFragment; if it is loading, the
        // callback is ended at once and no new refresh starts.
        if (feedController.isLoading) {
            listener?.onRefreshDone()
            return
        }
        // Listener and state are set on the loader before refresh() is called.
        dataLoader.listener = listener
        dataLoader.setState(state)
        dataLoader.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusArrive(event: DetailParam?) {
        if (event != null) {
            when (event.type) {
                2 -> PopularTabUpdater.applyStateUpdate(
                        event, feedContainer)
                3 -> PopularTabUpdater.applyComments(event, feedContainer,
                        false)
                4 -> PopularTabUpdater.applyLikeCount(event, feedContainer)
            }
        }
    }
}
