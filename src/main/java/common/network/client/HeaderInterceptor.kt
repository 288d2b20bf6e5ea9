package common.network.client

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Gives every request the app's User-Agent, unless the caller set one.
 */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.header("User-Agent") != null) {
            return chain.proceed(request)
        }
        return chain.proceed(request.newBuilder()
            .header("User-Agent", UserAgentProvider.getUserAgent())
            .build())
    }
}
