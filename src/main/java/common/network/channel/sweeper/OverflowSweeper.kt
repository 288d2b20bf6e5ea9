/*
 * Before each task runs on a SharedChannel's executor, cancels the oldest queued calls beyond
 * maxQueued whenever the pool has no idle core thread.
 */
package common.network.channel.sweeper

import common.network.channel.Channel
import common.network.channel.SharedChannel

/**
 * 用于管理[SharedChannel]的实现类,根据限制,把多余的请求取消
 *
 * [SUBTAG]OSw
 */
class OverflowSweeper(private val maxQueued: Int): Sweeper {

    private var sharedChannel: SharedChannel? = null
    /**
     * Lazy, so the first read, inside beforeExecute after attach, takes the attached channel's
     * logger.
     */
    private val logger by lazy {
        sharedChannel?.logger?.withSubTag("OSw")
    }

    override fun attach(channel: Channel) {
        if (channel !is SharedChannel) {
            throw IllegalArgumentException("目前只能用于SharedChannel")
        } else {
            sharedChannel = channel
        }
    }

    /**
     * Synchronized because every worker thread calls it; with maxQueued 5 and 8 queued calls,
     * indices 0 to 2, the three oldest, are canceled.
     */
    @Synchronized
    override fun beforeExecute() {
        sharedChannel?.let { channel ->
            // 如果可以直接执行,就不用管了
            if (channel.executor.activeCount < channel.executor.corePoolSize) {
                logger?.i("executor(${channel.executor.activeCount}|${channel.executor.corePoolSize})")
                return
            }

            val excessCalls = channel.dispatcher.queuedCallsCount() - maxQueued

            if (excessCalls > 0) {
                val queuedCalls = channel.dispatcher.queuedCalls()
                for (index in 0 until excessCalls) {
                    val call = queuedCalls[index]
                    // Canceled calls stay in the dispatcher queue and its count, so calls canceled
                    // by an earlier pass are skipped rather than canceled again.
                    if (!call.isCanceled) {
                        // 尽可能打印请求
                        logger?.i("cancel(${queuedCalls[index].request().url()})")
                        call.cancel()
                    }
                }
            }
        }
    }

    override fun afterExecute() {
        sharedChannel ?: return
    }


}
