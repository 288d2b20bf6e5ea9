/*
 * Sends a like or unlike for a video to "interact/videoLike" after the base PraiseController has
 * changed the local state. sendPraise builds a VideoLikeRequest with op_type and vid and sends it
 * through ApiClient wrapped in a LoginRetryCallback. An errno of 0 calls praiseView.onSuccess,
 * while any other errno, a reply that can't be read or a failed request shows a failure toast. A
 * successful login repeats the same call, and a cancelled login shows a hint for 3000 ms.
 */
package com.baidu.drama.app.dynamics.callback

import android.content.Context
import android.util.Pair
import com.baidu.drama.app.api.LoginRetryCallback
import com.baidu.drama.app.detail.view.LottieAnimationWrapper
import com.baidu.drama.app.login.LoginCallback
import com.baidu.hao123.framework.widget.ToastUtil
import com.baidu.mv.drama.R
import common.network.mvideo.ApiClient
import common.network.mvideo.ApiRequest
import common.network.mvideo.ResultListener
import org.json.JSONObject
import java.util.LinkedList

/**
 * desc   : 视频点赞
 */

class VideoPraiseController(
        context: Context,
        detailView: LottieAnimationWrapper?,
        praiseView: DynamicResultCallback?) : PraiseController(context, detailView, praiseView) {

    override fun sendPraise(praiseFlag: Int, id: String?) {
        // The parameter list is new on every send because getParameters appends to it each time it
        // runs.
        val req = VideoLikeRequest(list = LinkedList(), praiseFlag = praiseFlag, id = id)
        val retryCallback = LoginRetryCallback(object : ResultListener {
            override fun onSuccess(jsonObject: JSONObject) {
                try {
                    // If errno is absent or not an int, getInt throws and the catch shows the
                    // failure toast.
                    val errno = jsonObject.getInt("errno")
                    if (errno == 0) {
                        praiseView?.onSuccess()
                    } else {
                        ToastUtil.showResource(R.string.land_video_praise_fail)
                    }
                } catch (exception: Exception) {
                    ToastUtil.showResource(R.string.land_video_praise_fail)
                }
            }

            override fun onFailure(exception: Exception) {
                ToastUtil.showResource(R.string.land_video_praise_fail)
            }
        }, object : LoginCallback {
            override fun onSuccess() {
                // The same flag and id are sent again, and the local toggle made by updatePraise
                // is not repeated.
                sendPraise(praiseFlag, id)
            }

            override fun onCancel() {
                ToastUtil.showResourceWithDuration(R.string.re_login_hint, 3000)
            }
        })
        ApiClient.getInstance().send(req, retryCallback)
    }

    /**
     * 点赞
     */
    class VideoLikeRequest(private val list: MutableList<Pair<String, String?>>,
                           private val praiseFlag: Int,
                           private val id: String?) : ApiRequest {
        override fun getParameters(): MutableList<Pair<String, String?>> {
            // The flag is 1 for a like and 2 for an unlike, so unliking sends ("op_type", "2").
            val opTypePair = Pair.create("op_type", praiseFlag.toString())
            list.add(opTypePair)
            // The video id goes out as "vid", and the explicit types let it be null.
            val idPair = Pair.create<String, String?>("vid", id)
            list.add(idPair)
            return list
        }

        override fun getPath(): String = "interact/videoLike"
    }
}
