/*
 * Adapts the string-based CookieManager calls to a CookieUtils jar. Stored cookie strings are
 * parsed into okhttp Cookie objects for the parsed URL and saved. Lookups load the jar's cookies
 * for a URL and join them into one header value. The accept and send checks only log and return
 * true.
 */
package com.baidu.drama.app.cookie

import android.util.Log
import common.cookie.CookieUtils
import com.baidu.searchbox.http.cookie.CookieManager
import okhttp3.Cookie
import okhttp3.HttpUrl

/**
 * 基于 okhttp 的 cookie jar 实现 CookieManager
 *
 * @see com.baidu.searchbox.http.cookie.CookieManager 实际交互的接口
 */
class PyramidCookieManager(private val isMemory: Boolean, isPersistent: Boolean) : CookieManager {

    /**
     * Holds every cookie this manager stores and returns.
     */
    private val cookieJar = CookieUtils()

    override fun storeCookie(urlString: String?, cookieStrings: List<String>?) {
        Log.i("PyramidCookieManager", "storeCookie($urlString)")
        if (cookieStrings == null || urlString == null) return
        // HttpUrl.parse returns null for an unparseable URL, so nothing is stored.
        val url = HttpUrl.parse(urlString)
        url?.also {
            val cookies = cookieStrings.map { cookieString -> Cookie.parse(it, cookieString) }
            cookieJar.saveFromResponse(it, cookies)
        }
    }

    override fun getCookie(urlString: String?): String? {
        Log.i("PyramidCookieManager", "getCookie($urlString)")
        if (urlString == null) return null
        // The return inside the inline also leaves getCookie itself, so null is returned only when
        // the URL is null or fails to parse.
        HttpUrl.parse(urlString)?.also {
            val cookies = cookieJar.loadForRequest(it)
            return joinCookies(cookies)
        }
        return null
    }

    override fun shouldAcceptCookie(urlString: String?, cookieStrings: String?): Boolean {
        Log.i("PyramidCookieManager", "shouldAcceptCookie($urlString)")
        return true
    }

    override fun shouldSendCookie(urlString: String?, cookieStrings: String?): Boolean {
        Log.i("PyramidCookieManager", "shouldSendCookie($urlString)")
        return true
    }

    companion object CookieHeaderBuilder {
        /**
         * Builds name=value pairs separated by "; ", e.g. cookies a=1 and b=2 give "a=1; b=2", and
         * an empty list gives an empty string.
         */
        private fun joinCookies(cookies: List<Cookie>): String = StringBuilder().apply {
            cookies.forEachIndexed { i, cookie ->
                if (i > 0) append("; ")
                append(cookie.name())
                append('=')
                append(cookie.value())
            }
        }.toString()
    }
}
