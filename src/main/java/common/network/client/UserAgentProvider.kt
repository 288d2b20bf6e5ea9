/*
 * Resolves the User-Agent string. It tries the in-memory value, then a file cache keyed by cuid,
 * OS release and app version, then a fresh lookup from WebView defaults, then the http.agent
 * property, then a built-in default. Each freshly resolved value gets a suffix built from the
 * common headers. Only values that came from WebView are written to the file cache. mUserAgent is
 * the shared state: getUserAgent and refreshUserAgent guard it with the object lock, while
 * getUserAgentOnMainThread reads it without the lock and never stores its result.
 */
package common.network.client

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.webkit.WebSettings
import common.network.util.WriteFileTask
import java.io.File
import java.nio.charset.Charset
import java.util.concurrent.CountDownLatch

object UserAgentProvider {
    /**
     * Read when the object is first initialised, so NetworkClient.globalConfig must be available
     * by then.
     */
    private val globalConfig = NetworkClient.globalConfig
    /**
     * Empty means not yet resolved; every check uses TextUtils.isEmpty.
     */
    private var mUserAgent = ""


    @JvmStatic
    fun getUserAgent(): String {
        // First pass: memory, then file. A non-empty cached value returns without any WebView
        // work.
        synchronized(this) {
            if (TextUtils.isEmpty(mUserAgent)) {
                mUserAgent = readCachedUserAgent()
            }
            if (!TextUtils.isEmpty(mUserAgent)) {
                return mUserAgent
            }
        }
        // Loaded without holding the lock, since it may wait for the main thread.
        val userAgent = loadUserAgent()
        // Second check under the lock. If another thread stored a value while this one was
        // loading, that value wins and this thread's result is dropped.
        synchronized(this) {
            if (TextUtils.isEmpty(mUserAgent)) {
                mUserAgent = userAgent
            }
            return mUserAgent
        }
    }

    @JvmStatic
    @Synchronized
    fun refreshUserAgent(): String {
        // Skips WebView and the cache file and overwrites the memory value with the default UA
        // plus suffix. The file is not rewritten, so a later process start reads the old cached
        // value.
        mUserAgent = java.lang.String.format("%s %s", this.buildDefaultUserAgent(), this.buildSdkSuffix())
        return mUserAgent
    }

    @JvmStatic
    fun getUserAgentOnMainThread(): String {
        var userAgent = ""
        val thread = Looper.getMainLooper().thread
        val currentThread = Thread.currentThread()
        // Throws unless the caller is the main looper's thread.
        if (thread !== currentThread) {
            throw IllegalStateException("该方法在非UI线程被调用")
        }
        if (!TextUtils.isEmpty(mUserAgent)) {
            return mUserAgent
        }
        try {
            userAgent = WebSettings.getDefaultUserAgent(globalConfig.context)
        } catch (ignored: Exception) {
        }

        if (TextUtils.isEmpty(userAgent)) {
            userAgent = this.systemUserAgent
        }
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = this.buildDefaultUserAgent()
        }
        // Unlike loadUserAgent, the result is neither kept in mUserAgent nor written to the cache
        // file.
        userAgent += " " + this.buildSdkSuffix()
        return userAgent
    }

    /**
     * Any failure, including a missing file on first run, yields an empty string, which sends
     * getUserAgent on to loadUserAgent.
     */
    private fun readCachedUserAgent(): String {
        var userAgent: String
        try {
            val userAgentCacheFile = this.userAgentCacheFile
            val stringCharset = Charset.forName("utf-8")
            userAgent = userAgentCacheFile.readText(stringCharset)
        } catch (e: Exception) {
            userAgent = ""
        }
        return userAgent
    }

    private val userAgentCacheFile: File
        get() {
            val uaDir = File(globalConfig.context.filesDir, "ua")
            if (!uaDir.exists()) {
                uaDir.mkdirs()
            }

            // For example, cuid "A|B", release "10" and version "1.2" give the file "A-B-10-1.2"
            // under files/ua. A new release or app version changes the name, so the old cache file
            // is no longer read.
            val cuid = globalConfig.cuid.replace('|', '-')
            val release = android.os.Build.VERSION.RELEASE
            val versionName = globalConfig.versionName
            return File(uaDir, String.format("%s-%s-%s", cuid, release, versionName))
        }

    private fun loadUserAgent(): String {
        var userAgent: String? = ""
        var fromWebView = false

        // WebView is queried only when processName is empty; other processes go straight to the
        // system property.
        if (TextUtils.isEmpty(globalConfig.processName)) {
            userAgent = fetchWebViewUserAgent()
            fromWebView = true
        }
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = systemUserAgent
            // Reset so that a fallback value is never cached.
            fromWebView = false
        }
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = buildDefaultUserAgent()
        }

        val fullUserAgent = java.lang.String.format("%s %s", userAgent, buildSdkSuffix())

        // 只缓存从WebView取得的UA
        if (fromWebView) {
            WriteFileTask().execute(fullUserAgent, userAgentCacheFile)
        }
        return fullUserAgent
    }

    private fun fetchWebViewUserAgent(): String {
        // On the main thread the lookup runs directly; posting to the main thread and waiting
        // there would block forever.
        if (Thread.currentThread() === Looper.getMainLooper().thread) {
            val userAgent: String
            try {
                userAgent = WebSettings.getDefaultUserAgent(globalConfig.context)
            } catch (e: Exception) {
                return ""
            }

            return userAgent
        }
        var userAgent = ""
        val latch = CountDownLatch(1)
        // Off the main thread, the lookup is posted and the caller blocks on the latch. countDown
        // is reached even when the lookup throws, because the exception is caught. There is no
        // timeout, so the caller waits for as long as the main thread is busy.
        Handler(Looper.getMainLooper()).post {
            try {
                userAgent = WebSettings.getDefaultUserAgent(globalConfig.context)
            } catch (e: Exception) {
                userAgent = ""
            }
            latch.countDown()
        }
        latch.await()
        return userAgent
    }

    private val systemUserAgent: String
        get() {
            val userAgent = System.getProperty("http.agent")
            // An unset property yields an empty string, which triggers the default fallback.
            return if (userAgent == null) "" else userAgent
        }

    private fun buildDefaultUserAgent(): String {
        return ("Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE
            + ";" + Build.MODEL + " Build/" + Build.ID + "; wv) AppleWebKit/537.36 (KHTML, like Gecko) "
            + "Version/4.0 Chrome/55.0.2883.91 Mobile Safari/537.36")
    }

    private fun buildSdkSuffix(): String {
        val builder = StringBuilder()
        for (header in common.network.NetworkClient.getInstance().commonHeaders) {
            // Each header pair is appended as "first/second ". For example, pairs (a,1) and (b,2)
            // with release 10 give "a/1 b/2 (Example; P1 10)".
            builder.append(header.first + "/" + header.second + " ")
        }

        return builder.toString() + "(Example; P1 " + Build.VERSION.RELEASE + ")"
    }
}
