/*
 * Passes a listener's results through, except that a successful response with the errno checked
 * below starts a login instead of reaching the wrapped listener. Every failure and every other
 * success goes straight to the delegate. The companion reads the re-login hint once, on first use,
 * so Application.getInstance() must be ready by then.
 */
package com.baidu.drama.app.api

import android.content.Context
import com.baidu.drama.Application
import com.baidu.drama.app.login.LoginCallback
import com.baidu.drama.app.login.LoginFlow
import com.baidu.mv.drama.R
import common.network.mvideo.ResultListener
import org.json.JSONObject

/**
 * 当错误码为102001时，不回调给 delegate，而是进行登录，
 * 登录结果回调给 loginCallback
 */
open class LoginRetryCallback(delegate: ResultListener?, loginCallback: LoginCallback?) : ResultListener {
    private val delegateCallback: ResultListener? = delegate
    val loginCallback: LoginCallback? = loginCallback

    override fun onSuccess(json: JSONObject?) {
        // A null json gives null, which never equals the code, so the null is passed on to the
        // delegate.
        if (json?.optInt("errno") == 102001) {
            LoginFlow.handleSessionFail()
            // The original response is dropped: only loginCallback hears the login outcome.
            LoginFlow.startLogin(Application.getInstance() as Context, object : LoginCallback {
                override fun onSuccess() {
                    loginCallback?.onSuccess()
                }
                override fun onCancel() {
                    loginCallback?.onCancel()
                }
            })
            // Returning here stops the delegate from also getting this response.
            return
        }
        delegateCallback?.onSuccess(json)
    }

    override fun onFailure(e: Exception?) {
        delegateCallback?.onFailure(e)
    }

    companion object {
        private var reLoginHint: String

        init {
            // Read once; later calls to getHint() return this cached string.
            reLoginHint = Application.getInstance().resources.getString(R.string.re_login_hint)
        }

        fun getHint(): String {
            return reLoginHint
        }
    }
}
