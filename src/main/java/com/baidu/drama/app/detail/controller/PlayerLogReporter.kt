/*
 * Emits player telemetry for the detail pager: flow timing slots through DetailPlayerLogHelper,
 * plus play-start, play-error and play-loading events through LogEventBuilder. beginFramework
 * records whether playback came from an episode and starts the first timing flow.
 * bindPageWithState then tracks the current episode, its holder, the scroll info and a
 * PlaybackStore read from the container's shared data. Every player callback that logs first
 * checks isReady, so nothing is sent until logProvider and a fully populated EpisodeDetail are
 * both present. Derived fields such as play order, content type and node id are all computed from
 * that bound state.
 */
package com.baidu.drama.app.detail.controller

import android.text.TextUtils
import com.baidu.android.util.devices.NetWorkUtils
import com.baidu.drama.app.applog.LogEventBuilder
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.detail.config2.SpeedConfig
import com.baidu.drama.app.detail.entity.EpisodeDetail
import com.baidu.drama.app.detail.entity.VideoType
import com.baidu.drama.app.detail.log.DetailPlayerLogHelper
import com.baidu.drama.app.detail.page.VideoDetailHolder
import com.baidu.drama.app.detail.player.PlayerCallback
import com.baidu.drama.app.detail.playrecord.PlaybackStore
import com.baidu.drama.app.detail.report.ExceptionReporter
import com.baidu.minivideo.widget.pager.DefaultPageCallback
import com.baidu.minivideo.widget.pager.PageHolder
import com.baidu.minivideo.widget.pager.ViewType
import com.baidu.minivideo.widget.pager.secondary.ContainerModel
import com.baidu.minivideo.widget.pager.PagerState.ScrollInfo
import common.log.LogParams
import common.network.CommonParams

class PlayerLogReporter : DefaultPageCallback(), PlayerCallback {
    /**
     * Must be assigned from outside; while it is null, isReady fails and every report is skipped.
     */
    var logProvider: PageInfoProvider? = null

    private var pageHolder: VideoDetailHolder? = null
    private var frameworkInfo: PlaybackStore? = null
    private var videoInfo: EpisodeDetail? = null
    private var selectedPageInfo: ScrollInfo? = null
    private var fromEpisode = false
    private var dramaId: String? = null

    /**
     * Starts a new timing flow and immediately closes its "framework_start" slot.
     */
    fun beginFramework(fromEpisode: Boolean, dramaId: String?) {
        this.fromEpisode = fromEpisode
        this.dramaId = dramaId
        DetailPlayerLogHelper.instance.startFlow()
        DetailPlayerLogHelper.instance.endFlowSlot("framework_start")
    }

    override fun onPrepared() {}

    override fun reportStartCount(retry: Int) {
        DetailPlayerLogHelper.instance.endFlowSlot("player_start")
    }

    override fun reportPlayStart(
        fromCache: Boolean,
        duration: Int,
        playerExt: String
    ) {
        // Sends the action-level "playstart" event (id 1197) first, then the helper's own
        // play-start report; both require isReady.
        reportPlayStart(fromCache)
        if (!isReady()) {
            return
        }
        DetailPlayerLogHelper.instance.reportPlayStart(videoInfo, getContentType(), fromCache, getPlayOrder(), logProvider, getNodeId())
    }

    override fun reportPlayDuration(duration: Long, length: Int) {}

    override fun reportError(
        code: Int,
        extra: Int,
        kpi: Int,
        msg: String,
        duration: Boolean,
        source: Long,
        playerExt: String
    ) {
        if (!isReady()) {
            return
        }
        // Error fields: jump type, cache flag (passed as the duration argument), vid, play URL,
        // code, kpi, message, progress (from source), node id and item type.
        val params = LogParams.create()
                .withJumpType(getPlayOrder())
                .withFromCache(duration)
        params.withVid(videoInfo?.videoInfo?.vid)
                .withUrl(videoInfo?.videoInfo?.clarity?.playUrl)
        params.withCode(code)
                .withWhat(kpi)
                .withExtra(kpi)
                .withMessage(msg)
                .withProgress(source)
                .putField("node_id", getNodeId())
                .withItemType(getContentType())

        // Performance event "play_error" with id 1310; the page id slot carries the current
        // network type.
        LogEventBuilder.create(logProvider)
                .asPerf()
                .withValue("play_error")
                .withPageId(NetWorkUtils.getNetworkType().type)
                .withExtra(params)
                .send("1310")
        // The same params are forwarded as an exception report after the perf event has been sent.
        sendReport(params, code)
    }

    private fun sendReport(params: LogParams, code: Int) {
        // Adds cuid to the caller's params object itself, then nests that object's JSON under
        // "ext" of a new params object keyed by drama id (empty when missing).
        params.putField("cuid", CommonParams.getCuid())
        val logParams = LogParams.create().withDramaId(videoInfo?.dramaInfo?.dramaId ?: "")
                .putField("page", logProvider?.page)
                .putField("network", NetWorkUtils.getNetworkType().type)
                .putField("ext", params.toJson())
                .withCode(code)
        ExceptionReporter.reportException(ExceptionReporter.VIDEO_PLAY_ERROR, logParams.toJson().toString())
    }

    override fun reportSession(
        duration: Boolean,
        source: Long,
        crashCount: Int,
        dataSource: String, nodeId: Long, fromCache: Boolean, cacheKey: Boolean, unitId: Boolean, kpi: Boolean, uniqueId: Boolean
    ) {
        if (!isReady()) {
            return
        }
        val params = LogParams.create()
                .withJumpType(getPlayOrder())
                .withFromCache(fromCache)
        params.withVid(videoInfo?.videoInfo?.vid)
                .withUrl(videoInfo?.videoInfo?.clarity?.playUrl)
                .putField("node_id", getNodeId())
                .withProgress(source)
                .withItemType(getContentType())
        // long_press is 0 and speed_times is 1 unless kpi is set. In that case long_press is 1 or
        // 2, depending on uniqueId, and speed_times comes from SpeedConfig.
        if (kpi) {
            params.putField("long_press", getLongPressType(uniqueId))
            params.putField("speed_times", SpeedConfig.getSpeedTimes())
        } else {
            params.putField("long_press", 0)
            params.putField("speed_times", 1)
        }

        // Performance event "play_loading" with id 1309, built like the error event.
        LogEventBuilder.create(logProvider)
                .asPerf()
                .withValue("play_loading")
                .withPageId(NetWorkUtils.getNetworkType().type)
                .withExtra(params)
                .send("1309")

    }

    override fun notifyLoop() {}

    /**
     * Reporting is never suppressed by this callback.
     */
    override fun isReportSuppressed(): Boolean {
        return false
    }

    override fun bindPageWithState(selected: Int, cacheMargin: Int, selectedInfo: ScrollInfo, containerModel: ContainerModel, pageHolder: PageHolder, model: ViewType?) {
        if (selectedInfo.isDragging) {
            return
        }
        // Non-episode pages leave the previous binding in place.
        if (model !is EpisodeDetail) return
        val holder = pageHolder as? VideoDetailHolder
        if (holder != null) {
            this.pageHolder = holder
            this.pageHolder?.setVideoLogController(this)
            videoInfo = model
            selectedPageInfo = selectedInfo

            val vid = videoInfo?.videoInfo?.vid
            // Once a bound page's vid differs from the stored dramaId, fromEpisode is cleared and
            // stays false until beginFramework runs again.
            if (vid != null && vid != dramaId) {
                fromEpisode = false
            }

            // Rebuilt on every bind, so isFirstJump reflects the container's current shared data.
            frameworkInfo = PlaybackStore(containerModel.sharedData)

            // A first jump reuses the flow begun in beginFramework; any later bind starts a new
            // flow before closing "framework_start".
            if (frameworkInfo?.isFirstJump == true) {
                DetailPlayerLogHelper.instance.endFlowSlot("framework_start")
            } else {
                DetailPlayerLogHelper.instance.startFlow()
                DetailPlayerLogHelper.instance.endFlowSlot("framework_start")
            }
        }
    }

    private fun isReady(): Boolean {
        return (logProvider != null && pageHolder != null && videoInfo != null
                && videoInfo?.dramaInfo != null && videoInfo?.watchInfo != null && videoInfo?.videoInfo != null)
    }

    private fun reportPlayStart(fromCache: Boolean) {
        if (!isReady()) {
            return
        }
        var pull = 0
        var launch = 0
        if (!fromEpisode) {
            // Orientation 0 and orientation 1 both set drama_play to 1; any other orientation or a
            // null scroll info gives 0.
            if (selectedPageInfo != null && selectedPageInfo?.orientation == 0) {
                pull = 1
            } else if (selectedPageInfo != null && selectedPageInfo?.orientation == 1) {
                pull = 1
            } else {
                pull = 0
            }
            // When fromEpisode is true, drama_play and episode_play both stay 0.
            launch = 1
        }
        try {
            videoInfo?.videoInfo?.let {
                val episodeId = videoInfo?.watchInfo?.episodeId
                val dramaId = videoInfo?.dramaInfo?.dramaId
                val params = LogParams.create()
                        .withEpisodeId(episodeId)
                        .withDramaId(dramaId)
                        .withVid(it.vid)
                        .withUrl(it.clarity?.playUrl)
                        .putField("ctk", it.ctk)
                        .putField("pvid", it.pvid)
                        .putField("drama_play", pull)
                        .putField("episode_play", launch)
                        .putField("node_id", getNodeId())
                        .withJumpType(getPlayOrder())
                        .withFromCache(fromCache)
                        .withItemType(getContentType())
                // Peripheral content moves the launch flag into trivia_play and zeroes
                // episode_play; regular episodes do the reverse.
                if (videoInfo?.getVideoType() === VideoType.PERIPHERY) {
                    params.putField("trivia_play", launch)
                    params.putField("episode_play", 0)
                } else {
                    params.withEpisodeId(videoInfo?.watchInfo?.episodeId)
                    params.putField("episode_play", launch)
                    params.putField("trivia_play", 0)
                }
                val logKey = logProvider
                if ("detail" == logKey?.page) {
                    // On the first jump the provider's previous page and subpage are logged; later
                    // jumps report "detail" with an empty subpage. The entry is always built from
                    // the provider's values.
                    if (frameworkInfo?.isFirstJump == true) {
                        params.withPrepage(logKey?.prepage)
                        params.withPresubpage(logKey?.presubpage)
                    } else {
                        params.withPrepage("detail")
                        params.withPresubpage("")
                    }
                    params.withEntry(buildPageId(logKey?.prepage, logKey?.presubpage, "0"))
                }
                LogEventBuilder.create(logProvider)
                        .asAction()
                        .withValue("playstart")
                        .withExtra(params)
                        .withPageId(NetWorkUtils.getNetworkType().type)
                        .send("1197")
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Joins three parts with "-", turning null or empty parts into "0". For example, ("home",
     * null, "0") gives "home-0-0".
     */
    private fun buildPageId(prepage: String?, presubpage: String?, position: String?): String {
        val id = StringBuilder()
        id.append(if (TextUtils.isEmpty(prepage)) "0" else prepage).append("-")
        id.append(if (TextUtils.isEmpty(presubpage)) "0" else presubpage).append("-")
        id.append(if (TextUtils.isEmpty(position)) "0" else position)
        return id.toString()
    }

    private fun getPlayOrder(): String {
        // Any state other than a confirmed first jump, including a null store, counts as "second".
        return if (frameworkInfo?.isFirstJump == true) "first" else "second"
    }


    private fun getContentType(): String {
        if (frameworkInfo?.isFirstJump == true) {
            return "drama"
        }

        val noFling = selectedPageInfo == null || !selectedPageInfo!!.isSettling
        val landTo = selectedPageInfo != null && selectedPageInfo!!.orientation == 2
        val pull = fromEpisode

        // The result is "episode" when fromEpisode is true, or when the scroll info is settling
        // with orientation 2. Every other case, such as a null scroll info with fromEpisode false,
        // gives "drama".
        return if ((noFling || !landTo) && !pull) {
            "drama"
        } else {
            "episode"
        }

    }

    private fun getNodeId(): String? {
        var id: String? = null
        // Uses the episode's node id and falls back to watchInfo.firstNodeId when it is empty. The
        // result is null when no episode is attached.
        val episode = videoInfo?.episode
        if (episode != null) {
            id = episode.nodeId
            if (TextUtils.isEmpty(id)) {
                id = videoInfo?.watchInfo?.firstNodeId
            }
        }
        return id
    }

    private fun getLongPressType(kpi: Boolean): Int {
        // Maps the flag to 2 when true and 1 when false; the 0 value is written directly by
        // reportSession.
        return if (kpi) {
            2
        } else 1
    }

    override fun onSourceReady(url: String, e: Boolean) {
    }

    companion object
}
