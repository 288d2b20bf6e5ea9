/*
 * A bottom card for choosing an episode, with an optional second tab page. show() grows its height
 * from 0 to a fixed 214 dip and hideWithDuration shrinks it back. Both animations share one
 * animator field and use this view as their update listener, which drives height and alpha
 * together. bind() must run before show(): it sets the drama info that decides whether the second
 * page exists, then builds the pages and tabs and selects a page. The back key and a downward
 * swipe don't hide the card themselves; they only ask the operate proxy to close it.
 */
package com.baidu.drama.app.detail.view.selector

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.OvershootInterpolator
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.baidu.drama.Application
import com.baidu.drama.app.applog.LogEventBuilder
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.detail.entity.DramaDetail
import com.baidu.drama.app.detail.entity.EpisodeDetail
import com.baidu.drama.app.detail.entity.VideoType
import com.baidu.drama.app.detail.pages.PeripheryConfig
import com.baidu.drama.app.detail.playrecord.PlaybackStore
import com.baidu.drama.app.home.container.PageAdapter
import com.baidu.drama.app.home.container.PageContainerView
import com.baidu.drama.app.home.container.PageView
import com.baidu.drama.infrastructure.utils.DisplayUtils
import com.baidu.drama.infrastructure.widget.tab.fanle.FanleTabView
import com.baidu.drama.infrastructure.widget.tab.fanle.TabClickListener
import com.baidu.drama.infrastructure.widget.tab.fanle.TabPageProvider
import com.baidu.minivideo.widget.pager.secondary.ContainerModel
import com.baidu.mv.drama.R

import net.lucode.hackware.magicindicator.FragmentContainerHelper

class BottomEpisodeSelectorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), ValueAnimator.AnimatorUpdateListener {

    private var appLogger: PageInfoProvider? = null
    private var episodeListModel: PlaybackStore? = null
    private var containerModel: ContainerModel? = null
    /**
     * Decides the default page and which page gets scroll calls; it stays null until bind.
     */
    private var currentEntity: EpisodeDetail? = null
    /**
     * Set only in bind; while null, isExtraPageEnabled returns false, so only one page exists.
     */
    private var videoDetailInfo: DramaDetail? = null

    private var currentAnimator: ValueAnimator? = null
    private var operateProxy: EpisodeSelectorCardOperateProxy? = null

    private var episodeCountText: TextView? = null
    private var tabView: FanleTabView? = null
    private var indicatorController: FragmentContainerHelper? = null
    private var pageContainer: PageContainerView? = null
    private var episodePage: EpisodeListPageView? = null
    private var detailPage: PeripheryListPageView? = null

    private var touchDownY = 0f
    private var touchSlop = 0f
    /**
     * Target height for the show animation, computed once in pixels.
     */
    private val mHeight = DisplayUtils.dip2px(Application.getInstance(), 214f)

    init {
        inflate(context, R.layout.view_select_episode_layout, this)
        setPadding(0, DisplayUtils.dip2px(context, 12f), 0, 0)

        setBackgroundResource(R.drawable.bg_bottom_episode_selector_card)

        episodeCountText = findViewById(R.id.update_episode_count)
        tabView = findViewById(R.id.tab_view)
        // Drives the tab indicator animation; selectPage feeds it page changes.
        indicatorController = FragmentContainerHelper(tabView)
        indicatorController!!.setInterpolator(OvershootInterpolator(0.5f))
        indicatorController!!.setDuration(300)
        pageContainer = findViewById(R.id.page_container)

        val viewConfiguration = ViewConfiguration.get(context)
        // Three times the system slop, so a swipe must travel further before it closes the card: a
        // slop of 8 px needs more than 24 px.
        touchSlop = viewConfiguration.scaledTouchSlop.toFloat() * 3
        // The listener fires only while this view has focus, and it consumes only a back key-down
        // while the card is VISIBLE.
        setOnKeyListener { v, keyCode, event ->
            if (!isShowing() || event.action != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_BACK) {
                return@setOnKeyListener false
            }
            operateProxy?.closeSelector()
            return@setOnKeyListener true
        }
    }

    /**
     * Must match the tab provider's count so that tabs and pages stay one-to-one.
     */
    private val configPageCount: Int
        get() = if (isExtraPageEnabled()) 2 else 1

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Same rule as the key listener, but this checks event.keyCode rather than the keyCode
        // parameter.
        if (!isShowing() || event.action != KeyEvent.ACTION_DOWN || event.keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event)
        }
        operateProxy?.closeSelector()
        return true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                touchDownY = event.y
                // Returning true on down is what makes the later move and up events arrive here.
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val deltaY = event.y - touchDownY
                // A positive delta means the finger moved down: down at y=100 and up at y=130 with
                // a slop of 24 closes the card.
                if (deltaY > 0 && Math.abs(deltaY) > touchSlop) {
                    operateProxy?.closeSelector()
                    return false
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // Upward drags are refused; downward ones fall through to the default handling.
                if (event.y - touchDownY < 0) {
                    return false
                }
            }
        }
        return super.onTouchEvent(event)
    }

    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        val scaleValue = valueAnimator.animatedValue as Float
        // The value runs 0→1 on show and 1→0 on hide, and alpha follows it. At density 3, 214 dip
        // is 642 px, so a value of 0.5 gives a height of 321 px.
        val heightUpdated = (finalHeight * scaleValue).toInt()
        // The layout params are changed in place, so the view must already have them, which means
        // it has been added to a parent.
        val layoutParams = layoutParams
        layoutParams.height = heightUpdated
        alpha = scaleValue
        setLayoutParams(layoutParams)
    }

    fun isShowing(): Boolean {
        return visibility == View.VISIBLE
    }

    fun setEpisodeSelectorCardOperateProxy(proxy: EpisodeSelectorCardOperateProxy?) {
        operateProxy = proxy
    }

    fun reset() {
        episodePage?.reset()
        detailPage?.reset()
    }

    fun bind(
        appLogger: PageInfoProvider?,
        currentVideoDetailEntity: EpisodeDetail,
        model: ContainerModel
    ) {
        this.appLogger = appLogger
        containerModel = model
        // Each bind wraps the model's shared data in a new PlaybackStore.
        episodeListModel = PlaybackStore(model.sharedData)
        currentEntity = currentVideoDetailEntity
        videoDetailInfo = currentEntity!!.dramaInfo

        episodeCountText?.text = currentEntity!!.dramaInfo?.episodeCountStr

        // videoDetailInfo is already set at this point, which createPages and setupTabs need to
        // count pages. The pages must exist before bindPagesAndSelectDefault binds and selects
        // them.
        createPages()
        setupTabs()
        bindPagesAndSelectDefault()
    }

    fun updateEntity(currentVideoDetailEntity: EpisodeDetail) {
        currentEntity = currentVideoDetailEntity
        detailPage?.updateVideoDetailEntity(currentVideoDetailEntity)
        episodePage?.updateVideoDetailEntity(currentVideoDetailEntity)
    }

    /**
     * Pages are reused across rebinds. The detail page is created only while the extra page is
     * enabled and, once made, is kept.
     */
    private fun createPages() {
        if (episodePage == null) {
            episodePage = EpisodeListPageView(context)
        }
        if (isExtraPageEnabled() && detailPage == null) {
            detailPage = PeripheryListPageView(context)
        }
        pageContainer?.setPageAdapter(object : PageAdapter {
            override fun getPageCount(): Int {
                return configPageCount
            }

            override fun getPageView(position: Int): PageView {
                return when (position) {
                    0 -> {
                        episodePage!!
                    }
                    1 -> {
                        // This relies on position 1 being asked for only when the count is 2,
                        // which is when createPages built the detail page.
                        detailPage!!
                    }
                    else -> {
                        EpisodeListPageView(context)
                    }
                }
            }
        })
    }

    private fun setupTabs() {
        tabView?.bind(object : TabPageProvider {
            override fun getPageCount(): Int {
                // Same condition as configPageCount.
                return if (isExtraPageEnabled()) 2 else 1
            }

            override fun getPageTitle(position: Int): CharSequence {
                return when (position) {
                    0 -> {
                        "选集"
                    }
                    1 -> {
                        // Falls back to a fixed title when the drama supplies none.
                        videoDetailInfo?.peripheryTabStr
                            ?: "花絮"
                    }
                    else -> {
                        ""
                    }
                }
            }
        }, object : TabClickListener {
            override fun onTabClick(position: Int) {
                selectPage(position)
            }
        })
        tabView?.notifyDataSetChanged()
    }

    private fun bindPagesAndSelectDefault() {
        episodePage?.bind(appLogger, episodeListModel, containerModel, currentEntity)
        // When the extra page is off, the detail page is null and is not bound.
        detailPage?.bind(appLogger, episodeListModel, containerModel, currentEntity)
        // Any type other than EPISODE, including a null entity, selects page 1 when the extra page
        // is enabled.
        if (currentEntity?.getVideoType() == VideoType.EPISODE || !isExtraPageEnabled()) {
            selectPage(0)
        } else {
            selectPage(1)
        }
    }

    private fun isExtraPageEnabled(): Boolean {
        val serialPeripheryOpen = videoDetailInfo?.isHasPeriphery ?: false
        val peripheryShowInPlayer = PeripheryConfig.isSelectorCardEnabled()

        // Both are required; missing drama info counts as having no periphery.
        return peripheryShowInPlayer && serialPeripheryOpen
    }

    /**
     * The indicator and the container move together so that the highlighted tab matches the page
     * shown.
     */
    private fun selectPage(position: Int) {
        indicatorController?.handlePageSelected(position)
        pageContainer?.setCurrentPage(position)
    }

    fun setEpisodeIndex(index: Int) {
        // EPISODE targets the episode list. Every other type, or a null entity, targets the detail
        // page, and when that is null nothing happens.
        val currentPage = if (currentEntity?.getVideoType() == VideoType.EPISODE) {
            episodePage
        } else {
            detailPage
        }
        currentPage?.refreshAndScrollTo(index)
    }

    /**
     * Rebinds the page that is not on screen: with the episode list visible, the detail page is
     * rebound, and the other way round.
     */
    fun refreshCurrentPage() {
        val currentPg = pageContainer?.getCurrentPageView() as? HorizontalListPageView
        currentPg?.let {
            if (it == episodePage) {
                detailPage?.rebindPagerIfChanged()
            } else if (it == detailPage) {
                episodePage?.rebindPagerIfChanged()
            }
        }
    }

    fun show(animate: Boolean) {
        // Listeners are removed before cancel, because cancel calls onAnimationEnd; otherwise an
        // interrupted hide would set the card GONE right after it is shown.
        currentAnimator?.removeAllListeners()
        currentAnimator?.cancel()
        visibility = VISIBLE

        // This can differ from bind's choice. Here only PERIPHERY picks page 1, while bind picks
        // it for any non-EPISODE type, so a null entity with the extra page on gets page 1 from
        // bind but page 0 here.
        val defaultPageIndex = getDefaultPageIndex()
        selectPage(defaultPageIndex)

        (pageContainer?.getCurrentPageView() as? HorizontalListPageView)?.scrollToCurrentEpisode()

        val layoutParams = layoutParams
        // The card always starts at height 0 and animates; `animate` only controls the scrolling
        // done when the animation ends.
        layoutParams.height = 0
        setLayoutParams(layoutParams)
        val valueAnimator = ValueAnimator.ofFloat(0F, 1F)
        valueAnimator.duration = 300
        valueAnimator.addUpdateListener(this)
        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (!animate) {
                    return
                }
                val otherVideoList = getOtherPage()
                if (otherVideoList is PeripheryListPageView) {
                    // The periphery list returns to its start, while the episode list scrolls to
                    // its selected page.
                    otherVideoList.scrollToPosition(0)
                } else {
                    otherVideoList?.scrollToSelectedPage()
                }
            }
        })
        valueAnimator.start()
        currentAnimator = valueAnimator
    }

    /**
     * Returns the page that doesn't match the current entity's type, the opposite of
     * setEpisodeIndex.
     */
    private fun getOtherPage(): HorizontalListPageView? {
        return if (currentEntity?.getVideoType() == VideoType.EPISODE) {
            detailPage
        } else {
            episodePage
        }
    }

    private fun getDefaultPageIndex(): Int {
        return if (currentEntity?.getVideoType() == VideoType.PERIPHERY && isExtraPageEnabled()) {
            1
        } else {
            0
        }
    }

    /**
     * This runs without cancelling any running animator. The GONE state and the page hiding happen
     * only if this animation reaches its end with its listener still attached.
     */
    private fun hideWithDuration(duration: Int) {
        val valueAnimator = ValueAnimator.ofFloat(1F, 0F)
        valueAnimator.duration = duration.toLong()
        valueAnimator.addUpdateListener(this)
        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                visibility = GONE
                pageContainer?.hidePage(0)
                pageContainer?.hidePage(1)
            }
        })
        valueAnimator.start()
        currentAnimator = valueAnimator
    }

    /**
     * Logs a click event, then hides over 360 ms, slower than the 300 ms show.
     */
    fun dismissWithLog() {
        LogEventBuilder.create(appLogger)
            .asClick()
            .withValue("drama_playarea")
            .send("1207")
        hideWithDuration(360)
    }

    private val finalHeight: Int
        get() = mHeight

    /**
     * Lets the host decide how the card closes; the back key and the swipe only call this.
     */
    interface EpisodeSelectorCardOperateProxy {
        fun closeSelector()
    }
}
