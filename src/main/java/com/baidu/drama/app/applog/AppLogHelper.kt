/*
 * Measures launch as a UbcLog flow with two slots, "splash" and "finish", kept in companion state.
 * onLaunch records the cold-start-ad flag and opens the flow through reportPerf. onSplashEnd
 * closes the splash slot, stores the result and calls reportFinish, which closes finish and ends
 * the flow with splash set to 1 or 0. Before reportPerf the flow is null, so the slot and end
 * calls do nothing.
 */
package com.baidu.drama.app.applog

import com.baidu.android.util.devices.NetWorkUtils
import com.baidu.ubc.Flow
import common.log.LogEvent
import common.log.LogParams
import common.log.UbcLog

class AppLogHelper {
    companion object {
        private var logger: LogEvent? = null
        private var flow: Flow? = null
        private var finished = false
        /**
         * A single LogParams instance is shared, so fields put on it stay for later reportPerf
         * calls.
         */
        private val extJson = LogParams.create()

        /**
         * The splash begins the launch flow, noting whether it shows a cold start ad; the first
         * home page ends it (HomeLaunchManager).
         */
        fun onLaunch(coldStartAd: Boolean) {
            extJson.putField("cold_start_ad", if (coldStartAd) 1 else 0)
            reportPerf()
        }

        fun reportPerf() {
            // Each call replaces the logger and flow; an earlier flow is not ended here.
            logger = LogEvent("perf", "", "", "visit_time", extJson.toJson())
            logger?.setNetwork(NetWorkUtils.getNetworkType().type)
            flow = UbcLog.beginFlow("1304", logger)
            flow?.let { UbcLog.flowStartSlot(it, "splash") }
            flow?.let { UbcLog.flowStartSlot(it, "finish") }
        }

        fun onSplashEnd(success: Boolean) {
            flow?.let { UbcLog.flowEndSlot(it, "splash") }
            finished = success
            reportFinish()
        }

        fun reportFinish() {
            flow?.let { UbcLog.flowEndSlot(it, "finish") }
            flow?.let {
                logger?.run {
                    put("splash", if (finished) 1 else 0)
                }
                UbcLog.endFlowWithValue(it, logger)
            }
        }
    }
}
