/*
 * Shows an image button for following one staff member's user, visible only when that user's
 * follow info says the viewer is not yet a fan. setFollowAuthorInfo supplies the user and redraws
 * the state, and setPageInfo supplies the context for exposure and click logs. A tap logs a click,
 * makes sure the viewer is logged in, then sends a follow request through FollowRequests. On
 * success it hides itself and posts a DetailParam on the default EventBus, which StaffListDialog
 * listens for.
 */
package com.baidu.drama.app.dramadetail.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.dramadetail.log.DramaDetailLogger
import com.baidu.drama.app.dramadetail.model.StaffItem
import com.baidu.drama.app.detail.config.DetailParam
import com.baidu.drama.app.detail.entity.UserInfo
import com.baidu.drama.app.follow.FollowRequests
import com.baidu.drama.app.follow.entity.FollowInfo
import com.baidu.drama.app.login.LoginCallback
import com.baidu.drama.app.login.LoginConfig
import com.baidu.drama.app.login.LoginFlow
import com.baidu.drama.app.login.UserEntity
import com.baidu.hao123.framework.widget.ToastUtil
import com.baidu.mv.drama.R
import org.greenrobot.eventbus.EventBus

/**
 * 演员关注按钮
 */
class FollowUserLabelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ImageView(context, attrs, defStyleAttr) {

    private var following: Boolean = false

    private var authorInfo: UserInfo? = null
    private var staffInfo: StaffItem? = null
    private var pageInfo: PageInfoProvider? = null
    private var dramaId = ""

    init {
        // The click is logged before the login check, so a tap that ends in a cancelled login is
        // still counted; a cancel does nothing else.
        setOnClickListener {
            trackClick()
            val loginInfo = UserEntity.get()
            if (!loginInfo.isLogin) {
                LoginFlow.startLogin(this@FollowUserLabelView.context, object : LoginCallback {
                    override fun onSuccess() {
                        followOrLogin()
                    }

                    override fun onCancel() {}
                })
            } else {
                followOrLogin()
            }
        }
    }

    /**
     * The user drives the request and the visibility, while the staff item is only passed to the
     * log calls; a null item leaves the button hidden.
     */
    fun setFollowAuthorInfo(staffInfo: StaffItem?) {
        this.staffInfo = staffInfo
        this.authorInfo = staffInfo?.userInfo
        refreshState()
    }

    fun setPageInfo(pageInfo: PageInfoProvider?, dramaId: String) {
        this.dramaId = dramaId;
        this.pageInfo = pageInfo;
    }

    /**
     * Each time the button is shown here an exposure is logged.
     */
    private fun setStateUI(isFans: Boolean) {
        if (isFans) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            setBackgroundResource(R.drawable.btn_staff_follow)
            trackExposure()
        }
    }

    /**
     * Hides first, so a null user or follow info keeps the button hidden.
     */
    private fun refreshState() {
        visibility = View.GONE
        authorInfo?.followInfo?.let {
            setStateUI(it.isFans)
        }
    }

    /**
     * Does nothing until a user is set. If the check that skips refreshing login info fails, it
     * sets a login tag and starts another login, whose success sends the request.
     */
    fun followOrLogin() {
        if (authorInfo == null) {
            return;
        }
        val loginInfo = UserEntity.get()
        if (loginInfo.isLoginWithOutRefreshLoginInfo) {
            followAuthor(authorInfo)
        } else {
            LoginConfig.loginTag = "bf_skr"
            LoginFlow.startLogin(context, object : LoginCallback {
                override fun onSuccess() {
                    followAuthor(authorInfo);
                }

                override fun onCancel() {}
            })
        }
    }

    /**
     * On failure the message is toasted and the button stays visible; on success the event carries
     * the user's uk and current isFans, or false without follow info.
     */
    private fun followAuthor(authorInfo: UserInfo?) {
        val followInfo = FollowInfo()
        this.following = true;
        followInfo.authorInfo = authorInfo
        FollowRequests.toggleFollow(followInfo, object : FollowRequests.FollowCallback {
            override fun onSuccess() {
                visibility = View.GONE;
                EventBus.getDefault().post(DetailParam(1, followInfo.authorInfo?.uk, followInfo.authorInfo?.followInfo?.isFans ?: false))
            }

            override fun onFailure(code: Int, errorMsg: String) {
                ToastUtil.showText(errorMsg)
            }
        })
    }

    /**
     * Both log helpers skip logging without a page provider; true marks an exposure, false a
     * click.
     */
    private fun trackExposure() {
        pageInfo?.let {
            DramaDetailLogger.logFollow(it, "episode_actor", dramaId, true, staffInfo)
        }
    }

    private fun trackClick() {
        pageInfo?.let {
            DramaDetailLogger.logFollow(it, "episode_actor", dramaId, false, staffInfo)
        }
    }
}
