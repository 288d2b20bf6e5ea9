/*
 * Creates one Turbonet context and engine per instance and turns that context into OkHttp
 * interceptors. The constructor builds a TurbonetConfig from the global config and the HTTP DNS
 * settings, creates the context from the app context, app name and cuid, and then takes the engine
 * from it. Any exception thrown during construction reaches the caller; TurbonetInterceptor
 * catches it. buildConfig fills the config with the request timeout, HTTP DNS credentials, package
 * name, network-quality thresholds and logging flags, each as a section, key and value.
 */
package common.network.client

import com.baidu.turbonet.net.OkHttp3Interceptor
import com.baidu.turbonet.net.TurbonetConfig
import com.baidu.turbonet.net.TurbonetContext
import com.baidu.turbonet.net.TurbonetEngine
import common.network.dns.DnsConfigs
import common.network.dns.HttpDnsConfig
import common.network.profiler.NetworkQualityMonitor
import okhttp3.CookieJar
import okhttp3.Interceptor

/**
 * 加速
 */
class TurbonetHolder {

    /**
     * Kept private and used only by createInterceptor, so every interceptor from one holder shares
     * this context.
     */
    private val turbonetContext: TurbonetContext
    val turbonetEngine: TurbonetEngine

    init {
        val globalConfig = NetworkClient.globalConfig
        val httpDnsConfig = DnsConfigs.httpDnsConfig
        // The config is built completely before the context, since it is passed to the context's
        // constructor.
        val turbonetConfig = buildConfig(globalConfig, httpDnsConfig)
        turbonetContext = TurbonetContext(globalConfig.context,
                globalConfig.appName,
                globalConfig.cuid,
                turbonetConfig)
        turbonetEngine = turbonetContext.getTurbonetEngine()
        turbonetEngine.brJ()
        turbonetEngine.a(NetworkQualityMonitor)
    }

    /**
     * Each call wraps the same context in a new interceptor. NetworkClient passes its own client's
     * cookie jar, so both request paths share one cookie store.
     */
    fun createInterceptor(cookieJar: CookieJar): Interceptor {
        return OkHttp3Interceptor(this.turbonetContext, cookieJar)
    }

    protected fun buildConfig(globalConfig: GlobalConfig, httpDnsConfig: HttpDnsConfig): TurbonetConfig {
        // Returns a fresh config on each call. Every value is fixed here except the HTTP DNS
        // credentials, the package name and the debug-only flag, which come from the arguments.
        val config = TurbonetConfig()

        // Uses the companion constant of 30.
        config.setRequestTimeout(DEFAULT_REQUEST_TIMEOUT)
        config.iL(true)
        config.iN(true)
        config.iO(true)
        config.ye("")
        /*******      http dns      *******/
        config.f("bdns", "bce_http_dns_account_id", httpDnsConfig.accountId)
        config.f("bdns", "bce_http_dns_secret", httpDnsConfig.secret)
        config.f("bdns", "bce_http_dns_tag", httpDnsConfig.tag)
        config.f("bdns", "http_dns_start_delay", 0)
        config.m(0, 0)
        config.iM(true)
        config.f("bdns", "force_http_dns_to_v2", true)
        /*******      app info      *******/
        config.f("app", "app_package_name", globalConfig.context.getPackageName())
        /*******      network quality      *******/
        // 网络质量探针开关
        config.f("nq", "network_quality_enabled", true)
        // 是否监控所有的请求
        config.f("nq", "watch_all", true)
        // 重新判断网络质量评级的时间间隔
        config.f("nq", "rejudge_interval_sec", 10)
        // 判断弱网时的判定条件: 多长时间内
        config.f("nq", "weak_window_sec", 30)
        // 判断弱网时的判断条件: 多少次请求
        config.f("nq", "weak_min_cnt", 10)
        // 是否开启主动探测
        config.f("nq", "probe_enabled", false)
        // 以下是各种策略
        // 是否开启TCP重传策略
        config.f("nq", "weak_policy_tcp_retrans_enable", true)
        // TCP重传的触发阈值 百分比10%
        config.f("nq", "weak_policy_tcp_retrans_percentage", 10)
        // 是否开启TCP接收长度策略
        config.f("nq", "weak_policy_tcp_recv_len_enable", false)
        // 是否开启HTTP首包时间策略
        config.f("nq", "weak_policy_http_ttfb_enable", true)
        // HTTP首包时间的触发阈值 800ms
        config.f("nq", "weak_policy_http_ttfb_threshold_ms", 800)
        // HTTP首包时间的触发阈值 百分比30%
        config.f("nq", "weak_policy_http_ttfb_percentage", 30)
        // 是否开启TCP的rtt策略
        config.f("nq", "weak_policy_tcp_rtt_enable", true)
        // TCP的rtt的触发阈值 100ms
        config.f("nq", "weak_policy_tcp_rtt_threshold_ms", 100)
        // TCP的rtt的触发阈值 百分比30%
        config.f("nq", "weak_policy_tcp_rtt_percentage", 30)
        // In release builds the key is left unset rather than set to false.
        if (globalConfig.isDebug) {
            config.f("nq", "debug_log", true)
        }

        config.f("log", "lite_log_in_response_header", true)
        config.f("misc", "preconnect_for_alter_quic", true)
        return config
    }

    companion object {
        private const val DEFAULT_REQUEST_TIMEOUT = 30
    }
}
