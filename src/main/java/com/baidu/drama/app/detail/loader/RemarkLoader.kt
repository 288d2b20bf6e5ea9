/*
 * Fetches a user's remark for a drama from the "user/remark" endpoint and hands the result to a
 * RemarkCallback. requestRemark lets only one request run at a time through the mLoading flag.
 * Both listener paths clear that flag with setLoading(false). The JSON is mapped onto a
 * DetailPageItem.PlayInfo: its position, duration and source fields carry is_show,
 * is_user_remarked and the parsed Remark.
 */
package com.baidu.drama.app.detail.loader

import android.util.Pair
import com.baidu.drama.Application
import com.baidu.drama.app.api.LoginRetryCallback
import com.baidu.drama.app.detail.entity.DetailPageItem
import com.baidu.drama.app.detail.entity.Remark
import com.baidu.mv.drama.R
import common.network.mvideo.ApiClient
import common.network.mvideo.ApiRequest
import common.network.mvideo.ResultListener
import org.json.JSONObject

class RemarkLoader {
    /**
     * Set before sending and cleared in both listener callbacks; while true, requestRemark returns
     * at once and calls neither callback method.
     */
    private var mLoading = false

    fun setLoading(loading: Boolean) {
        mLoading = loading
    }

    interface RemarkCallback {
        fun onSuccess(remark: DetailPageItem.PlayInfo?)
        fun onFail(msg: String)
    }

    private class RemarkRequest(dramaId: String) : ApiRequest {

        private val dramaId = dramaId

        override fun getPath(): String {
            return "user/remark"
        }

        override fun getParameters(): MutableList<Pair<String, String>> {
            val list = ArrayList<Pair<String, String>>()
            list.add(Pair.create("drama_id", dramaId))
            return list
        }
    }

    private fun createRemarkRequest(dramaId: String): ApiRequest {
        return RemarkRequest(dramaId)
    }

    /**
     * A null dramaId skips the whole apply block, so no request is sent and neither callback
     * method runs.
     */
    fun requestRemark(dramaId: String?, callback: RemarkCallback) {
        dramaId?.apply {
            // Only one remark request at a time
            if (mLoading) {
                return
            }
            mLoading = true
            val request = createRemarkRequest(dramaId)
            ApiClient.getInstance().send(request, LoginRetryCallback(object : ResultListener {
                override fun onSuccess(data: JSONObject) {
                    try {
                        val msg = data.optString("errmsg") ?: ""
                        // Any other errno value, including a missing one, sends errmsg to onFail.
                        if (data.opt("errno") == 0) {
                            val json = data.optJSONObject("data")
                            val remark: DetailPageItem.PlayInfo = DetailPageItem.PlayInfo()
                            // A missing data object or missing keys default both flags to 1.
                            remark.position = json?.optInt("is_show", 1) ?: 1
                            remark.duration = json?.optInt("is_user_remarked", 1) ?: 1
                            remark.source = Remark.parse(json?.optJSONObject("user_remark_info"))
                            callback.onSuccess(remark)
                        } else {
                            callback.onFail(msg)
                        }
                    } catch (e: Exception) {
                        // Any exception in the try, including one thrown by callback.onSuccess, is
                        // reported as the no_network string.
                        val context = Application.get()
                        callback.onFail(context.resources.getString(R.string.no_network))
                    }
                    // Runs after either branch and after the catch, so the next requestRemark can
                    // go out.
                    setLoading(false)
                }

                override fun onFailure(exception: Exception) {
                    // A null exception message becomes the text "null" through toString.
                    callback.onFail(exception.message.toString())
                    setLoading(false)
                }
            }, null))
        }
    }
}
