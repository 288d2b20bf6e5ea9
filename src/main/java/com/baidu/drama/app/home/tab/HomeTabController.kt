/*
 * Wires the home screen's view pager to a MagicIndicator tab strip, with one page and one title
 * per entry of TabConfig.getTabs(). Construction builds a CommonNavigator with
 * TabNavigatorAdapter, binds it to the indicator and pager, installs TabPagerAdapter, then
 * registers pageChangeListener. Swipes, title taps and selectTab all lead to onPageSelected, which
 * notifies tabSelectedListener and refreshes the theme. TabPagerAdapter keeps the live page per
 * position and, after each pager update, shows the current page and hides the previous one,
 * recording it in currentPage. lightTheme drives both title and indicator colours, and a change
 * only shows after navigator.notifyDataSetChanged().
 */
package com.baidu.drama.app.home.tab

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.baidu.drama.app.dramaupdate.HomeDramaUpdatePageView
import com.baidu.drama.app.home.TabConfig
import com.baidu.drama.app.home.container.PageView
import com.baidu.drama.app.home.container.Tab
import com.baidu.drama.app.popular.HomePopularPageView
import com.baidu.drama.app.recommend.view.HomeRecommendPageView
import com.baidu.drama.infrastructure.utils.DisplayUtils
import com.baidu.drama.infrastructure.widget.tab.fanle.BoldTitleView
import com.baidu.mv.drama.R

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule

class HomeTabController(val viewPager: ViewPager,
                        private val magicIndicator: MagicIndicator,
                        val tabListener: TabListener) {

    /**
     * Receives the selected tab's id together with currentPage as last recorded by
     * TabPagerAdapter.finishUpdate, which is null before the first pager update.
     */
    interface OnTabSelectedListener {
        fun onTabSelected(tabId: String, page: PageView?)
    }

    var tabSelectedListener : OnTabSelectedListener? = null

    /**
     * Read once at construction; pager positions, title indexes and the pages array all index into
     * this list, so its order is the tab order.
     */
    private val tabs: List<Tab> = TabConfig.getTabs()
    private var currentPage: PageView? = null
    private var navigator: CommonNavigator? = null
    /**
     * Set once onPageSelected has run, so selectTab knows whether it must dispatch the first
     * selection itself.
     */
    private var tabSelectedOnce = false
    private var lightTheme = false

    /**
     * Get current tab info
     * @return current tab
     */
    val currentTab: Tab
        get() = tabs[viewPager.currentItem]

    /**
     * The tab that focus
     * @return tabId which defined in Tab
     */
    val currentTabId: String
        get() = currentTab.tabId

    private val pageChangeListener = object: ViewPager.OnPageChangeListener {
        override fun onPageScrolled(i: Int, v: Float, i2: Int) {}
        override fun onPageScrollStateChanged(i: Int) {}
        // tabs[position] relies on the adapter count being tabs.size, which both adapters return.
        override fun onPageSelected(position: Int) {
            tabSelectedOnce = true
            tabSelectedListener?.onTabSelected(tabs[position].tabId, currentPage)
            applyTabTheme(tabs[position].tabId)
        }
    }

    /**
     * Must stay below the property declarations: setup reads tabs, the listener is registered
     * here, and Kotlin runs initializers in source order.
     */
    init {
        setup()
        viewPager.addOnPageChangeListener(pageChangeListener)
    }

    /**
     * Show the tab page by input tab ID.
     * @param tabId defined in Tab
     */
    fun selectTab(tabId: String) {
        // Linear search for the first tab with a matching id; an unknown id leaves position at -1
        // and the call does nothing. Example: with tabs timeline, hot, recommend, selectTab("hot")
        // finds position 1.
        var position = -1
        for (i in tabs.indices) {
            if (tabs[i].tabId == tabId) {
                position = i
                break
            }
        }
        if (position >= 0) {
            // Opening the timeline tab this way counts as seeing the update guide, as selecting
            // its badged title does.
            if (tabs[position].tabId == "timeline") {
                TabConfig.markUpdateGuideShown()
            }
            viewPager.currentItem = position
            // Dispatch the first selection by hand
            if (!tabSelectedOnce) {
                // Setting currentItem to the position already shown, such as 0 on first use, can
                // return without reaching onPageSelected, so the flag is still false and the
                // listener is invoked directly; when the pager did dispatch, the flag is already
                // true and this is skipped.
                tabSelectedOnce = true
                pageChangeListener.onPageSelected(position)
            }
        }
    }

    private fun applyTabTheme(tabId: String) {
        // Both branches leave lightTheme false and call notifyDataSetChanged, which rebuilds
        // titles and indicator so they reread lightTheme; for tabs other than hot the refresh only
        // happens if lightTheme was true.
        if (tabId == "hot" && !lightTheme) {
            lightTheme = false
            navigator?.notifyDataSetChanged()
        } else if (lightTheme) {
            lightTheme = false
            navigator?.notifyDataSetChanged()
        }
    }

    private fun setup() {
        val commonNavigator = CommonNavigator(viewPager.context)
        commonNavigator.setAdapter(TabNavigatorAdapter(commonNavigator))
        navigator = commonNavigator
        magicIndicator.setNavigator(commonNavigator)
        // The binding forwards pager scrolls and selections to the indicator, so the title strip
        // follows swipes as well as taps.
        ViewPagerHelper.bind(magicIndicator, viewPager)
        viewPager.setAdapter(TabPagerAdapter())
    }

    /**
     * @Description: Adapter for multi-tab pages.
     */
    private inner class TabPagerAdapter : androidx.viewpager.widget.PagerAdapter() {

        /**
         * Sized once from tabs; slot i holds the page created for position i, or null before
         * creation and after destruction.
         */
        private val pages = arrayOfNulls<PageView>(getCount())

        /**
         * instantiateItem returns the page view itself, so the pager's key object and the view are
         * the same.
         */
        override fun isViewFromObject(view: View, o: Any): Boolean = view == o

        override fun getCount(): Int = tabs.size

        override fun destroyItem(container: ViewGroup, position: Int, o: Any) {
            container.removeView(o as View)
            // Clearing the slot keeps showPage and finishUpdate from reaching a page that is no
            // longer attached.
            pages[position] = null
        }

        override fun finishUpdate(container: ViewGroup) {
            super.finishUpdate(container)
            // Runs after each pager transaction; visibility changes only when the current page
            // differs from the recorded one, so repeated updates do not toggle it. currentPage is
            // then set even to null when the current slot has no page yet.
            val pageView = pages[viewPager.currentItem]
            pageView?.let {
                if (currentPage == null) {
                    it.setVisible(true)
                } else if (it != currentPage) {
                    it.setVisible(true)
                    currentPage?.setVisible(false)
                }
            }
            currentPage = pageView
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val tabId = tabs[position].tabId
            val page = createPage(tabId, container.context)
            container.addView(page as View)
            pages[position] = page
            return page
        }

        /**
         * Unknown tab ids fall back to a recommend page; only timeline and hot pages receive
         * tabListener.
         */
        private fun createPage(tabId: String, context: Context): PageView = when (tabId) {
            "timeline" ->
                HomeDramaUpdatePageView(context)
                        .setTabListener(tabListener)
            "hot" ->
                HomePopularPageView(context)
                        .setTabListener(tabListener)
            "recommend" ->
                HomeRecommendPageView(context)
            else ->
                HomeRecommendPageView(context)
        }

        /**
         * Used when the selected title is tapped again; does nothing if that position has no live
         * page.
         */
        fun showPage(page: Int) {
            pages[page]?.onVisible()
        }
    }

    /**
     * @Description: Top navigation adapter of tabs: update, popular, recommand
     */
    private inner class TabNavigatorAdapter(val navigatorView: CommonNavigator)
        : CommonNavigatorAdapter() {

        override fun getCount(): Int = tabs.size

        override fun getTitleView(context: Context, index: Int): IPagerTitleView {
            val view = createTitleView(index)
            // The timeline title carries an unread badge only while TabConfig says the update
            // guide should show; selecting it marks the guide shown and auto-cancel removes the
            // badge.
            if (tabs[index].tabId == "timeline"
                    && TabConfig.shouldShowUpdateGuide()) {
                return object : BadgePagerTitleView(context) {
                    override fun onSelected(index: Int, total: Int) {
                        super.onSelected(index, total)
                        TabConfig.markUpdateGuideShown()
                    }
                }.apply {
                    setInnerPagerTitleView(view)
                    val badgeImageView = ImageView(context)
                    badgeImageView.setImageResource(R.drawable.unread_noti)
                    setBadgeView(badgeImageView)
                    // Places the badge at the right edge of the title content and 5dp above its
                    // top.
                    setXBadgeRule(BadgeRule(
                            BadgeAnchor.CONTENT_RIGHT,
                            0))
                    setYBadgeRule(BadgeRule(
                            BadgeAnchor.CONTENT_TOP,
                            -DisplayUtils.dip2px(context, 5f)))
                    setAutoCancelBadge(true)
                }
            } else {
                return view
            }
        }

        private fun createTitleView(index: Int) = BoldTitleView(navigatorView.getContext()).apply {
            setTextSize(17f)
            val resource = this@HomeTabController.viewPager.context.resources
            // Colours are fixed from lightTheme when the view is built, so a theme change needs
            // the navigator to rebuild its titles.
            if (lightTheme) {
                setNormalColor(resource.getColor(R.color.black_70))
                setSelectedColor(Color.BLACK)
            } else {
                setNormalColor(resource.getColor(R.color.white_alpha70))
                setSelectedColor(Color.WHITE)
            }
            gravity = Gravity.CENTER
            setIsBold(true)
            text = tabs[index].tabName
            setMinScale(1f)
            setPadding(DisplayUtils.dip2px(context, 12.5f),
                    0,
                    DisplayUtils.dip2px(context, 12.5f),
                    0)
            setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    // Tapping the selected title re-notifies its page through onVisible instead of
                    // switching; any other title moves the pager, which then reports the selection
                    // to onPageSelected.
                    if (viewPager.currentItem == index) {
                        (viewPager.adapter as? TabPagerAdapter)?.let {
                            it.showPage(index)
                        }
                    } else {
                        viewPager.currentItem = index
                    }
                }
            })
        }

        override fun getIndicator(context: Context): IPagerIndicator {
            return net.lucode.hackware.magicindicator.buildins.commonnavigator.b.a_2(context).apply {
                // Follows lightTheme like the titles: black when light, white otherwise; the line
                // is 12dp wide, 3dp tall and offset 5dp.
                setColors(if (lightTheme) Color.BLACK else Color.WHITE)
                mode = 2
                lineWidth = UIUtil.dip2px(viewPager.context, 12.0)
                lineHeight = UIUtil.dip2px(viewPager.context, 3.0)
                yOffset = UIUtil.dip2px(viewPager.context, 5.0)
            }
        }
    }
}
