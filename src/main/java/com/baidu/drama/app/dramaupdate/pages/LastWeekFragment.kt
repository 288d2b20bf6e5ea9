/*
 * Shows the "last week" page of the update screen as a feed whose items come from a
 * LastWeekLoader, laid out with grid spacing and side margins. onCreate builds one
 * PageInfoProvider from the page names and shares it with both the loader and every FeedAction, so
 * loading and item actions log under the same page. The base FeedFragment drives the loader, which
 * is returned as the feed controller. canRefresh and handleRefresh let a RefreshHandler caller
 * start a reload only when the list is at its top. Detail events arriving on the EventBus between
 * onCreate and onDestroy patch items already in the feed.
 */
package com.baidu.drama.app.dramaupdate.pages

import android.os.Bundle
import android.util.SparseArray
import android.widget.FrameLayout
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.dramaupdate.DramaUpdateTabs
import com.baidu.drama.app.dramaupdate.GridSpacingItemDecoration
import com.baidu.drama.app.dramaupdate.loader.LastWeekLoader
import com.baidu.drama.app.dramaupdate.tabs.RefreshCallback
import com.baidu.drama.app.dramaupdate.tabs.RefreshHandler
import com.baidu.drama.app.detail.config.DetailParam
import com.baidu.drama.app.feed.framework.FeedAction
import com.baidu.drama.app.feed.framework.FeedContainer
import com.baidu.drama.app.feed.framework.FeedItemFactory
import com.baidu.drama.app.feed.framework.RefreshState
import com.baidu.drama.app.feed.framework.RefreshTask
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
class LastWeekFragment : FeedFragment(), RefreshHandler {
    /**
     * Set once in onCreate; the same instance goes to the loader and to each FeedAction built by
     * createFeedAction.
     */
    private var logProvider: PageInfoProvider? = null
    private val dataLoader = LastWeekLoader()
    override fun onCreate(savedInstanceState: Bundle?) {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onCreate")
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy; the default bus keeps delivering to this fragment
        // until then.
        EventBus.getDefault().register(this)
        // page and subpage must be set before getLogProvider runs, because it reads them together
        // with prePage, preSubpage and source.
        page = "update"
        subpage = "last_week"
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

    override fun createFeedController(): RefreshTask {
        return dataLoader
    }

    override fun setupFeedEvents() {
        feedContainer.setLoadingImageResource(R.drawable.future_tab_loading_bg)
    }

    override fun onFeedCreated() {
        super.onFeedCreated()
        feedContainer.setLoadNoMoreIsShow(false)
        // The decoration gets 3, this 8dp margin in pixels and false; spacing between items comes
        // from it, while the 17dp side margins below come from the container's layout params.
        val margin = DisplayUtils.dip2px(context, 8.toFloat())
        feedContainer.recyclerView.addItemDecoration(GridSpacingItemDecoration(3, margin, false))
        // The cast requires the container to sit in a FrameLayout; any other parent type throws
        // ClassCastException here.
        val lp = feedContainer.layoutParams as FrameLayout.LayoutParams
        lp.rightMargin = DisplayUtils.dip2px(context, 17.toFloat())
        lp.leftMargin = DisplayUtils.dip2px(context, 17.toFloat())
    }

    override fun canRefresh(): Boolean {
        // Refresh is allowed only when the list is scrolled to its very top, where the vertical
        // offset is 0.
        return feedContainer.recyclerView.computeVerticalScrollOffset() <= 0
    }

    override fun handleRefresh(state: RefreshState, listener: RefreshCallback?) {
        // While a load is running, the callback is told the refresh is done at once so the caller
        // is not left waiting, and no second load starts.
        if (dataLoader.isLoading) {
            listener?.onRefreshDone()
            return
        }
        // Listener and state are stored on the loader before refresh() starts it.
        dataLoader.listener = listener
        dataLoader.setState(state)
        dataLoader.refresh()
    }

    override fun onDestroy() {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onDestroy")
        super.onDestroy()
        // Without this, the default bus would keep holding and delivering events to a destroyed
        // fragment.
        EventBus.getDefault().unregister(this)
        XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onDestroy")
    }

    /**
     * MAIN delivery runs this on the UI thread, where the feed container may be changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusArrive(event: DetailParam?) {
        if (event != null) {
            // Types 2, 3 and 4 each pick one PopularTabUpdater call; any other type, and a null
            // event, leave the feed unchanged.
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
