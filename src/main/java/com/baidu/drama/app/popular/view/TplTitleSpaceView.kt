/*
 * A LinearLayout holding one title TextView styled with FeedTplTitleTheme, whose margins depend on
 * the item's list position. bindTitle hides the view for an empty title. Otherwise it sets the
 * text, a 4dp top margin at position 0 and another top margin elsewhere, plus a 15dp bottom
 * margin.
 */
package com.baidu.drama.app.popular.view

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.baidu.drama.Application
import com.baidu.mv.drama.R
import common.utils.DisplayUtils

class TplTitleSpaceView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) :
    LinearLayout(context,
            attributeSet,
            defStyle) {

    private val topMarginNormal = DisplayUtils.dip2px(Application.getInstance(), 4f)

    /**
     * Defaults to 14dp and can be changed with setOtherPosTopMarginDp. A new value only takes
     * effect on the next bindTitle that changes the margin.
     */
    private var otherPosTopMargin = DisplayUtils.dip2px(Application.getInstance(), 14f)

    private val bottomMargin = DisplayUtils.dip2px(Application.getInstance(), 15f)

    private val titleView = TextView(context)

    init {
        // On API 23 and later the single-argument setTextAppearance is used, and older versions
        // use the variant that takes a Context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            titleView.setTextAppearance(R.style.FeedTplTitleTheme)
        } else {
            titleView.setTextAppearance(this.context, R.style.FeedTplTitleTheme)
        }
        addView(titleView)
    }

    fun setOtherPosTopMarginDp(dp: Float) {
        otherPosTopMargin = DisplayUtils.dip2px(Application.getInstance(), dp)
    }

    fun bindTitle(title: String?, position: Int) {
        if (TextUtils.isEmpty(title)) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        titleView.text = title
        val lp = titleView.layoutParams
        // After addView in a LinearLayout the child holds LinearLayout.LayoutParams, which extend
        // MarginLayoutParams, so this branch runs.
        if (lp is MarginLayoutParams) {
            val curTopMargin = lp.topMargin
            if (position == 0) {
                // If the top margin already matches, the method returns early. This skips
                // re-assigning layoutParams, so no new layout pass is requested, and the bottom
                // margin is not set again.
                if (curTopMargin == topMarginNormal) return
                lp.topMargin = topMarginNormal
            } else {
                if (curTopMargin == otherPosTopMargin) return
                lp.topMargin = otherPosTopMargin
            }
            lp.bottomMargin = bottomMargin
            titleView.layoutParams = lp
        }
    }

}
