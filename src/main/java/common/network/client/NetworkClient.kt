/*
 * Holds the app-wide OkHttpClient and its two interceptors as lazily created singletons. The
 * client is built on first access from the global config, with a shared connection pool and
 * dispatcher. When processName is empty it also gets the custom DNS and, in debug, the event
 * listener; otherwise it uses system DNS. The header interceptor is added first, then the Turbonet
 * one. enableTurbonet can be called later: it hands the built client's cookie jar to the Turbonet
 * interceptor, which forwards requests unchanged until then.
 */
package common.network.client

import android.text.TextUtils
import com.baidu.turbonet.net.TurbonetEngine
import common.network.channel.DispatcherHolder
import common.network.dns.DnsConfigs
import common.network.profiler.OkHttpEventListener
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.Dns
import okhttp3.OkHttpClient

/**
 * 网络请求客户端封装，生命周期贯穿整个App。
 */
object NetworkClient {

    @JvmStatic
    val globalConfig by lazy {
        common.network.NetworkClient.getInstance().clientConfig
    }

    /**
     * NetworkClient生命周期贯穿整个App，不会被销毁
     */
    @JvmStatic
    val okHttpClient: OkHttpClient by lazy {
        // Keeps at most 20 idle connections, each evicted after one idle minute.
        val connectionPool = ConnectionPool(20, 1, TimeUnit.MINUTES)
        val builder = OkHttpClient.Builder()
                .connectionPool(connectionPool)
                .dispatcher(DispatcherHolder.getDispatcher())

        // The event listener is attached only when both conditions hold, so a debug build running
        // with a non-empty processName gets none.
        if (globalConfig.isDebug()) {
            if (TextUtils.isEmpty(globalConfig.processName)) {
                builder.eventListenerFactory(OkHttpEventListener.getFactory())
            }
        }

        val cookieJar = common.network.NetworkClient.getInstance().cookieJar
        // Interceptors run in the order added, header first. Both are the same lazy instances
        // exposed by the getters below, so enableTurbonet later changes this client's behaviour
        // without rebuilding it.
        return@lazy builder
                .cookieJar(cookieJar)
                .dns(if (TextUtils.isEmpty(globalConfig.processName)) {
                    DnsConfigs.getDns()
                } else {
                    Dns.SYSTEM
                })
                .addInterceptor(headerInterceptor)
                .addInterceptor(turbonetInterceptor)
                .build()
    }

    @JvmStatic
    val headerInterceptor: HeaderInterceptor
        get() = headerInterceptorDelegate


    //---start 诺曼底相关
    private val turbonetInterceptorDelegate by lazy {
        TurbonetInterceptor()
    }

    private val headerInterceptorDelegate by lazy {
        HeaderInterceptor()
    }

    @JvmStatic
    val turbonetInterceptor: TurbonetInterceptor
        get() = turbonetInterceptorDelegate

    @JvmStatic
    val isTurbonetEnabled: Boolean
        get() = turbonetInterceptorDelegate.isTurbonetEnabled

    //---end

    val turbonetEngine: TurbonetEngine?
        get() {
            // Null until an enableTurbonet call has fully succeeded.
            val turbonetWrapper = turbonetInterceptorDelegate.turbonetWrapper
            return if (turbonetWrapper != null) {
                turbonetWrapper.turbonetEngine
            } else null
        }

    @JvmStatic
    fun newBuilder(): OkHttpClient.Builder {
        // Derived builders share this client's pool, dispatcher, cookie jar and interceptors, and
        // calling this forces the lazy client to be built.
        return okHttpClient.newBuilder()
    }

    /**
     * 使用okHttpClient的cookieJar开启诺曼底
     */
    @JvmStatic
    fun enableTurbonet() {
        // Reading okHttpClient here forces its build first. Each call constructs a new
        // TurbonetHolder, so repeated calls replace the previous one.
        turbonetInterceptorDelegate.enableTurbonet(okHttpClient.cookieJar())
    }
}
