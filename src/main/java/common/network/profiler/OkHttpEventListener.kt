/*
 * Forwards each stage of an OkHttp call to FlowRecorder. The shared factory gives every call its
 * own listener and sequence number. callStart inserts the row, and each later callback stores the
 * nanoseconds elapsed since the listener was created in the column of the same name. callEnd or
 * callFailed marks the listener completed.
 */
package common.network.profiler

import android.util.Log
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.atomic.AtomicInteger

class OkHttpEventListener private constructor(val sequence: Int) : EventListener() {

    companion object {
        private val factory = object : Factory {
            // Shared by all calls; getAndIncrement gives 0, 1, 2… with no repeats, even across
            // threads, from process start onward.
            private val counter = AtomicInteger(0)

            override fun create(call: Call): EventListener {
                return OkHttpEventListener(counter.getAndIncrement())
            }
        }

        fun getFactory(): Factory {
            return factory
        }
    }

    var isCompleted = false
        private set
    /**
     * Captured when the factory builds the listener. It is stored as the absolute callStart, while
     * other events are offsets from it: start 1,000,000 and dnsEnd at 1,250,000 stores 250,000.
     */
    private val startNanos = System.nanoTime()

    private fun trace(name: String) {
        // The name must equal a column of the flow table, or the update cannot match it.
        FlowRecorder.logEvent(sequence, name, System.nanoTime() - startNanos)
    }

    override fun callStart(call: Call?) {
        FlowRecorder.onCallStart(sequence, startNanos, call)
    }

    override fun dnsStart(call: Call?, domainName: String?) {
        trace("dnsStart")
    }

    override fun dnsEnd(call: Call?, domainName: String?, inetAddressList: List<InetAddress>?) {
        trace("dnsEnd")
    }

    override fun connectStart(call: Call?, inetSocketAddress: InetSocketAddress?, proxy: Proxy?) {
        trace("connectStart")
    }

    override fun secureConnectStart(call: Call?) {
        trace("secureConnectStart")
    }

    override fun secureConnectEnd(call: Call?, handshake: Handshake?) {
        trace("secureConnectEnd")
    }

    override fun connectEnd(call: Call?, inetSocketAddress: InetSocketAddress?, proxy: Proxy?, protocol: Protocol?) {
        trace("connectEnd")

        // Logs the sequence padded to width 3, the host and the negotiated protocol, for example "
        // 7|host|h2".
        Log.i("OkHttpEventListener", String.format("%3d|%s|%s", sequence, call!!.request().url().host(), protocol!!.toString()))
    }

    override fun connectFailed(
        call: Call?,
        inetSocketAddress: InetSocketAddress?,
        proxy: Proxy?,
        protocol: Protocol?,
        ioe: IOException?
    ) {
        trace("connectFailed")
    }

    override fun connectionAcquired(call: Call?, connection: Connection?) {
        trace("connectionAcquired")
    }

    override fun requestHeadersStart(call: Call?) {
        trace("requestHeadersStart")
    }

    override fun requestHeadersEnd(call: Call?, request: Request?) {
        trace("requestHeadersEnd")
    }

    override fun requestBodyStart(call: Call?) {
        trace("requestBodyStart")
    }

    override fun requestBodyEnd(call: Call?, byteCount: Long) {
        trace("requestBodyEnd")
    }

    override fun responseHeadersStart(call: Call?) {
        trace("responseHeadersStart")
    }

    override fun responseHeadersEnd(call: Call?, response: Response?) {
        trace("responseHeadersEnd")
    }

    override fun responseBodyStart(call: Call?) {
        trace("responseBodyStart")
    }

    override fun responseBodyEnd(call: Call?, byteCount: Long) {
        trace("responseBodyEnd")
    }

    override fun connectionReleased(call: Call?, connection: Connection?) {
        trace("connectionReleased")
    }

    override fun callEnd(call: Call?) {
        trace("callEnd")
        // Set by either terminal callback; the private setter lets only this listener change it.
        isCompleted = true
    }

    override fun callFailed(call: Call?, ioe: IOException?) {
        trace("callFailed")
        isCompleted = true
    }
}
