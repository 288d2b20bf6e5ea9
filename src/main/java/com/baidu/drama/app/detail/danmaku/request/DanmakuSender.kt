/*
 * Sends a new danmaku to the server and reports the result through a BarrageCallback. sendDanmaku
 * builds a BarrageAddRequest, whose parameters and path describe the post, and gives it to
 * ApiClient wrapped in a LoginRetryCallback that also carries a LoginCallback. BarrageAddCallback
 * reads the JSON reply and calls onSuccess with a parsed Danmaku or onError with a message. A
 * lazily created shared instance is exposed through the companion.
 */
package com.baidu.drama.app.detail.danmaku.request

import com.baidu.drama.Application
import com.baidu.drama.app.api.LoginRetryCallback
import com.baidu.drama.app.detail.danmaku.callback.BarrageCallback
import com.baidu.drama.app.detail.danmaku.model.Danmaku
import com.baidu.drama.app.login.LoginCallback
import com.baidu.drama.infrastructure.utils.DisplayUtils
import com.baidu.mv.drama.R
import common.network.mvideo.ApiClient
import common.network.mvideo.ApiRequest
import common.network.mvideo.ResultListener
import org.json.JSONObject

/**
 * 弹幕发送类
 */
class DanmakuSender {

    fun sendDanmaku(content: String, vid: String, playAt: Int, roleId: String?,
                    color: Int, callback: BarrageCallback) {
        // playAt goes through integer division by 1000, so 65432 becomes 65; the resend after
        // login passes the original playAt and divides it again.
        val request = buildRequest(content, vid, (playAt / 1000).toInt(), roleId, color)
        ApiClient.getInstance().send(request,
                LoginRetryCallback(BarrageAddCallback(callback),
                        object : LoginCallback {
                            override fun onSuccess() {
                                // After a successful login the whole send runs again with the same
                                // arguments and builds a new request.
                                sendDanmaku(content, vid, playAt, roleId, color, callback)
                            }

                            override fun onCancel() {
                                // If the login is cancelled, the send ends with an error instead
                                // of being retried.
                                callback.onError(LoginRetryCallback.getHint())
                            }
                        }))
    }

    private fun buildRequest(content: String, vid: String, playAt: Int, roleId: String?, color: Int): ApiRequest {
        return BarrageAddRequest(vid, content, playAt, roleId, color)
    }

    private class BarrageAddRequest(private val vid: String, private val content: String,
                                    private val playAt: Int, private val roleId: String?, private val color: Int)
        : ApiRequest {

        override fun getParameters(): MutableList<android.util.Pair<String, String>> {
            val list = mutableListOf<android.util.Pair<String, String>>()
            list.add(android.util.Pair.create("vid", vid))
            list.add(android.util.Pair.create("content", content))
            list.add(android.util.Pair.create("playat", playAt.toString()))
            // A null roleId is sent as an empty role_id rather than left out, and the color is
            // turned into text by DisplayUtils.colorToString.
            list.add(android.util.Pair.create("role_id", roleId ?: ""))
            list.add(android.util.Pair.create("color", DisplayUtils.colorToString(color)))
            return list
        }

        override fun getPath(): String {
            return "interact/barrageadd"
        }
    }

    private class BarrageAddCallback internal constructor(private val callback: BarrageCallback) : ResultListener {
        override fun onSuccess(jsonObject: JSONObject?) {
            try {
                // A null response gives an empty errMsg and fails the errno check, so the caller
                // gets onError with an empty message.
                val errMsg = jsonObject?.optString("errmsg") ?: ""
                // Only an errno equal to the integer 0 counts as success; any other value passes
                // the server's errmsg to onError.
                if (jsonObject?.opt("errno") == 0) {
                    // If the data cannot be parsed into a Danmaku, this reports the network
                    // message through onError and returns.
                    val barrage = Danmaku.parse(jsonObject.optJSONObject("data"), 0) ?: run {
                        callback.onError(Application.getInstance().resources.getString(R.string.no_network))
                        return
                    }
                    callback.onSuccess(barrage)
                } else {
                    callback.onError(errMsg)
                }
            } catch (ignore: Exception) {
                // Any exception here, including one thrown from callback.onSuccess, is reported as
                // the no-network message.
                callback.onError(Application.getInstance().resources.getString(R.string.no_network))
            }
        }

        override fun onFailure(e: Exception?) {
            callback.onError(Application.getInstance().resources.getString(R.string.no_network))
        }

    }

    companion object {

        /**
         * Kotlin's default synchronized lazy creates one shared sender the first time it is
         * accessed.
         */
        val instance: DanmakuSender by lazy { DanmakuSender() }
    }
}
