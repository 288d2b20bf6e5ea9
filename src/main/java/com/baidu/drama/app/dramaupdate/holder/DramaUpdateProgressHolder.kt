/*
 * Binds one UpdateDetail as a timeline row. The row shows the drama's cover, title, tags,
 * categories, description, update text, subscribe button and premiere tag, with a vertical
 * progress line beside them. setLogProvider must be called before bind, or the subscribe view and
 * the display report both receive null page info. bind also writes the adapter position back into
 * the UpdateDetail. The progress line's height and visibility come from the detail's progress
 * fraction and isExpanded flag, applied through a ConstraintSet on the root view.
 */
package com.baidu.drama.app.dramaupdate.holder

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.dramadetail.view.DramaTagTextView
import com.baidu.drama.app.dramaupdate.model.UpdateDetail
import com.baidu.drama.app.popular.feedcache.GrLocalType
import com.baidu.drama.app.popular.ubc.DisplayReporter
import com.baidu.drama.app.popular.view.SubscribleDramaView
import com.baidu.drama.app.popular.view.TplCategoryTextView
import com.baidu.drama.infrastructure.adapter.BaseViewHolder
import com.baidu.drama.infrastructure.image.DraweeImageLoader
import com.baidu.mv.drama.R
import com.facebook.drawee.view.SimpleDraweeView

class DramaUpdateProgressHolder(itemView: View) : BaseViewHolder<UpdateDetail>(itemView) {

    private val coverView: SimpleDraweeView? = itemView.findViewById(R.id.drama_cover_view)
    private val newTagView: TextView? = itemView.findViewById(R.id.new_drama_tag_view)
    private val titleView: TextView? = itemView.findViewById(R.id.drama_title_view)
    private val tagView: DramaTagTextView? = itemView.findViewById(R.id.drama_label)
    private val typeView: TplCategoryTextView? = itemView.findViewById(R.id.drama_type_view)
    private val descView: TextView? = itemView.findViewById(R.id.drama_desc_view)
    private val updateInfoView: TextView? = itemView.findViewById(R.id.update_info_view)
    private val subscribleView: SubscribleDramaView? = itemView.findViewById(R.id.subscrible_view)
    private val progressPoint: View? = itemView.findViewById(R.id.progress_point)
    private val leftLineView: View? = itemView.findViewById(R.id.left_line_progress_view)
    private var logProvider: PageInfoProvider? = null

    override fun bind(updateDetail: UpdateDetail?, position: Int) {
        // The position is stored back into the model, so the detail itself carries its place in
        // the list.
        updateDetail?.position = position
        val item = updateDetail?.dramaInfo
        DraweeImageLoader
                .with(context)
                .load(item?.posterVertical)
                .resizeDip(108, 144)
                .into(coverView)
        titleView?.text = item?.title
        tagView?.setDramaTagStart(item?.feedLabels)
        typeView?.setCategoryData(item?.categories)
        descView?.text = item?.describe
        updateInfoView?.text = updateDetail?.updateStr
        // Updated entries get green accent text and all others white text; a null detail counts as
        // not updated.
        updateInfoView?.setTextColor(
                if (updateDetail?.isUpdate == true) Color.parseColor("#43FCBA") else Color.WHITE)

        subscribleView?.setLogProvider(logProvider)
        subscribleView?.setTextColor(R.color.color_btn_gradient_start, R.color.color_btn_gradient_end)
        subscribleView?.setDramaSubscribeInfo(item?.subscribeInfo)
        newTagView?.visibility = if (updateDetail?.isPremiere == true) View.VISIBLE else View.GONE

        // A null detail or progress gives 0, and a null expanded flag counts as collapsed.
        updateProgress(updateDetail?.progress ?: 0F, updateDetail?.isExpanded ?: false)
        DisplayReporter.getReportByPage(logProvider?.page, logProvider?.subpage, true)
                .addDramaReport(updateDetail?.dramaInfo, position, null, GrLocalType.FEED_LOC)
    }

    fun setLogProvider(pageInfoProvider: PageInfoProvider?) {
        this.logProvider = pageInfoProvider
    }

    private fun updateProgress(percent: Float, visible: Boolean) {
        val set = ConstraintSet()
        // The root view must be a ConstraintLayout, or this cast throws. Cloning copies the
        // current constraints, so only the line's visibility and height are changed by this
        // method.
        set.clone(itemView as ConstraintLayout)
        // When collapsed, the line shows only at exactly full progress: 1.0 shows it, 0.5 hides
        // it. When expanded, the line always shows.
        if (!visible) {
            progressPoint?.visibility = View.INVISIBLE
            if (percent == 1f) {
                set.setVisibility(R.id.left_line_progress_view, View.VISIBLE)
            } else {
                set.setVisibility(R.id.left_line_progress_view, View.INVISIBLE)
            }
        } else {
            progressPoint?.visibility = View.VISIBLE
            set.setVisibility(R.id.left_line_progress_view, View.VISIBLE)
        }
        // The line's height is set to this fraction of the parent's height, so 0.5 asks for half
        // the height and the 0 from a missing detail asks for none.
        set.constrainPercentHeight(R.id.left_line_progress_view, percent)
        set.applyTo(itemView as ConstraintLayout)
    }
}
