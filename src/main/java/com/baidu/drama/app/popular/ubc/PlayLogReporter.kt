/*
 * Turns player callbacks into log events for one bound episode, and on play errors also sends an
 * exception report. The page provider from setLogProvider and the EpisodeDetail from
 * bindVideoEntity live in mutable fields that every report reads. Every reporting path first runs
 * isEntityReady, so nothing is sent until both are present and the entity carries drama, watch and
 * video info. Play start sends an action event and then hands off to DetailPlayerLogHelper. Errors
 * and loading sessions each build a LogParams bundle and send it as a perf event.
 */
package com.baidu.drama.app.popular.ubc

import android.text.TextUtils
import com.baidu.android.util.devices.NetWorkUtils
import com.baidu.drama.app.applog.LogEventBuilder
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.detail.entity.EpisodeDetail
import com.baidu.drama.app.detail.entity.VideoType
import com.baidu.drama.app.detail.log.DetailPlayerLogHelper
import com.baidu.drama.app.detail.player.PlayerCallback
import com.baidu.drama.app.detail.report.ExceptionReporter
import com.baidu.drama.app.detail.config2.SpeedConfig
import common.log.LogParams
import common.network.CommonParams

class PlayLogReporter : PlayerCallback {
    /**
     * Null until bindVideoEntity runs, and while it is null isEntityReady returns false.
     */
    private var videoEntity: EpisodeDetail? = null
    /**
     * Passed to every LogEventBuilder.create call, and it is also required by isEntityReady, so a
     * null provider silences all reports.
     */
    private var logProvider: PageInfoProvider? = null

    fun setLogProvider(logProvider: PageInfoProvider?) {
        this.logProvider = logProvider
    }

    /**
     * Binding restarts the flow timing in DetailPlayerLogHelper and closes the "framework_start" slot.
     * reportStartCount later closes "player_start", so binding has to happen before the player
     * starts.
     */
    fun bindVideoEntity(videoEntity: EpisodeDetail) {
        this.videoEntity = videoEntity
        DetailPlayerLogHelper.instance.startFlow()
        DetailPlayerLogHelper.instance.endFlowSlot("framework_start")
    }

    override fun isReportSuppressed(): Boolean {
        return false
    }

    /**
     * The count itself is not logged. This callback only closes a timing slot.
     */
    override fun reportStartCount(mStartCount: Int) {
        DetailPlayerLogHelper.instance.endFlowSlot("player_start")
    }

    /**
     * The "playstart" action event from the private overload goes out first, then
     * DetailPlayerLogHelper's own play-start report. Each one checks isEntityReady itself.
     */
    override fun reportPlayStart(playFromCache: Boolean, result: Int, playerExt: String) {
        // The private overload runs its own readiness check and swallows its own exceptions, so it
        // is called before the guard below.
        reportPlayStart(playFromCache)
        if (!isEntityReady()) {
            return
        }
        DetailPlayerLogHelper.instance.reportPlayStart(videoEntity, getEpisodeTag(), playFromCache, getFirstFlag(), logProvider, getNodeId())
    }

    override fun reportError(errorWhat: Int, position: Int, extra: Int, msg: String, playFromCache: Boolean,
                             duration: Long, playerExt: String) {
        if (!isEntityReady()) {
            return
        }
        // The same bundle is sent as the perf event and then reused by sendReport, which nests it
        // into the exception payload.
        val performanceParams = LogParams.create()
                .withJumpType(getFirstFlag())
                .withFromCache(playFromCache)
                .withVid(videoEntity?.videoInfo?.vid)
                .withUrl(videoEntity?.videoInfo?.clarity?.playUrl)
                .withCode(errorWhat)
                .withWhat(extra)
                .withExtra(extra)
                .withMessage(msg)
                .withProgress(duration)
                .putField("node_id", getNodeId())
                .withItemType(getEpisodeTag())
        LogEventBuilder.create(logProvider)
                .asPerf()
                .withValue("play_error")
                .withPageId(NetWorkUtils.getNetworkType().type)
                .withExtra(performanceParams)
                .send("1310")
        // sendReport adds the cuid field to performanceParams, so that field is only added after
        // the perf event's send call has run.
        sendReport(performanceParams, errorWhat)
    }

    /**
     * Wraps the error for ExceptionReporter with the drama id (an empty string when it is
     * missing), the page, the network, the code and the perf params as nested JSON. The whole
     * wrapper is serialized to one string.
     */
    private fun sendReport(performanceParams: LogParams, error: Int) {
        performanceParams.putField("cuid", CommonParams.getCuid())
        val logParams = LogParams.create()
                .withDramaId(videoEntity?.dramaInfo?.dramaId ?: "")
                .putField("page", logProvider?.page)
                .putField("network", NetWorkUtils.getNetworkType().type)
                .putField("ext", performanceParams.toJson())
                .withCode(error)
        val extra = logParams.toJson().toString()
        ExceptionReporter.reportException(ExceptionReporter.VIDEO_PLAY_ERROR, extra)
    }

    override fun reportSession(isEnd: Boolean, bufferedDuration: Long, watchedDuration: Int, dataSource: String,
                               bufferingRate: Long, playFromCache: Boolean, needShowAdFlag: Boolean,
                               isAdInfoRequest: Boolean, is_double_click_speed: Boolean, is_double_click_speed_finished: Boolean) {
        if (!isEntityReady()) {
            return
        }
        val perfParams = LogParams.create()
                .withJumpType(getFirstFlag())
                .withFromCache(playFromCache)
                .withVid(videoEntity?.videoInfo?.vid)
                .withUrl(videoEntity?.videoInfo?.clarity?.playUrl)
                .putField("node_id", getNodeId())
                .withProgress(bufferedDuration)
                .withItemType(getEpisodeTag())
        // The long_press field is 1 while a double-click speed-up is running and 2 once it has
        // finished, and speed_times comes from SpeedConfig. Without a speed-up the fields are 0
        // and 1, meaning normal speed.
        if (is_double_click_speed) {
            perfParams.putField("long_press", getLongPressType(is_double_click_speed_finished))
            perfParams.putField("speed_times", SpeedConfig.getSpeedTimes())
        } else {
            perfParams.putField("long_press", 0)
            perfParams.putField("speed_times", 1)
        }
        LogEventBuilder.create(logProvider)
                .asPerf()
                .withValue("play_loading")
                .withPageId(NetWorkUtils.getNetworkType().type)
                .withExtra(perfParams)
                .send("1309")
    }

    override fun onPrepared() {
    }

    override fun onSourceReady(url: String, playFromCache: Boolean) {
    }

    override fun reportPlayDuration(startPos: Long, duration: Int) {
    }

    override fun notifyLoop() {
    }

    /**
     * All four parts must be present. If any one is missing, every report method returns without
     * sending.
     */
    private fun isEntityReady(): Boolean {
        return logProvider != null
                && videoEntity?.dramaInfo != null
                && videoEntity?.watchInfo != null
                && videoEntity?.videoInfo != null
    }

    private fun reportPlayStart(playFromCache: Boolean) {
        if (!isEntityReady()) {
            return
        }
        // Exceptions thrown while the event is built or sent are caught and printed, so they do
        // not propagate into the player callback.
        try {
            val vid = videoEntity?.videoInfo?.vid
            val url = videoEntity?.videoInfo?.clarity?.playUrl
            val logParams = LogParams.create()
                    .withEpisodeId(videoEntity?.watchInfo?.episodeId)
                    .withDramaId(videoEntity?.dramaInfo?.dramaId)
                    .withVid(vid)
                    .withUrl(url)
                    .putField("ctk", videoEntity?.videoInfo?.ctk)
                    .putField("pvid", videoEntity?.videoInfo?.pvid)
                    .putField("drama_play", 1)
                    .putField("episode_play", 1)
                    .putField("node_id", getNodeId())
                    .withJumpType(getFirstFlag())
                    .withFromCache(playFromCache)
                    .withItemType(getEpisodeTag())
            // A PERIPHERY video sets trivia_play to 1 and overrides the episode_play value of 1
            // set above with 0. Any other type keeps episode_play at 1 and sets trivia_play to 0.
            if (videoEntity?.getVideoType() === VideoType.PERIPHERY) {
                logParams.putField("trivia_play", 1)
                logParams.putField("episode_play", 0)
            } else {
                logParams.withEpisodeId(videoEntity?.watchInfo?.episodeId)
                logParams.putField("episode_play", 1)
                logParams.putField("trivia_play", 0)
            }
            LogEventBuilder.create(logProvider)
                    .asAction()
                    .withValue("playstart")
                    .withExtra(logParams)
                    .withPageId(NetWorkUtils.getNetworkType().type)
                    .send("1197")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uses episode.nodeId and falls back to watchInfo.firstNodeId when that is empty. For example,
     * an empty nodeId with firstNodeId "n1" gives "n1". A null episode returns null without trying
     * the fallback.
     */
    private fun getNodeId(): String? {
        var nodeId: String? = null
        val episode = videoEntity?.episode
        if (episode != null) {
            nodeId = episode.nodeId
            if (TextUtils.isEmpty(nodeId)) nodeId = videoEntity?.watchInfo?.firstNodeId
        }
        return nodeId
    }

    /**
     * Both tags are constants, so every event carries "first" as its jump type and "episode" as
     * its item type.
     */
    private fun getFirstFlag(): String = "first"

    private fun getEpisodeTag(): String = "episode"

    private fun getLongPressType(is_double_click_speed_finished: Boolean): Int {
        return if (is_double_click_speed_finished) 2 else 1
    }
}
