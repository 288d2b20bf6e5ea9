/*
 * Shows one staff member as a list row with avatar, new-activity badge, name, role and a follow
 * control, and handles taps on that control. bind stores the item and its user info, and the click
 * handler reads them later. bindLogInfo supplies the page provider, source tag and drama id, which
 * are used only for logging, so calling it before any tap makes the log carry real values. A tap
 * follows at once for a logged-in user; otherwise it opens the login flow and follows on success.
 * The request result redraws the follow control, and a success also posts a DetailParam event.
 */
package com.baidu.drama.app.dramadetail.view.staff

import android.view.View
import android.widget.TextView
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.detail.config.DetailParam
import com.baidu.drama.app.detail.entity.UserInfo
import com.baidu.drama.app.dramadetail.log.DramaDetailLogger
import com.baidu.drama.app.dramadetail.model.StaffItem
import com.baidu.drama.app.follow.FollowRequests
import com.baidu.drama.app.follow.entity.FollowInfo
import com.baidu.drama.app.follow.ui.FollowView
import com.baidu.drama.app.login.LoginCallback
import com.baidu.drama.app.login.LoginConfig
import com.baidu.drama.app.login.LoginFlow
import com.baidu.drama.app.login.UserEntity
import com.baidu.drama.infrastructure.adapter.BaseViewHolder
import com.baidu.drama.infrastructure.image.DraweeImageLoader
import com.baidu.hao123.framework.widget.ToastUtil
import com.baidu.mv.drama.R
import com.facebook.drawee.view.SimpleDraweeView
import org.greenrobot.eventbus.EventBus

class StaffFollowViewHolder(itemView: View) : BaseViewHolder<StaffItem>(itemView) {
    /**
     * Stays empty until bindLogInfo is called; it is logged with each follow tap.
     */
    private var dramaId = ""
    private var sourceTag: String? = null
    private var appLog: PageInfoProvider? = null

    private var avatarImage = itemView.findViewById<SimpleDraweeView>(R.id.avatar_img)
    private var newDynamicView = itemView.findViewById<TextView>(R.id.new_dynamic)
    private var staffNameView = itemView.findViewById<TextView>(R.id.staff_name)
    private var staffRoleView = itemView.findViewById<TextView>(R.id.staff_role_name)
    /**
     * This is the only view given a click listener, and its null-safe uses skip wiring and
     * rebinding when the id is absent.
     */
    private var followView: FollowView? = itemView.findViewById(R.id.user_follow)

    private var currentItem: StaffItem? = null
    /**
     * The login callback reads this again when it fires, so a rebind during login changes whose
     * follow is toggled.
     */
    private var authorInfo: UserInfo? = null

    init {
        followView?.setOnClickListener { onFollowClick() }
    }

    override fun bind(item: StaffItem?, position: Int) {
        currentItem = item
        // 头像
        val url = item?.userInfo?.avatar
        DraweeImageLoader.with(context).load(url).resizeDip(54, 54).into(avatarImage)

        // Only the value 1 shows the badge; a null item or any other value hides it, which also
        // resets a recycled row.
        if (item?.dynamicUpdate == 1) {
            newDynamicView?.visibility = View.VISIBLE
        } else {
            newDynamicView?.visibility = View.GONE
        }

        staffNameView?.text = item?.name

        staffRoleView?.text = item?.describe


        authorInfo = item?.userInfo
        // With no follow info, the follow view keeps whatever it showed for the item it was last
        // bound to.
        item?.userInfo?.followInfo?.let { followView?.bindAuthor(it) }
    }


    private fun onFollowClick() {
        followView?.let {
            authorInfo?.let {
                val userEntity = UserEntity.get()
                // Checks login state without refreshing login info, then either follows
                // immediately or defers to the login callback.
                if (userEntity.isLoginWithOutRefreshLoginInfo) {
                    followAuthor(authorInfo)
                } else {
                    // Tags the login request before starting it; cancelling the login leaves
                    // follow state untouched.
                    LoginConfig.loginTag = "bf_skr"
                    LoginFlow.startLogin(followView?.context, object : LoginCallback {
                        override fun onSuccess() {
                            followAuthor(authorInfo)
                        }

                        override fun onCancel() {
                            // do nothing
                        }
                    })
                }
            }
        }
    }


    private fun followAuthor(author: UserInfo?) {
        author?.let {
            val info = FollowInfo()
            info.authorInfo = it
            // Logging happens before the request, so a tap is logged even when the request fails.
            DramaDetailLogger.logFollowState(appLog, sourceTag, dramaId, currentItem)
            FollowRequests.toggleFollow(info, object :
                FollowRequests.FollowCallback {
                override fun onSuccess() {
                    // A missing uk becomes an empty string in the posted event.
                    val uk = it.uk ?: ""
                    followView?.bindAuthor(it.followInfo)
                    // The event carries the constant 1, the uk and the fans flag, read through
                    // info.authorInfo, which is the same user object; null follow info yields
                    // false.
                    EventBus.getDefault().post(DetailParam(1, uk, info.authorInfo?.followInfo?.isFans ?: false))
                }

                override fun onFailure(code: Int, error: String) {
                    // The control is also redrawn from the user's follow info on failure, before
                    // the error toast is shown.
                    followView?.bindAuthor(it.followInfo)
                    ToastUtil.showText(error)
                }
            })
        }
    }

    /**
     * Stores logging context only; it neither rebinds nor changes anything on screen.
     */
    fun bindLogInfo(appLog: PageInfoProvider?, sourceTag: String?, dramaId: String) {
        this.appLog = appLog
        this.sourceTag = sourceTag
        this.dramaId = dramaId
    }
}
