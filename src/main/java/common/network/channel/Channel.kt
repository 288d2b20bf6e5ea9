/*
 * Wraps a fixed-size ThreadPoolExecutor that subclasses give to OkHttp Dispatchers, configured by
 * a Builder holding name, limits and sweeper. Construction builds the executor, whose per-task
 * hooks call the sweeper, then attaches the sweeper and registers the channel with ChannelMonitor.
 * The channel keeps the Builder and rereads its limits on each applyPrimaryLimit or
 * applySecondaryLimit call, so a caller can change the Builder and reapply. Subclasses supply the
 * queued and running counts that the monitor prints.
 */
package common.network.channel

import common.network.channel.sweeper.NoOpSweeper
import common.network.channel.sweeper.Sweeper
import common.network.util.NetLogger
import okhttp3.Dispatcher
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * 对[ThreadPoolExecutor]的简单封装
 */
abstract class Channel(protected val builder: Builder) {

    /**
     * Setters return the Builder for chaining; the defaults are name DEFAULT, both limits 1 and
     * NoOpSweeper.
     */
    class Builder {
        /**
         * 名称用于日志输出
         */
        private var name: String = "DEFAULT"

        fun getName(): String {
            return name
        }
        fun setName(name: String): Builder {
            this.name = name
            return this
        }

        /**
         * [applyPrimaryLimit]时使用的线程数及Dispatcher请求数限制
         */
        private var maxRequests = 1

        fun getMaxRequests(): Int {
            return maxRequests
        }
        fun setMaxRequests(maxRequests: Int): Builder {
            this.maxRequests = maxRequests
            return this
        }

        /**
         * [applySecondaryLimit]时使用的线程数及Dispatcher请求数限制
         */
        private var maxRequestsPerHost = 1

        fun getMaxRequestsPerHost(): Int {
            return maxRequestsPerHost
        }
        fun setMaxRequestsPerHost(maxRequestsPerHost: Int): Builder {
            this.maxRequestsPerHost = maxRequestsPerHost
            return this
        }

        private var sweeper: Sweeper =
            NoOpSweeper

        fun getSweeper(): Sweeper {
            return sweeper
        }

        /**
         * 设置清理器,[OverflowSweeper]只能用于[SharedChannel]
         */
        fun setSweeper(sweeper: Sweeper): Builder {
            this.sweeper = sweeper
            return this
        }

        /**
         * Each build call creates a new channel that shares this Builder, so later setter calls
         * reach every channel built from it.
         */
        fun buildMulti(): MultiDispatcherChannel {
            return MultiDispatcherChannel(this)
        }

        fun buildShared(): SharedChannel {
            return SharedChannel(this)
        }
    }

    private val name = builder.getName()

    val sweeper = builder.getSweeper()

    /**
     * Null when defaultLogger is null, so callers read it through safe calls.
     */
    val logger = defaultLogger?.withSubTag(name)

    /**
     * Core and maximum both start at maxRequests and the queue is unbounded, so the pool never
     * grows past core and extra tasks wait in the queue.
     */
    val executor = object : ThreadPoolExecutor(
        builder.getMaxRequests(),
        builder.getMaxRequests(),
        0L,
        TimeUnit.MILLISECONDS,
        LinkedBlockingQueue(),
        NamedThreadFactory(name)
    ) {
        override fun beforeExecute(t: Thread, r: Runnable) {
            super.beforeExecute(t, r)
            sweeper.beforeExecute()
        }

        override fun afterExecute(r: Runnable, t: Throwable?) {
            super.afterExecute(r, t)
            sweeper.afterExecute()
        }
    }.also {
        // Inside also, this is the Channel, not the executor; it is attached before subclass
        // properties such as SharedChannel's dispatcher are assigned, so attach should only store
        // it.
        sweeper.attach(this)
    }

    abstract fun getQueuedCount(): Int

    abstract fun getRunningCount(): Int

    /**
     * Runs after the property initializers above, in declaration order, and before any subclass
     * initializer.
     */
    init {
        ChannelMonitor.register(this)
    }

    /**
     * Resizes the pool to maxRequests. Subclasses also reset their Dispatcher limits to match.
     * The pool grows here, so its maximum goes up before its core size, which may not exceed it.
     */
    open fun applyPrimaryLimit() {
        executor.maximumPoolSize = builder.getMaxRequests()
        executor.corePoolSize = builder.getMaxRequests()
    }

    /**
     * Shrinks the pool to maxRequestsPerHost, lowering core before maximum so core never exceeds
     * the maximum along the way.
     */
    open fun applySecondaryLimit() {
        executor.corePoolSize = builder.getMaxRequestsPerHost()
        executor.maximumPoolSize = builder.getMaxRequestsPerHost()
    }

    /**
     * Dispatcher代表请求管理,在Retrofit和OkHttp架构里面,一个请求的关键是Dispatcher,
     * 同时一个[MultiDispatcherChannel]多添加几个'管理员',实现拥有多个独立管理请求队列的能力
     */
    protected fun createDispatcher(): Dispatcher {
        return Dispatcher(executor).also {
            it.maxRequests = builder.getMaxRequests()
            // Both limits start at maxRequests, the same values that applyPrimaryLimit sets.
            it.maxRequestsPerHost = builder.getMaxRequests()
        }
    }

    /**
     * Threads are named Channel.<name>.Dispatcher-N, with N counting from 0 per factory, e.g.
     * Channel.DEFAULT.Dispatcher-0, then Dispatcher-1.
     */
    class NamedThreadFactory(private val name: String): ThreadFactory {
        private val threadCounter = AtomicInteger(0)
        override fun newThread(r: Runnable): Thread {
            return Thread(r, "Channel.${name}.Dispatcher-${threadCounter.getAndIncrement()}")
        }
    }

    companion object {
        private val defaultLogger = NetLogger.create("Ch")
    }
}
