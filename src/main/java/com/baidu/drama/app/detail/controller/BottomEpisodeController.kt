/*
 * Shows and hides a bottom episode selector overlay for the video detail pages and keeps it in
 * step with the page the pager settles on. attachToContainer must run first to put the selector
 * view into the host container. bindPageWithState then records the settled holder and container
 * model and registers this controller as the holder's card controller. show binds the selector to
 * the episode's drama and displays it, and show and hide report visibility to the listener. A
 * close request from the selector card goes back to the holder through onEpisodeCardOperate.
 */
package com.baidu.drama.app.detail.controller

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.detail.entity.EpisodeDetail
import com.baidu.drama.app.detail.page.VideoDetailHolder
import com.baidu.drama.app.detail.view.selector.BottomEpisodeSelectorView
import com.baidu.minivideo.widget.pager.DefaultPageCallback
import com.baidu.minivideo.widget.pager.PageDataSource
import com.baidu.minivideo.widget.pager.PageHolder
import com.baidu.minivideo.widget.pager.SecondaryPageContainer
import com.baidu.minivideo.widget.pager.SecondaryPageListener2
import com.baidu.minivideo.widget.pager.ViewType
import com.baidu.minivideo.widget.pager.PagerState.ScrollInfo
import com.baidu.minivideo.widget.pager.secondary.ContainerModel

class BottomEpisodeController : DefaultPageCallback(), PopupView, SecondaryPageListener2 {
    interface VisibilityListener {
        fun onVisibilityChanged(visible: Boolean)
    }

    private var episodeSelectorView: BottomEpisodeSelectorView? = null
    private var container: ViewGroup? = null
    /**
     * Holds the dramaId of the drama the selector is bound to, not an episode id; show compares
     * against it to decide whether to rebind.
     */
    private var currentEpisodeId: String? = null
    /**
     * Stays null until a non-dragging bind, and show does nothing while it is null.
     */
    private var containerModel: ContainerModel? = null
    private var pageHolder: VideoDetailHolder? = null
    private var visibilityListener: VisibilityListener? = null
    private var logProvider: PageInfoProvider? = null
    /**
     * Set when a page is settling with orientation 1; it is passed to the next show and cleared
     * there, so it applies to one show only.
     */
    private var pendingAutoShow: Boolean = false

    fun setLogProvider(logProvider: PageInfoProvider?) {
        this.logProvider = logProvider
    }

    fun setVisibilityListener(visibilityListener: VisibilityListener?) {
        this.visibilityListener = visibilityListener
    }

    fun attachToContainer(container: ViewGroup?) {
        this.container = container
        container?.let {
            // Reuses the existing selector and first removes it from this container, so attaching
            // the same container again does not add the view twice.
            val view = episodeSelectorView?.also {
                container.removeView(it)
            } ?: BottomEpisodeSelectorView(container.context).also {
                episodeSelectorView = it
            }
            val layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.BOTTOM
            }
            container.addView(view, layoutParams)
            // Starts hidden; only show makes it visible.
            view.visibility = View.GONE
            view.setEpisodeSelectorCardOperateProxy(object : BottomEpisodeSelectorView.EpisodeSelectorCardOperateProxy {
                override fun closeSelector() {
                    onEpisodeCardOperate()
                }
            })
        }
    }

    override fun bindPageWithState(position: Int, pageIndex: Int, selectedInfo: ScrollInfo,
            containerModel: ContainerModel, holder: PageHolder, pageModel: ViewType?) {
        // Binds during a drag change no state; only settled or settling binds update the holder
        // and model.
        if (selectedInfo.isDragging) {
            return
        }
        if (holder is VideoDetailHolder) {
            pageHolder = holder
            // Relies on the page model of a VideoDetailHolder being an EpisodeDetail.
            val episodeInfo = pageModel as EpisodeDetail
            this.containerModel = containerModel
            holder.setCardController(this)
            if (selectedInfo.isSettling && selectedInfo.orientation == 1) {
                pendingAutoShow = true
            }
            // An open selector follows the newly bound episode; for example, settling on page
            // index 3 moves its selection to index 3.
            episodeSelectorView?.takeIf { it.isShowing() }?.let {
                it.updateEntity(episodeInfo)
                selectEpisode(pageIndex)
            }

        }
    }

    private fun selectEpisode(pageIndex: Int) {
        episodeSelectorView?.setEpisodeIndex(pageIndex)
    }

    override fun onDataSourceSwapped(secondaryPageContainer: SecondaryPageContainer, newDataSource: PageDataSource, oldDataSource: PageDataSource) {
        super.onDataSourceSwapped(secondaryPageContainer, newDataSource, oldDataSource)
        // An open selector reloads its current page when the pager swaps data sources.
        episodeSelectorView?.takeIf { it.isShowing() }?.let {
            it.refreshCurrentPage()
        }
    }

    override fun show(episode: EpisodeDetail?) {
        if (episode == null) {
            return
        }
        // Without a prior bind and attachToContainer there is nothing to bind to, so the call
        // returns silently.
        val containerModel = this.containerModel ?: return
        val view = episodeSelectorView ?: return
        val dramaInfo = episode?.dramaInfo
        // Rebinds only on a new drama; reset runs only when a previous drama was bound. A repeat
        // show for the same drama just updates the entity.
        if (currentEpisodeId == null || !TextUtils.equals(dramaInfo?.dramaId, currentEpisodeId)) {
            if (currentEpisodeId != null) {
                view.reset()
            }
            currentEpisodeId = dramaInfo?.dramaId
            view.bind(logProvider, episode, containerModel)
        }
        view.updateEntity(episode)
        view.show(pendingAutoShow)
        pendingAutoShow = false
        visibilityListener?.onVisibilityChanged(true)
    }

    override fun hide() {
        episodeSelectorView?.dismissWithLog()
        visibilityListener?.onVisibilityChanged(false)
    }

    fun onEpisodeCardOperate() {
        pageHolder?.dismissCard()
    }

    /**
     * Reports false when no selector view has been attached.
     */
    override fun isShowing(): Boolean {
        return episodeSelectorView?.isShowing() ?: false
    }

}
