/*
 * Acts as a switchable OkHttp interceptor. Until enableTurbonet succeeds, it forwards each request
 * unchanged; after that, it delegates to an interceptor built by a TurbonetHolder.
 */
package common.network.client

import android.os.Build
import okhttp3.CookieJar
import okhttp3.Interceptor
import okhttp3.Response

class TurbonetInterceptor : Interceptor {
    private var turbonetInterceptor: Interceptor? = null

    var turbonetWrapper: TurbonetHolder? = null
        private set

    /**
     * 诺曼底是否开启
     */
    val isTurbonetEnabled
        get() = turbonetWrapper != null

    fun enableTurbonet(cookieJar: CookieJar) {

        // Below Android M, nothing is created and the pass-through behaviour stays.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }
        try {
            val wrapper = TurbonetHolder()
            turbonetInterceptor = wrapper.createInterceptor(cookieJar)
            // Assigned only after the interceptor exists, so a failure in either step leaves both
            // fields as they were and isTurbonetEnabled unchanged.
            turbonetWrapper = wrapper
        } catch (ignored: Throwable) {
        }

    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val interceptor = turbonetInterceptor
        return if (interceptor != null) {
            interceptor.intercept(chain)
        } else {
            chain.proceed(chain.request())
        }
    }
}
