/*
 * Collects every constructed Channel and, when the process name is empty and the config is debug,
 * logs each channel's network level, queued count and running count once a second on one monitor
 * thread.
 */
package common.network.channel

import android.text.TextUtils
import common.network.client.NetworkClient
import common.network.profiler.NetworkLevelTracker
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit

/**
 * 打印网络相关数据
 */
object ChannelMonitor {

    /**
     * Copy-on-write lets channels register from any thread while the monitor task iterates.
     */
    private val channels = CopyOnWriteArrayList<Channel>()

    fun register(channel: Channel) {
        channels.add(channel)
    }

    private object MonitorThreadFactory: ThreadFactory {
        override fun newThread(r: Runnable?): Thread {
            return Thread(r, "Monitor-Executor")
        }
    }

    val enabled: Boolean
        get() {
            val config = NetworkClient.globalConfig
            return TextUtils.isEmpty(config.processName) && config.isDebug
        }


    /**
     * Runs once, on first access to the object, such as the first register call; if enabled is
     * false then, no monitoring starts later.
     */
    init {
        if (enabled) {
            val scheduledExecutorService = Executors.newScheduledThreadPool(
                1,
                MonitorThreadFactory
            )

            scheduledExecutorService.schedule(object : Runnable {
                override fun run() {
                    channels.forEach {
                        it.logger?.i("${NetworkLevelTracker.getLevel()}|${it.getQueuedCount()}|${it.getRunningCount()}")
                    }

                    // The task reschedules itself one second after each run ends, so runs never
                    // overlap.
                    scheduledExecutorService.schedule(this, 1, TimeUnit.SECONDS)
                }
            }, 0, TimeUnit.SECONDS)
        }
    }


}
