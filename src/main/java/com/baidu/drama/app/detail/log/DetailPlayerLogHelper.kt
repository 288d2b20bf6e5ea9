/*
 * Measures playback start time as one UBC flow held by a lazily created singleton. startFlow
 * cancels any open flow and opens a new one with three slots. endFlowSlot closes a named slot.
 * reportPlayStart closes the playstart slot, ends the flow with playback details and clears it.
 * Each step is handed to the MainThreadHandler's postOrRun rather than run directly.
 */
package com.baidu.drama.app.detail.log

import com.baidu.android.util.devices.NetWorkUtils
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.detail.entity.EpisodeDetail
import com.baidu.minivideo.player.foundation.thread.MainThreadHandler
import com.baidu.ubc.Flow
import common.log.LogParams
import common.log.LogEvent
import common.log.UbcLog
import kotlin.LazyThreadSafetyMode

class DetailPlayerLogHelper private constructor() {
    private var handler: MainThreadHandler? = MainThreadHandler()
    private var flow: Flow? = null

    companion object {
        /**
         * SYNCHRONIZED lazy creates the instance only once, even when several threads touch it
         * first.
         */
        private val instanceLazy: kotlin.Lazy<DetailPlayerLogHelper> = kotlin.lazy(LazyThreadSafetyMode.SYNCHRONIZED, { DetailPlayerLogHelper() })
        val instance: DetailPlayerLogHelper by instanceLazy
    }

    fun startFlow() {
        handler?.postOrRun {
            // Cancelling first means a startFlow with no matching reportPlayStart discards the
            // earlier measurement rather than leaving it open.
            flow?.cancel()
            flow = UbcLog.beginFlow("1306", LogEvent())
            UbcLog.flowStartSlot(flow, "framework_start")
            UbcLog.flowStartSlot(flow, "player_start")
            UbcLog.flowStartSlot(flow, "playstart")
        }
    }

    fun endFlowSlot(category: String) {
        handler?.postOrRun { UbcLog.flowEndSlot(flow, category) }
    }

    fun reportPlayStart(entity: EpisodeDetail?, itemType: String?, fromCache: Boolean, jumpType: String, pageInfo: PageInfoProvider?, nodeId: String?) {
        handler?.postOrRun {
            UbcLog.flowEndSlot(flow, "playstart")
            val params = LogParams.create()
                    .withJumpType(jumpType)
                    .withItemType(itemType)
                    .withFromCache(fromCache)
                    .withVid(entity?.videoInfo?.vid)
                    .withUrl(entity?.videoInfo?.clarity?.playUrl)
                    .putField("node_id", nodeId)
            val page = pageInfo?.page
            val source = pageInfo?.source
            val event = LogEvent("perf", page, source, "playstart_time", params.toJson())
            event.setNetwork(NetWorkUtils.getNetworkType().type)
            UbcLog.endFlowWithValue(flow, event)
            // After this, endFlowSlot and reportPlayStart pass a null flow until startFlow runs
            // again.
            flow = null
        }
    }
}
