/*
 * Runs a single Dispatcher on the channel's executor; limit changes resize the pool first, then
 * the dispatcher, so calls promoted under the new dispatcher limits find the resized pool.
 */
package common.network.channel

import okhttp3.Dispatcher

/**
 * 一个[Channel],内部固定一个共用的[Dispatcher]
 */
class SharedChannel(builder: Builder): Channel(builder) {
    /**
     * Assigned after the base constructor has attached the sweeper and registered this channel.
     */
    val dispatcher = createDispatcher()

    override fun applyPrimaryLimit() {
        super.applyPrimaryLimit()
        dispatcher.maxRequests = builder.getMaxRequests()
        dispatcher.maxRequestsPerHost = builder.getMaxRequests()
    }

    override fun applySecondaryLimit() {
        super.applySecondaryLimit()
        dispatcher.maxRequests = builder.getMaxRequestsPerHost()
        dispatcher.maxRequestsPerHost = builder.getMaxRequestsPerHost()
    }

    override fun getQueuedCount(): Int {
        /**
         * 排队的数量包含,Dispatcher的queuedCalls,和Dispatcher发送给Executor的队列
         */
        return dispatcher.queuedCallsCount() + executor.queue.size
    }

    override fun getRunningCount(): Int {
        /**
         * 执行的数量为Dispatcher的runningCalls
         */
        return dispatcher.runningCallsCount()
    }
}
