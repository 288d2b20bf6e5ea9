/*
 * An image button that shows and toggles the follow state of one drama. setDramaSubscribeInfo
 * binds a SubscribeInfo, which sets visibility and the icon. A click logs a follow or unfollow
 * event, requires login and then calls SubscribeHelper.toggleSubscribe. The requesting flag blocks
 * overlapping requests. The callback refreshes the icon, posts a DetailParam on EventBus and shows
 * a toast or a notification prompt. The loc, style and query log fields are optional and are added
 * only when set.
 */
package com.baidu.drama.app.popular.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.baidu.android.util.sp.PreferenceUtils
import com.baidu.drama.app.applog.LogEventBuilder
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.detail.config.DetailParam
import com.baidu.drama.app.detail.entity.SubscribeInfo
import com.baidu.drama.app.login.LoginCallback
import com.baidu.drama.app.login.LoginFlow
import com.baidu.drama.app.login.UserEntity
import com.baidu.drama.app.popular.tabcolor.SubscribeHelper
import com.baidu.drama.app.push.callback.PushDialogChecker
import com.baidu.drama.app.push.dialog.PushDialogActivity
import com.baidu.hao123.framework.widget.ToastUtil
import com.baidu.mv.drama.R
import common.log.LogParams
import org.greenrobot.eventbus.EventBus

class TplSubscribeDramaLabelView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : ImageView(context, attrs, defStyleAttr) {

    /**
     * While this is null, clicks still toggle the follow state but no click event is sent.
     */
    private var logProvider: PageInfoProvider? = null
    private var logLoc: String? = null
    private var style: String? = null
    private var mQuery: String? = null
    /**
     * Set before the toggle request and cleared in both callbacks. While it is true, further
     * clicks are ignored, except that they are still logged.
     */
    private var requesting: Boolean = false

    /**
     * Assigning this property directly skips updateState, unlike setDramaSubscribeInfo, so the
     * icon and visibility are not refreshed.
     */
    var mDramaSubscribeInfo: SubscribeInfo? = null

    init {
        setOnClickListener {
            // Logging runs before the login check and reads the state from before the toggle. A
            // click on a followed drama therefore logs the cancel event, even if the login is then
            // abandoned.
            reportFollowAction()
            val me = UserEntity.get()
            if (!me.isLogin) {
                // Only a successful login continues to subscribeDrama. A cancel leaves the state
                // untouched.
                LoginFlow.startLogin(context, object : LoginCallback {
                    override fun onSuccess() {
                        subscribeDrama()
                    }

                    override fun onCancel() {}
                })
            } else {
                subscribeDrama()
            }
        }
    }

    fun setDramaSubscribeInfo(info: SubscribeInfo?) {
        mDramaSubscribeInfo = info
        updateState()
    }

    fun setLogProvider(logProvider: PageInfoProvider) {
        this.logProvider = logProvider
    }

    fun setLogLoc(loc: String) {
        logLoc = loc
    }

    fun setStyle(style: String) {
        this.style = style
    }

    fun setQuery(query: String) {
        mQuery = query
    }

    private fun setStateUI(subscribed: Boolean) {
        if (subscribed) {
            setBackgroundResource(R.drawable.tpl_icon_hot_followed)
        } else {
            setBackgroundResource(R.drawable.tpl_icon_hot_follow)
        }
    }

    private fun updateState() {
        // Without info the view is hidden. With info, the icon reflects isSubscribed.
        mDramaSubscribeInfo?.also {
            visibility = View.VISIBLE
            setStateUI(it.isSubscribed)
        } ?: run { visibility = View.GONE }
    }

    private fun subscribeDrama() {
        if (mDramaSubscribeInfo == null) {
            return
        }
        if (requesting) {
            return
        }
        requesting = true
        val info = mDramaSubscribeInfo
        SubscribeHelper.toggleSubscribe(info?.let {
            it
        }, object : SubscribeHelper.SubscribeCallback {
            override fun onSuccess(msg: String) {
                updateState()
                EventBus.getDefault().post(DetailParam(2, info?.id,
                        info?.isSubscribed ?: false, true))
                requesting = false
                // The notification prompt opens only when the drama is now subscribed,
                // notifications are disabled and the "push_dialog_shown" preference is false.
                // Every other case shows the helper's message as a toast.
                if (info != null && info.isSubscribed) {
                    if (!PushDialogChecker.isNotificationEnabled(context) && !PreferenceUtils.getBoolean("push_dialog_shown", false)) {
                        context.startActivity(Intent(context, PushDialogActivity::class.java))
                    } else {
                        ToastUtil.showText(msg)
                    }
                } else {
                    ToastUtil.showText(msg)
                }
            }

            override fun onFailure(code: Int, error: String) {
                requesting = false
                // For these two codes the entry's isShow is set to false and a DetailParam with a
                // final argument of false is posted, with no toast. Any other code toasts the
                // error. Both paths end by refreshing the icon.
                if (331001 == code || 331002 == code) {
                    info?.isShow = false
                    EventBus.getDefault().post(DetailParam(2, info?.id, info?.isSubscribed
                            ?: false, false))
                } else {
                    ToastUtil.showText(error)
                }
                updateState()
            }
        })
    }

    /**
     * The event name and id depend on the current isSubscribed value. Nothing is sent when either
     * the info or the log provider is null.
     */
    private fun reportFollowAction() {
        mDramaSubscribeInfo?.also { info ->
            var value = "drama_follow"
            var id = "1190"
            logProvider?.also {
                if (info.isSubscribed) {
                    value = "drama_follow_cancel"
                    id = "1192"
                }
                val params = LogParams().withDramaId(info.id)
                if (!logLoc.isNullOrEmpty()) params.withLoc(logLoc)
                if (!style.isNullOrEmpty()) params.withStyle(style)
                if (!mQuery.isNullOrEmpty()) params.withQuery(mQuery)
                LogEventBuilder.create(it)
                        .asClick()
                        .withValue(value)
                        .withExtra(params)
                        .send(id)
            }
        }
    }
}
