package common.network.channel

import okhttp3.Dispatcher
import java.util.concurrent.ExecutorService

/**
 * The channels that all of the app's HTTP clients run on. [getDispatcher] serves the shared
 * client (images, downloads and other plain requests); [dispatchers] serves the API client. Each
 * channel is listed in [channels], so a change of network level resizes all of them.
 */
object DispatcherHolder {

    /**
     * 16 requests at once, 6 on a bad network.
     */
    private val sharedChannel: SharedChannel = Channel.Builder()
        .setName("Shared")
        .setMaxRequests(16)
        .setMaxRequestsPerHost(6)
        .buildShared()

    /**
     * 10 API requests at once, 4 on a bad network.
     */
    private val apiChannel: MultiDispatcherChannel = Channel.Builder()
        .setName("Api")
        .setMaxRequests(10)
        .setMaxRequestsPerHost(4)
        .buildMulti()

    @JvmField
    val channels: List<Channel> = listOf(sharedChannel, apiChannel)

    @JvmField
    val dispatchers = ApiDispatchers()

    fun getDispatcher(): Dispatcher {
        return sharedChannel.dispatcher
    }

    /**
     * The pool of the shared channel, for short tasks that belong to the network layer.
     */
    fun getExecutor(): ExecutorService {
        return sharedChannel.executor
    }

    class ApiDispatchers {
        /**
         * A new dispatcher on the API channel; each client that asks gets its own queue.
         */
        fun getOkHttpDispatcher(): Dispatcher {
            return apiChannel.addDispatcher()
        }

        /**
         * The API channel's pool, which builds requests before they are queued.
         */
        fun getRequestExecutor(): ExecutorService {
            return apiChannel.executor
        }
    }
}
