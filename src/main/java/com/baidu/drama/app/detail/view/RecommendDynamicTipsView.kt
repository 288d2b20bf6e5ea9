/*
 * Shows a one-line tip with an avatar and text for the first staff member in a StaffList who has a
 * pending dynamic update, and hides itself when there is none. bind picks the tip. A click
 * anywhere on the view zeroes that member's update counter and launches its scheme. onResume
 * rebinds the stored list, so the clicked member drops out and the next qualifying one, if any, is
 * shown. Exposure and click events go through the optional provider set with setLogProver.
 */
package com.baidu.drama.app.detail.view

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.baidu.drama.app.applog.LogEventBuilder
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.dramadetail.model.StaffItem
import com.baidu.drama.app.dramadetail.model.StaffList
import com.baidu.drama.app.scheme.launcher.SchemeLauncher
import com.baidu.drama.infrastructure.image.DraweeImageLoader
import com.baidu.drama.infrastructure.utils.DisplayUtils
import com.baidu.mv.drama.R
import com.facebook.drawee.view.SimpleDraweeView
import common.log.LogParams

class RecommendDynamicTipsView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int = 0)
        : LinearLayout(context, attributeSet, defStyleAttr) {
    private var avatarView: SimpleDraweeView? = null
    private var contentView: TextView? = null
    /**
     * Last list passed to bind; onResume rebinds from it and openTip asks it to update its total
     * count.
     */
    private var staffEntity: StaffList? = null
    /**
     * Member currently shown, or null when the view is hidden; clicks and log events read it.
     */
    private var tipsItem: StaffItem? = null
    private var logProvider: PageInfoProvider? = null

    init {
        LayoutInflater.from(this.context).inflate(R.layout.view_drama_recommend_dynamic_view, this)
        avatarView = findViewById(R.id.user_avatar)
        contentView = findViewById(R.id.dynamic_content)

        // The click reads tipsItem at click time, so after a rebind it acts on the new pick, and
        // while nothing qualifies it does nothing.
        setOnClickListener {
            openTip(this.context, tipsItem)
        }
    }

    fun logExposure() {
        logExposureEvent()
    }

    fun bind(staffEntity: StaffList) {
        this.staffEntity = staffEntity
        // Cleared first so a rebind never keeps the previous pick when no member qualifies any
        // more.
        this.tipsItem = null
        // A list that reports no total count hides the tip before any member is scanned.
        if (this.staffEntity != null && !this.staffEntity!!.hasTotalCount()) {
            visibility = View.GONE
            return
        }
        // the tip shows the first staff member that has a pending dynamic update with text
        this.staffEntity?.staffs?.forEach {
            // The tipsItem == null test keeps the first match only: for counters 0, 3, 2 (all with
            // text) the member with 3 is shown.
            if (tipsItem == null && it.dynamicUpdate > 0 && it.dynamicUpdateText != null) {
                tipsItem = it
            }
        }
        if (tipsItem == null) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        contentView?.text = tipsItem?.dynamicUpdateText
        // Avatar is loaded at 20dp square.
        DraweeImageLoader.with(context).load(tipsItem?.userInfo?.avatar).resize(DisplayUtils.dip2px(context, 20f), DisplayUtils.dip2px(context, 20f)).into(avatarView)
    }

    private fun openTip(context: Context, staffItem: StaffItem?) {
        staffItem?.let {
            val extras = Bundle()
            if (it.dynamicUpdate == 0) {
                extras.putString("channel", "")
            }
            // After zeroing, this member fails the dynamicUpdate > 0 test, so the next bind, such
            // as the one from onResume, skips it.
            it.dynamicUpdate = 0
            staffEntity?.updateTotalCount()
            logClickEvent()
            SchemeLauncher.launchSchemeWithExtras(context, it.userInfo?.cmd, extras)
        }
    }

    fun onResume() {
        staffEntity?.let {
            bind(it)
        }
    }

    fun setLogProver(provider: PageInfoProvider?) {
        this.logProvider = provider
    }

    private fun logClickEvent() {
        logProvider?.let {
            // Click and exposure share the same value and event key and differ only in asClick or
            // asDisplay; tipsItem's id is attached as uid.
            LogEventBuilder.create(it).asClick().withValue("dynamic_new").withExtra(LogParams.create().withUid(tipsItem?.id)).send("1207")
        }
    }

    private fun logExposureEvent() {
        logProvider?.let {
            LogEventBuilder.create(it).asDisplay().withValue("dynamic_new").withExtra(LogParams.create().withUid(tipsItem?.id)).send("1207")
        }
    }
}
