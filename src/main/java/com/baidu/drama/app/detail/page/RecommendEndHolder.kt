/*
 * Runs the pager page shown at the end of a drama, which lists recommended episodes, a novel entry
 * and dynamic tips for the bound DetailPageItem. setLoader and setLogProvider supply
 * collaborators; bindPage stores the item, rebuilds a PlaybackStore from the container's shared
 * data and asks the loader to fetch; the success callback binds every sub-view from that same
 * item, and failure puts the loading view into its error state, whose retry runs the load again.
 * onSelected registers this holder on EventBus and reports exposure, onSwitched unregisters it,
 * and onStatusEvent updates subscription and watch state in between. Tapping a recommended episode
 * builds a RecommendLinkage, registers it with RefreshManager and opens the chosen episode with
 * log extras.
 */
package com.baidu.drama.app.detail.page

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.refresh.RefreshManager
import com.baidu.drama.app.refresh.Refreshable
import com.baidu.drama.app.detail.entity.DetailPageItem
import com.baidu.drama.app.detail.entity.DetailResponse
import com.baidu.drama.app.detail.entity.DramaDetail
import com.baidu.drama.app.detail.entity.DramaEpisode
import com.baidu.drama.app.detail.config.DetailConfig
import com.baidu.drama.app.detail.config.DetailParam
import com.baidu.drama.app.detail.config.DetailInfo
import com.baidu.drama.app.detail.feed.DetailListener
import com.baidu.drama.app.detail.loader.EndingRecommendLoader
import com.baidu.drama.app.detail.log.DetailLogReporter
import com.baidu.drama.app.detail.playrecord.PlaybackStore
import com.baidu.drama.app.detail.view.EndRecommendContainer
import com.baidu.drama.app.detail.view.EndRecommendNovelInfoView
import com.baidu.drama.app.detail.view.RecommendDynamicTipsView
import com.baidu.drama.app.detail.view.RecommendTopDetailView
import com.baidu.drama.app.dramadetail.model.BookInfo
import com.baidu.drama.app.feed.framework.FeedEntity
import com.baidu.drama.app.popular.feed.FeedClickHandler
import com.baidu.drama.app.scheme.launcher.SchemeLauncher
import com.baidu.drama.app.swan.LoadingDialog
import com.baidu.drama.app.swan.preload.PreloadManager
import com.baidu.hao123.framework.widget.base.MTextView
import com.baidu.minivideo.widget.pager.BindablePageHolder
import com.baidu.minivideo.widget.pager.PagerController
import com.baidu.minivideo.widget.pager.PagerState
import com.baidu.minivideo.widget.pager.ViewType
import com.baidu.mv.drama.R
import common.ui.widget.ErrorView
import common.ui.widget.PageLoadingView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RecommendEndHolder(itemView: View) : BindablePageHolder(itemView) {

    /**
     * Null until setLogProvider gets a non-null provider; the sub-views receive it only in
     * bindPage, so a provider set after bindPage does not reach them.
     */
    private var logProvider: PageInfoProvider? = null
    /**
     * With no loader, loadRecommendData does nothing and the loading view stays in state 0.
     */
    private var loader: EndingRecommendLoader? = null
    /**
     * The same item is handed to the loader and read again in onSuccess to bind the views.
     */
    private var dramaInfo: DetailPageItem? = null
    /**
     * Recreated on every bindPage; its staffEntity, when present, feeds the dynamic tips view.
     */
    private var recommendHelper: PlaybackStore? = null
    /**
     * Created on the first novel click that needs it, reused afterwards, and dismissed and dropped
     * in onStop.
     */
    private var swanDialog: LoadingDialog? = null
    private var endContainer: EndRecommendContainer? = null
    private var dynamicTipsView: RecommendDynamicTipsView? = null
    private var topDetailView: RecommendTopDetailView? = null
    private var novelInfoView: EndRecommendNovelInfoView? = null
    private var titleView: MTextView? = null
    private var loadingView: PageLoadingView? = null

    init {
        endContainer = itemView.findViewById(R.id.end_recommend_list)
        dynamicTipsView = itemView.findViewById(R.id.recommend_dynamic_detail)
        topDetailView = itemView.findViewById(R.id.end_recommend_top_detail)
        novelInfoView = itemView.findViewById(R.id.end_recommend_novel_info)
        titleView = itemView.findViewById(R.id.end_recommend_title)
        loadingView = itemView.findViewById(R.id.end_recommend_loading)
        // An episode tap reports the click with its index, then opens that episode with the
        // recommendation list as linkage.
        endContainer?.mEpisodeItemClickProxy = object : EndRecommendContainer.EpisodeItemClickListener {
            override fun onEpisodeClick(response: DetailResponse, index: Int) {
                DetailLogReporter.reportRecommendClick(logProvider, index, response)
                showLinkage(dramaInfo, response)
            }
        }
        novelInfoView?.mNovelClickListener = (object : EndRecommendNovelInfoView.NovelClickListener {
            override fun onNovelClick(bookInfo: BookInfo?) {
                val preloadManager = PreloadManager.getInstance()
                // The dialog is shown only when preloading is off and the book has a command to
                // launch.
                if (!preloadManager.isPreloadEnabled && !TextUtils.isEmpty(bookInfo?.getCmd())) {
                    if (swanDialog == null) {
                        swanDialog = LoadingDialog(itemView.context)
                    } else {
                        // An existing dialog is dismissed and shown again, so a repeated tap
                        // reuses one dialog rather than creating another.
                        swanDialog?.dismiss()
                    }
                    swanDialog?.show()
                }

                // The guide report is sent before the scheme launches; a book with an empty
                // command neither logs nor launches.
                if (!TextUtils.isEmpty(bookInfo?.getCmd())) {
                    DetailLogReporter.reportNovelGuide(
                        logProvider, bookInfo?.getBookId(), dramaInfo?.getDramaId())
                    SchemeLauncher.launchScheme(
                        itemView.context, bookInfo?.getCmd() ?: null)
                }
            }
        })
        initViews()
    }

    private fun initViews() {
        loadingView?.getErrorView()?.setShowSettingButton(false)
        // The error view's retry action reruns the same load with the currently bound item.
        loadingView?.getErrorView()?.setActionCallback(object : ErrorView.ActionCallback {
            override fun onAction(view: View?) {
                loadRecommendData()
            }
        })
        loadingView?.setBackground(itemView.context.getDrawable(R.color.app_common_bg_normal))
        // Loading starts at construction, before any item is bound.
        loadingView?.startLoading()
    }

    private fun loadRecommendData() {
        // State 0 is set before the request, 2 after success and -1 after failure.
        loadingView?.setLoadingState(0)
        // The elvis return leaves loadRecommendData before any request when no item is bound, so
        // the state stays 0.
        loader?.load(
            EndingRecommendLoader.LoadRequest(dramaInfo ?: return,
                object : EndingRecommendLoader.LoadCallback {
                    override fun onSuccess() {
                        loadingView?.setLoadingState(2)
                        topDetailView?.bindDrama(dramaInfo)
                        novelInfoView?.bindNovel(dramaInfo?.getEpisodeInfo(),
                            dramaInfo?.getDramaId())
                        endContainer?.bindDrama(dramaInfo)
                        titleView?.setText(dramaInfo?.getExtra()?.getSubtitle())
                        // Tips are bound only when the store holds a staffEntity; otherwise the
                        // view keeps the GONE visibility set in bindPage.
                        recommendHelper?.staffEntity?.let {
                            dynamicTipsView?.bind(it)
                        }
                    }
                    override fun onFailure() {
                        loadingView?.setLoadingState(-1)
                    }
                }))
    }

    override fun bindPage(index: Int, model: ViewType) {
        // If containerModel is null, the store is built from null shared data.
        recommendHelper = PlaybackStore(containerModel?.sharedData)
        dramaInfo = model as DetailPageItem
        // Hidden first so tips from a previously bound item are not visible while the new data
        // loads.
        dynamicTipsView?.setVisibility(View.GONE)
        loadRecommendData()
        topDetailView?.setLogProver(logProvider)
        endContainer?.setLogProver(logProvider)
        dynamicTipsView?.setLogProver(logProvider)
        novelInfoView?.setLogProvider(logProvider)
    }

    override fun onAttach() {
    }

    override fun onDetach() {
    }

    /**
     * Teardown for leaving the page: stops event delivery and ends the log flow; the layout state
     * passed in is not read.
     */
    override fun onSwitched(switchInfo: PagerState.LayoutState) {
        EventBus.getDefault().unregister(this)
        DetailLogReporter.endFlow()
    }

    override fun onSelected(selectedInfo: PagerState.ScrollInfo) {
        // Only a settled selection does work; drag updates return early.
        if (selectedInfo.isDragging()) {
            return
        }
        containerModel?.getPagerController()?.setSmoothScroll(false)
        val viewType: PagerController.ItemInfo = PagerController.ItemInfo()
        viewType.setType(DetailConfig.initialPage)
        // Rebinds the page just before this one with the DetailConfig.initialPage type, without
        // smooth scrolling; for a holder at position 5, item 4 is rebound.
        containerModel?.getPagerController()?.bindItem(getSelfPosition() - 1,
            viewType)
        // onSelected can run more than once, and EventBus throws when the same subscriber
        // registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        topDetailView?.bindSubscribe(dramaInfo?.getStatus()?.subscribeInfo)
        DetailLogReporter.reportComment(logProvider)
        DetailLogReporter.reportStayTime(logProvider)
        endContainer?.reportEpisodeExposure()
        topDetailView?.logExposure()
        dynamicTipsView?.logExposure()
    }

    override fun onResume() {
        topDetailView?.onResume()
        dynamicTipsView?.onResume()
    }

    override fun onStop() {
        super.onStop()
        // A dialog still showing at stop is closed, preloading is re-enabled and the dialog is
        // dropped, so the next novel tap builds a fresh one.
        if (swanDialog != null && swanDialog?.isShowing == true) {
            val preloadManager = PreloadManager.getInstance()
            preloadManager.setPreloadEnabled(true)
            swanDialog?.dismiss()
            swanDialog = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A disabled state with -1 orientation and transition is built only to run the onSwitched
        // teardown from onDestroy.
        val layoutState = PagerState.LayoutState()
        layoutState.setEnabled(false)
        layoutState.setOrientation(-1)
        layoutState.setTransitionType(-1)

        onSwitched(layoutState)

        loadingView?.onDestroy()
    }


    /**
     * Delivered on the main thread, and only while registered, between onSelected and onSwitched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStatusEvent(statusEvent: DetailParam) {
        when (statusEvent.type) {
            // Type 2 changes the subscription only when the event id matches this drama's status
            // id, storing 1 when enabled and 0 otherwise; the pager item at this position is
            // updated with the event either way.
            2 -> {
                val attentionDramaId = dramaInfo?.getStatus()?.dramaId
                if (TextUtils.equals(attentionDramaId, statusEvent.id)) {
                    dramaInfo?.getStatus()?.subscribeInfo
                        ?.subscribe = if (!statusEvent.enabled) 0 else 1
                    topDetailView?.bindSubscribe(dramaInfo?.getStatus()?.subscribeInfo)
                }
                containerModel?.getPagerController()?.updateItem(getSelfPosition(),
                    statusEvent)
            }

            3 -> {
                // A type-3 event must carry a DetailInfo in extra, or this cast throws.
                val watchDramaEvent: DetailInfo = statusEvent.extra as DetailInfo
                // Type 3 matches each episode's drama id against the event's title and passes the
                // event's owner to updateWatchInfo on every match.
                dramaInfo?.getEpisodes()?.forEach {
                    if (it.dramaInfo?.dramaId?.equals(
                        watchDramaEvent.title) == true) {
                        it.updateWatchInfo(watchDramaEvent.owner)
                    }
                }
            }
        }
    }

    fun setLoader(loader: EndingRecommendLoader?) {
        this.loader = loader
    }

    /**
     * Returns without opening anything if either argument is null or no episode can be chosen.
     */
    private fun showLinkage(info: DetailPageItem?, episode: DetailResponse?) {
        if (info == null || episode == null) return
        var entities = ArrayList<FeedEntity>()
        // Episodes without a bundle are skipped, so the linkage list may be shorter than the
        // episode list.
        info.getEpisodes()?.forEach {
            val bundle = it.getBundle()
            if (bundle != null) {
                entities.add(bundle)
            }
        }
        var episodeInfo: DramaEpisode? = episode.watchInfo
        // Falls back to the first listed episode when the response has no watch record and at
        // least one episode.
        if (episode.watchInfo == null && episode.episodes?.size ?: 0 > 0) {
            episodeInfo = episode.episodes?.get(0)
        }
        if (episodeInfo == null) return

        // A finished type-1 episode with a next episode is replaced by that next one; with no
        // progress info nextWatchInfo is null, so the episode is kept.
        if ((episodeInfo.playProgressInfo?.isFinish ?: true)
            && episodeInfo.playProgressInfo?.nextWatchInfo != null
            && episodeInfo.type == 1) {
            episodeInfo = episodeInfo.playProgressInfo?.nextWatchInfo
        }
        // Nothing opens when no episode yielded a bundle.
        if (entities.size > 0) {
            val listener = RecommendLinkage(entities)
            // The listener is registered here and its key goes into the extras under
            // key_data_linkage, so the listener can be found by that key.
            RefreshManager.getInstance().register(listener)
            val extra = Bundle()
            extra.putString("key_data_linkage", listener.getKey())
            extra.putBoolean("key_log_drama_click", false)
            extra.putBoolean("key_log_episode_click", true)
            extra.putBoolean("key_log_video_click", true)
            // With the wrapper installed, prepage is the wrapped page and presubpage is play_end.
            extra.putString("prepage", logProvider?.page ?: null)
            extra.putString("presubpage", logProvider?.subpage ?: null)
            // play_at is added only for a type-1 episode that has been played but not finished;
            // otherwise the episode opens without a position, defaulting to 0.0 if playAt is null.
            if (episodeInfo != null && (episodeInfo.playProgressInfo != null)
                && episodeInfo.playProgressInfo?.hasPlayed() ?: false
                && episodeInfo.playProgressInfo?.isFinish == false
                && episodeInfo.type == 1) {
                extra.putDouble("play_at",
                    episodeInfo.playProgressInfo?.playAt ?: 0.0)
            }
            FeedClickHandler.openScheme(itemView.context, episodeInfo, extra)
        }
    }

    override fun bindPagePayload(index: Int, model: ViewType, payloads: MutableList<Any>) {

    }

    fun setLogProvider(provider: PageInfoProvider?) {
        // A null provider is ignored and the previous one kept.
        if (provider != null) logProvider = LogProviderWrapper(provider)
    }

    //页面上报拦截
    class LogProviderWrapper internal constructor(val provider: PageInfoProvider): PageInfoProvider {

        /**
         * page and prepage both return the wrapped provider's page, source passes through,
         * presubpage is empty and subpage is always play_end.
         */
        override val page: String get() = provider.page

        override val prepage: String get() = provider.page

        override val source: String get() = provider.source

        override val presubpage: String get() = ""

        override val subpage: String get() = "play_end"

    }

    /**
     * Serves a fixed list: refresh, reset and the listener calls do nothing, isLoading always
     * returns true and isEmpty always returns false.
     */
    class RecommendLinkage(private var linkageEntityList: List<FeedEntity>):
        DetailListener {
        override fun addListener(listener: Refreshable.RefreshListener?) {
        }

        override fun removeListener(listener: Refreshable.RefreshListener?) {
        }

        override fun getKey(): String {
            // The key comes from this instance's hashCode; a hashCode of 12345 gives
            // EndingRecommend:12345.
            return "EndingRecommend:${hashCode()}"
        }

        override fun getItems(): List<FeedEntity> {
            return linkageEntityList
        }

        override fun isLoading(): Boolean {
            return true
        }

        override fun refresh() {
        }

        override fun reset() {
        }

        override fun onEpisodeSelected(dramaId: String, episodeId: String, position: Int) {
        }

        override fun isEmpty(): Boolean {
            return false
        }

        override fun onDramaUpdate(dramaInfo: DramaDetail, position: Int) {
        }

    }
}
