/*
 * Hosts the drama-update home page: a hidden-until-loaded app bar with tabs, a pager of update
 * pages, a pull-to-refresh frame, and loading and error placeholders. The first setVisible(true)
 * creates a TodayLoader whose callback builds the tabs on the first success and hands each batch
 * of updates to the adapter. Refreshes come from manual pulls, from auto-refresh in onResume or
 * onVisible, and from the error view's retry; the refresh frame's tag carries which state an
 * auto-refresh stands for. Touch-downs and app bar offsets together decide whether pulling is
 * enabled, and the offset is also reported to the tab listener as a reveal fraction.
 */
package com.baidu.drama.app.dramaupdate

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager

import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.dramaupdate.loader.TodayLoader
import com.baidu.drama.app.dramaupdate.model.UpdateBatch
import com.baidu.drama.app.dramaupdate.model.UpdateState
import com.baidu.drama.app.dramaupdate.pages.UpdateTodayFragment
import com.baidu.drama.app.dramaupdate.tabs.RefreshCallback
import com.baidu.drama.app.dramaupdate.tabs.RefreshHandler
import com.baidu.drama.app.dramaupdate.tabs.UpdateTabAdapter
import com.baidu.drama.app.feed.framework.RefreshState
import com.baidu.drama.app.feed.widget.TabViewPager
import com.baidu.drama.app.home.container.PageView
import com.baidu.drama.app.home.tab.TabListener
import com.baidu.drama.app.popular.entity.TabInfo
import com.baidu.drama.app.popular.view.ptr.PtrHotRefreshFrameLayout
import com.baidu.drama.app.popular.view.ptr.PtrLoadingHeaderManager
import com.baidu.drama.infrastructure.utils.DisplayUtils
import com.baidu.drama.infrastructure.utils.ErrorToastUtils
import com.baidu.drama.infrastructure.widget.ptr.PtrLoadingHeaderLottie
import com.baidu.drama.infrastructure.widget.tab.fanle.FanleTabView
import com.baidu.drama.infrastructure.widget.tab.fanle.TabClickListener
import com.baidu.drama.infrastructure.widget.tab.fanle.TabPageProvider
import com.baidu.hao123.framework.ptr.PtrFrameLayout
import com.baidu.hao123.framework.ptr.PtrHandler
import com.baidu.hao123.framework.ptr.PtrDefaultHandler
import com.baidu.mv.drama.R
import com.google.android.material.appbar.AppBarLayout

import common.ui.widget.ErrorView
import common.ui.widget.LoadingPlaceholderView

import net.lucode.hackware.magicindicator.ViewPagerHelper

class HomeDramaUpdatePageView : FrameLayout, PageView {
    /**
     * Stays null until the first successful load, so its nullness doubles as the "tabs not built
     * yet" flag in onLoadSucceeded.
     */
    private var adapter: UpdateTabAdapter? = null
    /**
     * Created once, on the first setVisible(true), and never replaced.
     */
    private var loadPresenter: TodayLoader? = null
    /**
     * Last value passed to setVisible; onResume auto-refreshes only while it is true.
     */
    private var visibleToUser = false
    /**
     * Whether the last successful load carried any updates; onLoadFailed uses it to choose between
     * the full error view and a toast.
     */
    private var hasContent = false

    private var tabListener: TabListener? = null

    /**
     * True while the app bar offset is zero or positive, i.e. fully expanded; updateRefreshEnabled
     * allows pulling only then.
     */
    private var appBarExpanded = false
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
     */
    private var touching = false

    private val ptrHandler: PtrHandler = object : PtrDefaultHandler() {
        // Pulling starts only when the current page is a RefreshHandler that reports it can
        // refresh; any other page, or no adapter yet, blocks it.
        override fun checkCanDoRefresh(frame: PtrFrameLayout?, header: View?, content: View?): Boolean {
            val fragment = adapter?.getCurrentFragment()
            return if (fragment is RefreshHandler) {
                fragment.canRefresh()
            } else false
        }

        override fun onRefreshBegin(frame: PtrFrameLayout) {
            // While the loader is busy, the new refresh is ended at once so only the running load
            // continues.
            if (loadPresenter != null && loadPresenter!!.isLoading) {
                refreshLayout?.refreshComplete()
                return
            }
            // onResume and onVisible set the tag before calling autoRefresh; an auto-refresh
            // without a RefreshState tag counts as a top-bar click, and a user pull is always
            // PULL_DOWN.
            if (frame.isAutoRefresh()) {
                val state: Any? = refreshLayout?.getTag()
                if (state is RefreshState) {
                    handleRefresh(state)
                } else {
                    handleRefresh(RefreshState.CLICK_TOP_BAR)
                }
            } else {
                handleRefresh(RefreshState.PULL_DOWN)
            }
            // Cleared so a later refresh cannot pick up a stale state from an earlier
            // auto-refresh.
            refreshLayout?.setTag(null)
        }
    }

    private var appBarLayout: AppBarLayout? = null
    private var headPlaceView: FrameLayout? = null
    private var tabLayout: FanleTabView? = null
    private var viewPager: TabViewPager? = null
    private var refreshLayout: PtrHotRefreshFrameLayout? = null
    private var loadingView: LoadingPlaceholderView? = null
    private var errorView: ErrorView? = null

    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        // Must run first: every findViewById below looks into this inflated layout.
        inflate(context, R.layout.layout_home_drama_update_page, this)
        appBarLayout = findViewById(R.id.app_bar_layout)
        headPlaceView = findViewById(R.id.head_place_view)
        val padding: View = findViewById(R.id.page_coordinator)!!
        // Pushes the page content below the status bar.
        padding.setPadding(0, DisplayUtils.getStatusBarHeight(), 0, 0)
        // Hidden until onLoadSucceeded receives a non-empty tab list.
        appBarLayout?.setVisibility(GONE)
        tabLayout = findViewById(R.id.page_tabLayout)
        viewPager = findViewById(R.id.viewpager)
        // Keeps up to three pages on each side of the current one alive.
        viewPager?.setOffscreenPageLimit(3)
        refreshLayout = findViewById(R.id.refresh_layout)
        loadingView = findViewById(R.id.loading_view)
        // Shown until the first load result arrives; both load callbacks hide it.
        loadingView?.startLoading()
        loadingView?.setVisibility(VISIBLE)
        errorView = findViewById(R.id.error_view)
        viewPager?.setAllowedSwipeDirection(TabViewPager.SwipeDirection.ALL)
        errorView?.setActionCallback(object : ErrorView.ActionCallback {
            override fun onAction(view: View?) {
                handleRefresh(RefreshState.REFRESH_ERROR)
            }
        })
        // Links the tab indicator to the pager's scrolling and selection.
        ViewPagerHelper.bind(tabLayout, viewPager)
        tabLayout?.setFadingEdge(DisplayUtils.dip2px(getContext(), 15f))
        setupRefreshLayout()
        bindAppBarListener()
    }

    fun setTabListener(listener: TabListener): HomeDramaUpdatePageView {
        tabListener = listener
        // Returns this so the call can be chained.
        return this
    }

    private fun bindAppBarListener() {
        // Starts from the expanded, untouched state that the first touch and offset events then
        // update.
        appBarExpanded = true
        touching = false
        appBarLayout?.addOnOffsetChangedListener(object : AppBarLayout.BaseOnOffsetChangedListener<AppBarLayout> {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                if (verticalOffset >= 0) {
                    appBarExpanded = true
                } else {
                    appBarExpanded = false
                    // Collapsing the app bar during a touch turns pulling off (and ends a running
                    // refresh), so the gesture scrolls rather than pulls.
                    if (touching) {
                        disableRefresh()
                    }
                }
                if (headPlaceView != null) {
                    // Fraction of the header's minimum height that has been scrolled away
                    var reveal = 0f
                    // Example: view height 200, minimum height 50, offset -170 gives 30, which is
                    // within 50, so reveal is (50 - 30) / 50 = 0.4; offset -100 gives 100 and
                    // reveal stays 0.
                    val headerHeight: Int = headPlaceView!!.getHeight() + verticalOffset
                    if (headerHeight <= headPlaceView!!.getMinimumHeight()) {
                        reveal = (headPlaceView!!.getMinimumHeight() - headerHeight).toFloat() /
                                headPlaceView!!.getMinimumHeight()
                    }
                    if (tabListener != null) {
                        tabListener!!.onTabScrolled("timeline", reveal)
                    }
                }
            }
        })
    }

    private fun setupRefreshLayout() {
        // The Lottie header lives in headPlaceView rather than inside the refresh frame, and is
        // registered as the frame's UI listener so it follows pull progress.
        val header = PtrLoadingHeaderLottie(getContext())
        header.changeAnimations(
            "update_tab_pull.json", "update_tab_load.json"
        )
        PtrLoadingHeaderManager.getInstance().setup(getContext(), refreshLayout)
        // Horizontal swipes between pages are not taken as pulls.
        refreshLayout!!.disableWhenHorizontalMove(true)
        refreshLayout!!.setPtrHandler(ptrHandler)
        val lp = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, getResources()
                .getDimensionPixelSize(R.dimen.home_topbar_height)
        )
        lp.gravity = Gravity.START
        headPlaceView?.addView(header, lp)
        header.setBottomMarginDp(5f)
        refreshLayout!!.setPtrUiListener(header)
    }

    private fun setupTabs(tabs: List<TabInfo>?) {
        // The context must be an AppCompatActivity; any other context makes this cast throw.
        val fm: FragmentManager = (getContext() as AppCompatActivity).supportFragmentManager
        // A null tab list becomes an empty one, so the adapter is always built.
        adapter = UpdateTabAdapter(fm, tabs.orEmpty())
        tabLayout?.bindWithBadges(object : TabPageProvider {
            override fun getPageCount(): Int {
                // Both provider methods read adapter at call time, so they follow whatever adapter
                // is current.
                return if (adapter == null) 0 else adapter!!.getCount()
            }

            override fun getPageTitle(index: Int): CharSequence {
                return adapter?.getTabTitle(index) ?: ""
            }
        }, object : TabClickListener {
            override fun onTabClick(index: Int) {
                viewPager?.setCurrentItem(index)
            }
        }, null)
        viewPager?.setAdapter(adapter)
    }

    /**
     * Every state except a pull-down goes to the loader. A pull-down on the today page also goes
     * to the loader; on any other RefreshHandler page the page refreshes itself and ends the
     * animation through the callback; on a page that is neither, nothing is started here.
     */
    private fun handleRefresh(state: RefreshState) {
        // A pull-down is refreshed by the current page itself, except on the today page
        if (state === RefreshState.PULL_DOWN) {
            val fragment = adapter?.getCurrentFragment()
            if (fragment is UpdateTodayFragment) {
                loadPresenter?.refresh(state)
            } else if (fragment is RefreshHandler) {
                val callback: RefreshCallback = object : RefreshCallback {
                    override fun onRefreshDone() {
                        refreshLayout?.refreshComplete()
                    }
                }
                fragment.handleRefresh(RefreshState.PULL_DOWN, callback)
            }
            return
        }
        loadPresenter?.refresh(state)
    }

    /**
     * On each touch-down the pull-enabled state is recomputed before children see the gesture; the
     * event is always passed on unchanged.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.getAction()) {
            MotionEvent.ACTION_DOWN -> {
                touching = true
                updateRefreshEnabled()
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> touching = false
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun disableRefresh() {
        if (refreshLayout != null) {
            // Ends a running refresh first so the animation is not left hanging once pulling is
            // off.
            if (refreshLayout!!.isRefreshing()) {
                refreshLayout!!.refreshComplete()
            }
            refreshLayout!!.setEnabled(false)
        }
    }

    /**
     * Runs on every touch-down: ends any running refresh, then enables pulling only if the app bar
     * is expanded and the current page allows it; every other case, including the page refusing,
     * disables it.
     */
    private fun updateRefreshEnabled() {
        if (refreshLayout == null || adapter == null) return
        if (refreshLayout!!.isRefreshing()) {
            refreshLayout!!.refreshComplete()
        }
        if (appBarExpanded) {
            val fragment = adapter!!.getCurrentFragment()
            if (fragment is RefreshHandler && fragment.canRefresh()) {
                refreshLayout!!.setEnabled(true)
                return
            }
        }
        refreshLayout!!.setEnabled(false)
    }

    override fun onResume() {
        // The AUTO_REFRESH tag is read back in onRefreshBegin; after a successful load,
        // markRefreshed restarts the interval this checks.
        if (visibleToUser && RefreshThrottle.isIntervalElapsed()) {
            refreshLayout?.setTag(RefreshState.AUTO_REFRESH)
            refreshLayout?.autoRefresh()
        }
        adapter?.getCurrentFragment()?.onResume()
    }

    override fun onVisible() {
        // Tagged as a top-bar click, so the resulting load reselects the tab named by the
        // response's subtitle.
        refreshLayout?.setTag(RefreshState.CLICK_TOP_BAR)
        refreshLayout?.autoRefresh()
    }

    override fun onPause() {
        adapter?.getCurrentFragment()?.onPause()
    }

    override fun setVisible(isVisible: Boolean) {
        visibleToUser = isVisible
        val fragment = adapter?.getCurrentFragment()
        // Forwards visibility to the current page even when this view is becoming hidden.
        fragment?.setUserVisibleHint(isVisible)
        if (!isVisible) {
            return
        }
        if (loadPresenter == null) {
            loadPresenter = TodayLoader(loadCallback, logProvider)
            // The very first load uses INIT_LOAD_NEWS; later calls with isVisible true reuse the
            // same loader and start nothing.
            loadPresenter?.refresh(RefreshState.INIT_LOAD_NEWS)
        }
    }

    override fun onDestroy() {
        adapter?.getCurrentFragment()?.onDestroy()
    }

    override fun dispatchKey(event: KeyEvent?): Boolean {
        // Key events are never consumed here.
        return false
    }

    private val loadCallback: TodayLoader.TodayLoaderListener
        /**
         * The getter builds a new listener on every read; it is read only when the loader is
         * created.
         */
        private get() = object : TodayLoader.TodayLoaderListener {
            override fun onLoadSucceeded(state: UpdateState) {
                // Ends the pull animation and restarts the throttle interval before the result is
                // inspected.
                refreshLayout?.refreshComplete()
                RefreshThrottle.markRefreshed()
                loadingView?.setVisibility(GONE)
                val tabs: List<TabInfo>? = state.tabs
                // A non-null but empty tab list shows the error view and changes nothing else; a
                // null list goes on and builds an adapter with no tabs.
                if (tabs != null && tabs.isEmpty()) {
                    errorView?.setVisibility(VISIBLE)
                    return
                }

                appBarLayout?.setVisibility(VISIBLE)
                errorView?.setVisibility(GONE)
                val isFirstPage = adapter == null
                if (isFirstPage) {
                    // The throttle interval is taken from updateCount only on the first success,
                    // when the tabs are built.
                    RefreshThrottle.setIntervalSeconds(state.updateCount)
                    setupTabs(tabs)
                }
                // Pull-downs and error retries keep the user's current tab; top-bar clicks,
                // auto-refreshes and the first load reset the selection.
                if (state.refreshState === RefreshState.CLICK_TOP_BAR
                    || state.refreshState === RefreshState.AUTO_REFRESH
                    || isFirstPage
                ) {
                    var current = 0
                    if (tabs != null) {
                        // Select the tab whose id matches the response's subtitle
                        current = Math.max(0, tabs.indexOfFirst { tab -> state.subtitle == tab.tabId })
                    }
                    viewPager?.setCurrentItem(current, false)
                }
                // A null update list counts as zero, so hasContent becomes false.
                hasContent = (state.updates?.size ?: 0) > 0
                adapter?.dispatchUpdate(UpdateBatch(state.updateId, state.updates))
            }

            override fun onLoadFailed() {
                refreshLayout?.refreshComplete()
                loadingView?.setVisibility(GONE)
                // With nothing on screen the full error view is shown; otherwise a toast leaves
                // the current content in place.
                if (!hasContent) {
                    errorView?.setVisibility(VISIBLE)
                } else {
                    ErrorToastUtils.showNetworkError()
                }
            }
        }
    /**
     * A new provider is built on every read.
     */
    private val logProvider: PageInfoProvider
        private get() = PageLogProvider()

    /**
     * Reports the fixed page "update" and subpage "now", with empty presubpage, source and
     * prepage.
     */
    private class PageLogProvider : PageInfoProvider {
        override val page: String get() {
            return "update"
        }

        override val subpage: String get() {
            return "now"
        }

        override val presubpage: String get() {
            return ""
        }

        override val source: String get() {
            return ""
        }

        override val prepage: String get() {
            return ""
        }
    }
}
