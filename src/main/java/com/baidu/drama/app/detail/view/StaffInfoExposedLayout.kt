/*
 * Shows up to three staff avatars for the bound drama as a tappable strip and opens a staff list
 * dialog when it is tapped. bindEntity decides visibility and avatars from the entity's
 * staffIcons. setStaffInfo supplies the full StaffList that the dialog and the new-dynamic marker
 * depend on, so a tap opens no dialog until it has been called. The marker follows hasTotalCount
 * and is checked again by StaffDismissListener when the dialog closes. Panel visibility, show and
 * hide are reported through staffInfoExposedLayoutCallback.
 */
package com.baidu.drama.app.detail.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.baidu.drama.app.applog.LogEventBuilder
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.detail.entity.EpisodeDetail
import com.baidu.drama.app.detail.page.PageCallback
import com.baidu.drama.app.dramadetail.model.StaffList
import com.baidu.drama.app.dramadetail.view.StaffListDialog
import com.baidu.drama.infrastructure.image.DraweeImageLoader
import com.baidu.drama.infrastructure.utils.DisplayUtils
import com.baidu.mv.drama.R
import com.facebook.drawee.view.SimpleDraweeView
import common.log.LogParams

class StaffInfoExposedLayout : FrameLayout {

    private var detailEntity: EpisodeDetail? = null

    var staffInfoExposedLayoutCallback: PanelStateCallback? = null

    private var rightArrowView: View? = null
    private var newDynamicHitView: View? = null
    private var avatarViews: Array<SimpleDraweeView>? = null

    /**
     * 剧演出信息
     */
    private var staffInfo: StaffList? = null
    private var applogReporter: PageInfoProvider? = null
    var clickExposeProxy: PageCallback? = null

    constructor(context: Context): this(context, null)

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)

    /**
     * The non-null assertions require the inflated layout to contain all three avatar views, or
     * construction throws.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_staff_info_exposed_layout, this, true)
        rightArrowView = findViewById(R.id.right_arrow_view)
        newDynamicHitView = findViewById(R.id.new_dynamic_hit_view)

        val firstAvatarView: SimpleDraweeView = findViewById(R.id.first_avatar_view)!!
        val secondAvatarView: SimpleDraweeView = findViewById(R.id.second_avatar_view)!!
        val thirdAvatarView: SimpleDraweeView = findViewById(R.id.third_avatar_view)!!
        avatarViews = arrayOf(firstAvatarView, secondAvatarView, thirdAvatarView)

        // Turning off clipping lets child views draw outside this layout's bounds.
        clipChildren = false
        clipToPadding = false

        setOnClickListener {
            showStaffListDialog()
        }
    }

    fun bindEntity(applogReporter: PageInfoProvider?, entity: EpisodeDetail?) {
        this.applogReporter = applogReporter
        this.detailEntity = entity

        // Icons with an empty or null avatar are dropped first, so 4 icons with 1 blank give a
        // size of 3.
        var staffList = entity?.dramaInfo?.staffIcons
        staffList = staffList?.filter {  !TextUtils.isEmpty(it.avatar) }?.toMutableList()

        val size = staffList?.size ?: 0
        // With no usable avatars the strip is hidden and the callback gets false.
        if (size == 0) {
            visibility = View.GONE
            staffInfoExposedLayoutCallback?.onPanelToggle(false)
            return
        }

        visibility = View.VISIBLE
        // Avatar slot i is shown only when i < size, so a size of 2 hides the third view. A size
        // above 3 still fills just the three views.
        avatarViews?.forEachIndexed { index, avatar ->
            if (index < size) {
                avatar.visibility = View.VISIBLE
                loadAvatar(avatar, staffList?.get(index)?.avatar)
            } else {
                avatar.visibility = View.GONE
            }
        }

        // With one avatar the arrow is shown and the marker sits 7dp from the left; otherwise the
        // arrow is hidden and the margin is 31dp.
        rightArrowView?.visibility = if (size == 1) View.VISIBLE else View.GONE
        (newDynamicHitView?.layoutParams as? LayoutParams)?.let {
            it.leftMargin = DisplayUtils.dip2px(context, if (size == 1) 7f else 31f)
        }

        staffInfoExposedLayoutCallback?.onPanelToggle(true)
    }

    fun setStaffInfo(staffInfo: StaffList) {
        this.staffInfo = staffInfo
        updateNewDynamicHitVisibility(staffInfo.hasTotalCount())
    }

    /**
     * Changes isFans in place on every staff entry whose uk matches, so the dialog sees the new
     * follow state the next time it is opened.
     */
    fun updateFollowState(uk: String, isFollowed: Boolean) {
        staffInfo?.staffs?.forEach { staff ->
            if (staff.userInfo?.uk == uk) {
                staff.userInfo?.followInfo?.isFans = isFollowed
            }
        }
    }

    private fun updateNewDynamicHitVisibility(visible: Boolean) {
        newDynamicHitView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun loadAvatar(imageView: SimpleDraweeView, avatarUrl: String?) {
        DraweeImageLoader
                .with(imageView.context)
                .load(avatarUrl)
                .resizeDip(32, 32)
                .setFailureRes(R.drawable.default_avatar)
                .setPlaceholderRes(R.drawable.default_avatar)
                .into(imageView)
    }

    private fun showStaffListDialog() {
        if (DisplayUtils.isFastClick()) {
            return
        }
        // The proxy notification and the click log run on every tap that passes the debounce, even
        // when staffInfo is null and no dialog opens.
        clickExposeProxy?.onPageChanged(4)

        logActorEntranceClick()
        staffInfo?.let { entity ->
            var dialog = StaffListDialog()
            dialog.setListHeightRatio(0.7f)
            dialog.setStaffEntity(entity)

            val dramaId = detailEntity?.dramaInfo?.dramaId ?: ""
            dialog.initPageInfo(applogReporter, "detail_panel", dramaId)

            // The dismiss listener refreshes the marker and reports the panel hidden when the
            // dialog closes.
            val dismissListener = StaffDismissListener(entity, this)
            dialog.setDismissListener(dismissListener)

            dialog.setTitle(context.getString(R.string.drama_staff_list))
            // The view's context must be a FragmentActivity, otherwise this cast throws.
            dialog.show((context as FragmentActivity).supportFragmentManager, "")
            staffInfoExposedLayoutCallback?.onPanelShow()
        }
    }

    /**
     * Returns without logging if the reporter, entity, drama id or episode id is missing.
     */
    private fun logActorEntranceClick() {
        val reporter = applogReporter ?: return
        val entity = detailEntity ?: return
        val entityId = entity.dramaInfo?.dramaId ?: return
        val chapterId = entity.watchInfo?.episodeId ?: return

        val staff = staffInfo
        // Marks the click as "new" only while staffInfo reports a total count.
        val itemType = if (staff != null && staff.hasTotalCount()) "new" else "normal"

        LogEventBuilder
                .create(reporter)
                .asClick()
                .withExtra(LogParams()
                        .withDramaId(entityId)
                        .withEpisodeId(chapterId)
                        .withVid(detailEntity?.videoInfo?.vid)
                        .withItemType(itemType)
                )
                .withValue("actor_entrance")
                .send("1207")
    }

    /**
     * Reads layout.staffInfo instead of its own staffInfo field, so it acts on whatever list the
     * layout holds when the dialog is dismissed.
     */
    class StaffDismissListener(var staffInfo: StaffList, var layout: StaffInfoExposedLayout) : StaffListDialog.DismissListener {
        override fun onDismiss() {
            layout.staffInfo?.updateTotalCount()
            layout.updateNewDynamicHitVisibility(layout.staffInfo?.hasTotalCount() ?: false)
            layout.staffInfoExposedLayoutCallback?.onPanelHide()
        }
    }
}
