/*
 * Binds one feed card that shows the first drama of a flagged entity: poster, background, title
 * art, update and description text, a subscribe button and an inline video player. The constructor
 * looks up the views, builds the loading and error overlays and the stats listeners, then attaches
 * them to the video view. bind picks the episode and pushes it into the trackers, texts and image
 * loaders. Tapping the card opens detail using the same episode rule, a finished video restarts
 * itself, and EventBus registration follows onShow and onHide.
 */
package com.baidu.drama.app.popular.template.card

import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.baidu.drama.Application
import com.baidu.drama.app.applog.LogEventBuilder
import com.baidu.drama.app.detail.entity.DramaEpisode
import com.baidu.drama.app.detail.entity.EpisodeDetail
import com.baidu.drama.app.detail.util.DetailUtils
import com.baidu.drama.app.detail.player.stats.PlayStatsCollector
import com.baidu.drama.app.detail.player.view.VideoErrorView
import com.baidu.drama.app.detail.player.view.VideoLoadingView
import com.baidu.drama.app.feed.framework.FeedAction
import com.baidu.drama.app.feed.framework.FeedItem
import com.baidu.drama.app.feed.framework.FeedViewHolder
import com.baidu.drama.app.popular.entity.PopularDramaItem
import com.baidu.drama.app.popular.entity.template.FlaggedDramaEntity
import com.baidu.drama.app.popular.feed.FeedClickHandler
import com.baidu.drama.app.popular.feedcache.GrLocalType
import com.baidu.drama.app.popular.ubc.DisplayReporter
import com.baidu.drama.app.popular.ubc.PlayLogReporter
import com.baidu.drama.app.popular.ubc.PopularUbcLogger
import com.baidu.drama.app.popular.view.SubscribleDramaView
import com.baidu.drama.infrastructure.image.DraweeImageLoader
import com.baidu.drama.infrastructure.image.ImageCallback
import com.baidu.drama.infrastructure.utils.DisplayUtils
import com.baidu.hao123.framework.utils.NetworkUtils
import com.baidu.hao123.framework.utils.ThreadUtils
import com.baidu.minivideo.player.foundation.QuickVideoView
import com.baidu.minivideo.player.foundation.dispatch.controller.AbstractPlayerController
import com.baidu.minivideo.player.foundation.dispatch.controller.ReadyListener
import com.baidu.minivideo.player.foundation.dispatch.DelayedOverlayController
import com.baidu.minivideo.player.foundation.dispatch.LoadingOverlay
import com.baidu.minivideo.player.foundation.dispatch.PlaybackErrorHandler
import com.baidu.drama.app.detail.player.stats.PlayStatsTracker
import com.baidu.mv.drama.R
import com.baidu.xray.agent.instrument.Instrumented
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import common.event.CommonEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import android.graphics.drawable.Animatable

@Instrumented
class PopularPlayerHolder(val feedAction: FeedAction, private val mRoot: View) : FeedViewHolder(mRoot), View.OnClickListener, PlaybackErrorHandler.ErrorObserver {

    private var coverImage: SimpleDraweeView? = null
    private var videoView: QuickVideoView? = null
    private var playerStatsController: PlayStatsTracker? = null
    private var completionListener: CompletionListener? = null
    private var loadingView: VideoLoadingView? = null
    private var loadingPresenter: DelayedOverlayController? = null
    private var errorPresenter: LoadingOverlay? = null
    private var errorView: VideoErrorView? = null
    /**
     * Adapter position from the last bind call, later passed to the detail opener; it is stored
     * even when the item is not a flagged entity.
     */
    private var feedPosition: Int = 0
    private var popularItem: PopularDramaItem? = null
    /**
     * Episode chosen in bind: the playable watch record first, else the first playable episode,
     * else null. The video URL, the duration and every report read from it.
     */
    private var currentEpisode: DramaEpisode? = null
    private var subscribeView: SubscribleDramaView? = null
    /**
     * Retry path from the error view: dismiss the error overlay, reset the player, start again
     * from the current episode's URL, then log a retry click.
     */
    private val retryListener = object : VideoErrorView.OnRetryListener {
        override fun onRetryClick(view: View) {
            errorPresenter?.cancelLoading()
            resetVideo()
            startPlayback()
            LogEventBuilder.create(feedAction.logProvider)
                .asClick()
                .withValue("retry")
                .send("1207")
        }
    }
    private val playerListener = PlayerEventListener()
    private var playbackController: PlayStatsCollector? = null
    private var backgroundImage: SimpleDraweeView? = null
    private var detailInfoText: TextView? = null
    private var titleImage: SimpleDraweeView? = null
    private var updateInfoText: TextView? = null
    private var ubcTracker: PlayLogReporter? = null

    /**
     * Order matters here. ubcTracker must exist before initPlayers hands it to the player
     * listener, and initPlayers must build the overlays and trackers before bindPlayerListeners
     * registers them on the video view.
     */
    init {
        coverImage = itemView.findViewById(R.id.quick_video_img)
        videoView = itemView.findViewById(R.id.quick_video_view)
        loadingView = itemView.findViewById(R.id.video_loading_view)
        errorView = itemView.findViewById(R.id.video_error_view)
        subscribeView = itemView.findViewById(R.id.drama_trace)
        backgroundImage = itemView.findViewById(R.id.drama_bg_img)
        detailInfoText = itemView.findViewById(R.id.drama_detail_info)
        titleImage = itemView.findViewById(R.id.drama_title_img)
        updateInfoText = itemView.findViewById(R.id.update_info)

        // Stretches the background image to the full screen width, matching the width passed to
        // its image request in bind.
        val layoutParams = backgroundImage?.layoutParams
        if (layoutParams != null) {
            layoutParams.width = DisplayUtils.getScreenWidth(itemView.context)
            backgroundImage?.layoutParams = layoutParams
        }
        errorView?.setRetryListener(retryListener)
        errorView?.setRestartMessage(errorView?.context?.resources?.getString(R.string.tpl_player_error))
        errorView?.setRestartTextSize(11f)
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openDetail()
            }

        })
        //ubc
        ubcTracker = PlayLogReporter()
        ubcTracker?.setLogProvider(feedAction.logProvider)
        initPlayers()
        bindPlayerListeners()
    }

    /**
     * The position is recorded before the type check, so a non-flagged item still updates
     * feedPosition but changes nothing else.
     */
    override fun bind(feedItem: FeedItem?, position: Int) {
        feedPosition = position

        if (feedItem !is FlaggedDramaEntity) {
            return
        }

        val flaggedDramaEntity: FlaggedDramaEntity = feedItem

        // Only a bind at position 0 updates the slot count.
        if (position == 0) {
            PopularUbcLogger.updateSlotCount(flaggedDramaEntity)
        }

        // Only the first drama of the entity is shown. An empty dramaList binds nothing.
        this.popularItem = (flaggedDramaEntity.dramaList.firstOrNull() ?: return) as PopularDramaItem
        this.popularItem?.tplName = flaggedDramaEntity.tplName

        // Cleared first so a recycled holder does not keep the previous item's episode when
        // neither source is playable.
        currentEpisode = null
        if (popularItem?.hasPlayableWatchInfo() == true) {
            currentEpisode = popularItem?.watchInfo
        }
        if (currentEpisode == null && popularItem?.hasPlayableEpisodes() == true) {
            currentEpisode = popularItem?.episodes?.get(0)
        }

        playerStatsController?.setLogProvider(feedAction.logProvider)
        // createPlayParams builds a new EpisodeDetail on each call, so the stats tracker and the
        // UBC tracker get separate objects with the same fields.
        playerStatsController?.setVideoInfo(createPlayParams())
        //ubc
        ubcTracker?.bindVideoEntity(createPlayParams())
        playbackController?.setPlaybackFlags(true, true)
        updateInfoText?.text = popularItem?.dramaInfo?.updateTimeText
        detailInfoText?.text = popularItem?.dramaInfo?.describe
        subscribeView?.setLogInfo(feedAction.logProvider, "player")
        subscribeView?.setWithoutBg(R.drawable.bg_tpl_major_button_without_zhui)
        subscribeView?.setLeftDrawableRes(R.drawable.icon_tpl_without_aubscrible)
        subscribeView?.setLeftDrawableSizeDp(18f)
        subscribeView?.setWithoutTextColor(com.baidu.mv.drama.R.color.white)
        subscribeView?.setTextSize(15f)
        subscribeView?.setDramaSubscribeInfo(popularItem?.dramaInfo?.subscribeInfo)
        DraweeImageLoader.with(mRoot.context).load(popularItem?.dramaInfo?.posterVertical).resizeDip(170, 302).into(coverImage)
        if (popularItem?.dramaInfo?.bgPic != null) {
            // The tag holds the URL last loaded into this view, so a rebind with the same
            // background URL skips the request.
            if (popularItem?.dramaInfo?.bgPic != backgroundImage?.tag) {
                DraweeImageLoader.with(mRoot.context).load(popularItem?.dramaInfo?.bgPic).resizeDip(DisplayUtils.getScreenWidth(itemView.context), 302).into(backgroundImage)
                backgroundImage?.tag = popularItem?.dramaInfo?.bgPic
            }
        }
        if (popularItem?.dramaInfo?.titlePic != null) {
            if (popularItem?.dramaInfo?.titlePic != titleImage?.tag) {
                DraweeImageLoader.with(itemView?.context).load(popularItem?.dramaInfo?.titlePic).resizeDip(159, 159).setControllerListener(object : ImageCallback<ImageInfo> {
                    override fun onImageSet(imageInfo: ImageInfo?, animatable: Animatable?) {
                        // Without image info there are no dimensions to size the view by.
                        if (imageInfo == null) {
                            return
                        }
                        var layoutParams = titleImage?.layoutParams
                        if (layoutParams != null) {
                            // Keeps the title art's aspect ratio at the view's current width. For
                            // example, a 200x100 image in a 318 px wide view gets a height of
                            // 100/200*318 = 159 px.
                            layoutParams.height = (imageInfo.getHeight() / imageInfo.getWidth().toFloat() * layoutParams.width).toInt()
                            titleImage?.layoutParams = layoutParams
                        }
                    }

                    override fun onFailure(throwable: Throwable?) {
                    }
                }).into(titleImage)
                titleImage?.tag = popularItem?.dramaInfo?.titlePic
            }
        }
        // Stores the chosen episode's URL on the video view under R.id.video_url, or an empty
        // string when there is none.
        videoView?.setTag(R.id.video_url, videoUrl)
        // The show report goes out on every bind. The click reports below are guarded by the
        // entity's flagged field, so they go out once per entity object.
        reportShowEvent()

        if (!feedItem.flagged) {
            feedItem.flagged = true
            reportClickEvent()
        }
    }

    /**
     * Snapshot of the current item and episode for the trackers; watchInfo and videoInfo are null
     * when no episode was chosen.
     */
    private fun createPlayParams(): EpisodeDetail {
        val video: EpisodeDetail = EpisodeDetail(0)
        video.dramaInfo = popularItem?.dramaInfo
        video.authorInfo = popularItem?.authorInfo
        video.watchInfo = currentEpisode
        video.videoInfo = currentEpisode?.videoInfo
        return video
    }


    /**
     * The two overlays refer to each other. When the loading overlay is ready it hides the error
     * overlay; when the error overlay is ready it schedules the loading overlay to hide.
     */
    private fun initPlayers() {
        loadingPresenter = DelayedOverlayController(loadingView, ReadyListener {
            // errorPresenter is assigned just below, before any playback can fire this callback; a
            // null here throws at once.
            if (errorPresenter == null) {
                throw NullPointerException()
            }
            errorPresenter?.hideLoading()
        }, null)
        errorPresenter = LoadingOverlay(
            errorView,
            ReadyListener { if (loadingPresenter != null) loadingPresenter?.scheduleHide() },
            null
        )
        playerStatsController = PlayStatsTracker()
        completionListener = CompletionListener()
        playerListener.getPlayer(ubcTracker)
        // The error handler is looked up in the video view's registry by class name. If none is
        // found, or it is another type, handler is null, no observer is set, and
        // PlayStatsCollector receives null.
        val registry = videoView?.findListenerRegistry(PlaybackErrorHandler::class.java.name)
        val handler: PlaybackErrorHandler? = registry as? PlaybackErrorHandler
        handler?.setObserver(this)
        playbackController = PlayStatsCollector(playerListener, handler)
    }

    private fun bindPlayerListeners() {
        // Listeners are added only when the video view exists, in this order: loading, error,
        // stats, completion, playback stats.
        videoView?.let {
            videoView?.addPlayerListeners(loadingPresenter)
            videoView?.addPlayerListeners(errorPresenter)
            videoView?.addPlayerListeners(playerStatsController)
            videoView?.addPlayerListeners(completionListener)
            videoView?.addPlayerListeners(playbackController)
            // Set rounded corner outline.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                videoView?.outlineProvider = VideoOutlineProvider(videoView!!)
                videoView?.clipToOutline = true
            }
        }

        if (coverImage != null) {
            coverImage?.outlineProvider = ImageOutlineProvider(coverImage!!)
            coverImage?.clipToOutline = true
        }

    }

    override fun onClick(view: View) {
        view.id
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusArrive(messageEvent: CommonEvent) {
        // Only events of type 10008 are handled. The Wi-Fi check reruns only when the network is
        // reachable and this card's video is currently playing.
        when (messageEvent.type) {
            10008 -> {
                if (NetworkUtils.isNetworkAvailable(itemView.context)) {
                    if (videoView != null && videoView?.isPlaying == true) {
                        DetailUtils.checkWifiForPlay(Application.getInstance())
                    }
                }
            }
        }
    }

    override fun onShow() {
        // EventBus refuses a second registration of the same subscriber, so this check lets onShow
        // run repeatedly.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onHide() {
        // Unregistering only when registered lets onHide run without a matching onShow.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    private val videoUrl: String
        get() {
            // Returns an empty string when the episode, its video info or its clarity is missing,
            // or the play URL is null. startPlayback treats empty as nothing to play.
            if (currentEpisode?.videoInfo == null
                || currentEpisode?.videoInfo?.clarity == null) {
                return ""
            }
            val playUrl = currentEpisode?.videoInfo?.clarity?.playUrl
            return playUrl ?: ""
        }

    private fun setVideoPath(videoPath: String) {
        // Reuses the view's existing player config so its other settings stay, else starts from a
        // new PlayerConfig.
        var playerConfig = videoView?.playerConfig
        if (playerConfig == null) {
            playerConfig = com.baidu.minivideo.player.controller.PlayerConfig()
        }
        playerConfig.accurateSeek = true
        playerConfig.debugEnabled = true
        // Multiplied by 1000, so a duration of 95 becomes 95000; a missing episode or duration
        // gives 0.
        playerConfig.duration = (currentEpisode?.videoInfo?.duration ?: 0) * 1000
        videoView?.setPlayerConfig(playerConfig)
        videoView?.setVideoPathIfChanged(videoPath)
    }

    private fun resetVideo() {
        videoView?.reset()
    }

    private fun startPlayback() {
        // Does nothing when no URL is available, so a retry on an item with no playable episode
        // leaves the player reset and idle.
        if (!TextUtils.isEmpty(videoUrl)) {
            setVideoPath(videoUrl)
            videoView?.start()
        }
    }

    /**
     * Restart playback when the video completes
     */
    private fun onVideoCompleted() {
        // Posted to the UI thread so the restart reaches the view on the main thread; since this
        // runs on each completion, playback repeats.
        ThreadUtils.runOnUiThread(Runnable { videoView?.start() })
    }

    /**
     * Open drama detail
     */
    private fun openDetail() {
        // Nothing to open before a bind has set an item.
        if (popularItem == null) {
            return
        }
        // Same episode choice as bind, evaluated again against the item now held.
        var firstEpisode: DramaEpisode? = null
        if (popularItem?.hasPlayableWatchInfo() == true) {
            firstEpisode = popularItem?.watchInfo
        }
        if (firstEpisode == null && popularItem?.hasPlayableEpisodes() == true) {
            firstEpisode = popularItem?.episodes!!.get(0)
        }

        if (firstEpisode == null) {
            return
        }
        val context = itemView.context


        // Opens detail at the card's last bound position with the chosen episode. The UBC click
        // log below uses currentEpisode from bind instead.
        FeedClickHandler.openFeedItemWithOptions(context, feedPosition, 0, firstEpisode, popularItem, feedAction, false, false)

        //ubc
        PopularUbcLogger.logVideoClick(feedAction.logProvider,
            currentEpisode?.dramaId,
            currentEpisode,
            adapterPosition,
            currentEpisode?.videoInfo?.vid,
            currentEpisode?.videoInfo)
    }

    /**
     * Inner class so the completion callback can reach the holder's video view through
     * onVideoCompleted.
     */
    private inner class CompletionListener : AbstractPlayerController() {
        override fun onCompletion() {
            onVideoCompleted()
        }
    }

    private fun reportShowEvent() {

        // One ext map with column "0" is shared by all three display reports.
        val ext = mutableMapOf<String, Any>()
        ext["column"] = "0"

        // Drama, episode and video exposures are added to the reporter for the current page and
        // subpage, each at this holder's adapter position.
        DisplayReporter.getReportByPage(feedAction.logProvider.page, feedAction.logProvider.subpage, true).addDramaReport(popularItem?.dramaInfo, adapterPosition, ext, GrLocalType.FEED_LOC)
        DisplayReporter.getReportByPage(feedAction.logProvider.page, feedAction.logProvider.subpage, true).addEpisodeReportWithExtras(currentEpisode, adapterPosition, ext)
        DisplayReporter.getReportByPage(feedAction.logProvider.page, feedAction.logProvider.subpage, true).addVideoReport(currentEpisode, currentEpisode?.videoInfo, adapterPosition, ext)


    }

    private fun reportClickEvent() {
        // Three click logs, for drama, episode and video, at the adapter position with index 0.
        // They are sent from bind when an entity is first flagged, not from a tap.
        PopularUbcLogger.logDramaItemClickWithIndex(feedAction.logProvider, adapterPosition, 0, popularItem?.dramaInfo)
        PopularUbcLogger.logEpisodeItemClick(feedAction.logProvider,
            currentEpisode?.dramaId,
            adapterPosition,
            0,
            currentEpisode?.episodeId,
            currentEpisode?.logExt)
        PopularUbcLogger.logVideoClick(feedAction.logProvider, currentEpisode?.dramaId, currentEpisode, adapterPosition, currentEpisode?.videoInfo?.vid, currentEpisode?.videoInfo)
    }
}
