/*
 * Signs request strings with a native library that is fetched remotely. The constructor wires a
 * library loader to a download source, registers libsignMini.so as a remote module, and reads the
 * library's SoInfo from signer.json, falling back to TokenStore. load() starts one asynchronous
 * load, and its callback clears the loading flag and notifies TokenStore observers. sign()
 * requires the library to be loaded, loads it into the process once, then passes the built string
 * to the sender.
 */
package common.network.signer

import android.content.Context
import android.util.Pair
import com.baidu.haokan.loader.LoadCallback
import com.baidu.haokan.loader.SoInfo
import com.baidu.haokan.loader.nativelib.BaseLibChecker
import com.baidu.haokan.loader.nativelib.ContextLibLoader
import common.network.NetworkClient
import common.network.util.SoDownloader
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class RequestSigner {
    private val context: Context

    val tokenStore: TokenStore

    private val sender: Sender
    private val loader: ContextLibLoader
    private val downloader: SoDownloader

    /**
     * Null when neither the file nor the preferences give a SoInfo; then isLoaded is false and
     * load does nothing.
     */
    private var soInfo: SoInfo?

    private val loading = AtomicBoolean(false)
    private var libraryLoaded = false


    /**
     * Lazy, so context is already assigned in init before filesDir is read.
     */
    private val signerFile by lazy { File(context.filesDir,"signer.json") }

    init {
        // The config comes from common.network.client.NetworkClient, while the sender comes from
        // the imported common.network.NetworkClient.
        val cfg = common.network.client.NetworkClient.globalConfig
        context = cfg.context
        sender = NetworkClient.getInstance().sender
        loader = ContextLibLoader(context)
        downloader = SoDownloader(context)
        tokenStore = TokenStore(context)
        loader.addModule(object :BaseLibChecker() {
            override fun isRemote(): Boolean {
                return true
            }

            override fun getSoName(): String {
                return "libsignMini.so"
            }
        })
        loader.setSourceOverride(downloader)
        loader.setCallback(object :LoadCallback{
            override fun onResult(success: Boolean) {
                // The flag is cleared before observers are notified, so an observer reacting to a
                // failed load can call load() again.
                loading.set(false)
                tokenStore.notifyChanged(success)
            }

        })
        // parseSoInfo returns null for malformed JSON instead of throwing, so the preferences are
        // read only when the file itself cannot be read.
        soInfo = try {
            parseSoInfo(signerFile.readText())
        } catch (e: Exception) {
            // 读取失败时从 SharedPreferences 中读取
            tokenStore.readSoInfo()
        }
    }

    fun isLoaded(): Boolean {
        // Gives the loader's loadBlocking result for the current SoInfo, and false when there is
        // none.
        return soInfo?.run { loader.loadBlocking(this) }?: false
    }

    fun load() {
        val info = this.soInfo?:return
        if(isLoaded())return
        if(loading.get())return
        // Set before loader.load, so repeated calls during a load return early; the load callback
        // clears it.
        loading.set(true)
        // 加载远程签名库
        loader.load(info)
    }

    @Synchronized
    private fun loadSignLibrary() {
        if (libraryLoaded) return
        // Guarded by libraryLoaded under the lock, so System.loadLibrary runs at most once per
        // instance.
        System.loadLibrary("signMini")
        libraryLoaded = true
    }

    fun signRequest(query: String, apiName: String, parameters: String): String {
        return sign(buildSignString(query, apiName, parameters))
    }

    fun signPairs(query: String, parameters: List<Pair<String, String>>): String {
        return sign(buildSignStringFromPairs(query, parameters))
    }


    fun sign(toSign: String): String {
        // When the library is not ready, a load is started and this call still throws; callers can
        // retry after TokenStore reports the result.
        if (!isLoaded()) {
            load()
            throw IllegalArgumentException("签名库没有下载完成")
        }
        try {
            loadSignLibrary()
            return sender.cd(toSign)
        } catch (e: Throwable) {
            // Any Throwable, such as a link error, is wrapped, so callers catch only
            // IllegalArgumentException.
            throw IllegalArgumentException(e)
        }
    }
    companion object {
        private fun parseSoInfo(s: String): SoInfo? {
            try {
                val root = JSONObject(s)
                val soInfo =
                    SoInfo(root.getString("android_file"))
                // A missing key makes getString throw JSONException, which yields null.
                soInfo.md5 = root.getString("android_md5")
                return soInfo
            } catch (e: JSONException) {
                return null
            }
        }

        /**
         * Example: query "b=2&a", apiName "m", parameters "x" give "b=2", "a=" and "m=x", sorted
         * as whole strings to "a=&b=2&m=x&". An empty query adds a lone "=" entry.
         */
        fun buildSignString(query: String, apiName: String, parameters: String): String {
            val parts = query.split("&")
            val result: MutableList<String> = ArrayList(parts.size + 1)
            for (part in parts) {
                val keyVal = part.split("=", limit = 2)
                result.add(keyVal[0] + "=" + keyVal.getOrElse(1) { "" })
            }
            result.add("$apiName=$parameters")
            result.sortBy { it}
            return result.joinToString(separator = "&") + "&"
        }

        fun buildSignStringFromPairs(query: String, parameters: List<Pair<String, String>>): String {
            val parts = query.split("&")
            val result: MutableList<String> = ArrayList(parts.size + 1)
            for (part in parts) {
                val keyVal = part.split("=", limit = 2)
                result.add(keyVal[0] + "=" + keyVal.getOrElse(1) { "" })
            }
            for (pair in parameters) {
                // Pairs are appended as given and duplicates are kept, then sorted with the query
                // entries.
                result.add(pair.first + "=" + pair.second)
            }
            result.sortBy { it }
            return result.joinToString(separator = "&") + "&"
        }
    }
}
