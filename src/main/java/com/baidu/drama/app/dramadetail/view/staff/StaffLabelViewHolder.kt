/*
 * Shows one staff member row with avatar, new-activity badge, name and role, and leaves follow
 * handling to a FollowUserLabelView that receives the whole item. setDramaInfo stores the page
 * provider and drama id and forwards them to that label straight away.
 */
package com.baidu.drama.app.dramadetail.view.staff

import android.view.View
import android.widget.TextView
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.dramadetail.model.StaffItem
import com.baidu.drama.app.dramadetail.view.FollowUserLabelView
import com.baidu.drama.infrastructure.adapter.BaseViewHolder
import com.baidu.drama.infrastructure.image.DraweeImageLoader
import com.baidu.mv.drama.R
import com.facebook.drawee.view.SimpleDraweeView

/**
 * 详情页主创人员 item（带关注标签）
 */
class StaffLabelViewHolder(itemView: View) : BaseViewHolder<StaffItem>(itemView) {

    private var dramaId = ""
    private var appLog: PageInfoProvider? = null

    private var avatarImage = itemView.findViewById<SimpleDraweeView>(R.id.avatar_img)
    private var newDynamicView = itemView.findViewById<TextView>(R.id.new_dynamic)
    private var staffNameView = itemView.findViewById<TextView>(R.id.staff_name)
    private var staffRoleView = itemView.findViewById<TextView>(R.id.staff_role_name)
    private var followLabel = itemView.findViewById<FollowUserLabelView>(R.id.follow)

    override fun bind(item: StaffItem?, position: Int) {
        // 头像
        val url = item?.userInfo?.avatar
        // Fade duration is set to 0 here, unlike StaffFollowViewHolder; the image is sized to 54
        // by 54 dip.
        DraweeImageLoader.with(context).load(url).setFadeDuration(0).resizeDip(54, 54).into(avatarImage)

        // Only 1 shows the badge; anything else, including a null item, hides it again on a
        // recycled row.
        if (item?.dynamicUpdate == 1) {
            newDynamicView?.visibility = View.VISIBLE
        } else {
            newDynamicView?.visibility = View.GONE
        }

        staffNameView?.text = item?.name
        // The label receives the whole item, which may be null, and manages its own follow state.
        followLabel?.setFollowAuthorInfo(item)
        staffRoleView?.text = item?.describe
    }


    fun setDramaInfo(appLog: PageInfoProvider?, dramaId: String) {
        this.appLog = appLog
        this.dramaId = dramaId
        // Forwards the values immediately, so each call replaces what the label holds.
        followLabel?.setPageInfo(this.appLog, this.dramaId)
    }

}
