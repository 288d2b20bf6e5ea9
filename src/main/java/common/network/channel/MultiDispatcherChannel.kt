/*
 * Shares one executor among any number of Dispatchers, each keeping its own call queue; the
 * dispatcher list is guarded by this object's monitor.
 */
package common.network.channel

import okhttp3.Dispatcher

/**
 * 包含多个Dispatcher的Channel
 */
class MultiDispatcherChannel(builder: Builder): Channel(builder) {
    private val dispatchers = arrayListOf<Dispatcher>()

    /**
     * A new dispatcher takes maxRequests from the Builder, whichever limit was last applied.
     */
    @Synchronized
    fun addDispatcher(): Dispatcher {
        return createDispatcher().also {
            dispatchers.add(it)
        }
    }

    override fun applyPrimaryLimit() {
        super.applyPrimaryLimit()
        synchronized(this) {
            dispatchers.forEach {
                it.maxRequests = builder.getMaxRequests()
                it.maxRequestsPerHost = builder.getMaxRequests()
            }
        }
    }

    override fun applySecondaryLimit() {
        super.applySecondaryLimit()
        synchronized(this) {
            dispatchers.forEach {
                it.maxRequests = builder.getMaxRequestsPerHost()
                it.maxRequestsPerHost = builder.getMaxRequestsPerHost()
            }
        }
    }

    override fun getQueuedCount(): Int {
        synchronized(this) {
            var size = 0
            dispatchers.forEach {
                size += it.queuedCallsCount()
            }
            // Example: dispatchers with 3 and 1 queued calls plus 2 tasks waiting in the executor
            // give 6.
            return size + executor.queue.size
        }
    }

    override fun getRunningCount(): Int {
        synchronized(this) {
            var size = 0
            dispatchers.forEach {
                size += it.runningCallsCount()
            }
            // OkHttp counts a call as running once it is handed to the executor, so tasks still in
            // the executor queue are subtracted: 5 running and 2 waiting give 3.
            return size - executor.queue.size
        }
    }
}
