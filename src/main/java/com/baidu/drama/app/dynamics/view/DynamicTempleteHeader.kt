/*
 * Shows the author row of a dynamic: avatar, nickname and publish time. The three views are looked
 * up once, right after inflation. bind fills them from a UserInfo and an already formatted time
 * string. It also keeps the UserInfo in authorInfo for callers.
 */
package com.baidu.drama.app.dynamics.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.baidu.drama.app.detail.entity.UserInfo
import com.baidu.drama.infrastructure.image.DraweeImageLoader
import com.baidu.mv.drama.R
import com.facebook.drawee.view.SimpleDraweeView

/**
 * 动态的作者信息
 */
class DynamicTempleteHeader : RelativeLayout {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle) {
        initialize()
    }

    var headerIcon: SimpleDraweeView? = null
    var nickName: TextView? = null
    var publishTime: TextView? = null

    var authorInfo: UserInfo? = null

    private fun initialize() {
        LayoutInflater.from(context).inflate(R.layout.view_dynamic_header, this)
        headerIcon = findViewById(R.id.head_icon)
        nickName = findViewById(R.id.user_name)
        publishTime = findViewById(R.id.publish_time)
    }

    /**
     * A null user or time string clears the avatar, name or time, so a reused view does not
     * show stale values.
     */
    fun bind(userInfo: UserInfo?, timeString: String?) {
        authorInfo = userInfo
        userInfo?.let {
            DraweeImageLoader.with(context).load(it.avatar)
                    .resizeDip(32, 32).into(headerIcon)
            nickName?.text = it.name
        } ?: run {
            // Casting to String? picks the String overload of setImageURI, because a bare null
            // would be ambiguous with the Uri overload.
            headerIcon?.setImageURI(null as String?)
            nickName?.text = null
        }

        timeString?.let {
            publishTime?.text = it
        } ?: run {
            publishTime?.text = null
        }
    }
}
