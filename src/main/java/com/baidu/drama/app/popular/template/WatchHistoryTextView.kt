/*
 * Single-line, end-ellipsized shadowed text that shows either a plain episode count or a prefixed
 * watch-history label with an icon and a background. setWatchInfo clears the gradient and
 * drawables and reapplies padding on every call, so a recycled view switching between the two
 * modes keeps no leftover styling.
 */
package com.baidu.drama.app.popular.template

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import com.baidu.mv.drama.R
import common.ui.widget.ShadeColorTextView
import common.utils.DisplayUtils

class WatchHistoryTextView @JvmOverloads constructor(context: Context,
                                                     attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ShadeColorTextView(context, attrs, defStyleAttr) {
    /**
     * Pixel values converted from dp once in init. The right padding is 20dp and the other sides
     * are 4dp each.
     */
    private var paddingLeft: Int = 0
    private var paddingRight: Int = 0
    private var paddingTop: Int = 0
    private var paddingBottom: Int = 0

    init {
        paddingLeft = DisplayUtils.dip2px(context, 4f)
        paddingRight = DisplayUtils.dip2px(context, 20f)
        paddingTop = DisplayUtils.dip2px(context, 4f)
        paddingBottom = DisplayUtils.dip2px(context, 4f)
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        setShadowLayer(2.0f, 2.0f, 2.0f, Color.parseColor("#4d000000"))
    }

    fun setWatchInfo(info: String?, showWatchPrefix: Boolean) {
        // Null or empty info hides the view, but the text and styling below are still applied.
        this.visibility = if (TextUtils.isEmpty(info)) View.GONE else View.VISIBLE
        clearGradient()
        setCompoundDrawables(null, null, null, null)
        if (showWatchPrefix) {
            // prefixed text with the watch-history icon
            val pretixTemplate = context.resources.getString(R.string.watch_info_Prdfix)
            text = String.format(pretixTemplate, info)
            val textColor = resources?.getColor(R.color.color_expansion_icon) ?: 0
            setTextColor(textColor)
            var icon = resources?.getDrawable(R.drawable.feed_watch_history_icon)
            // Shifts the icon down 2px and narrows it by 2px, so a 40×40 icon gets bounds from
            // (0,2) to (38,40).
            icon?.setBounds(0, 2, icon.intrinsicWidth - 2, icon.intrinsicHeight)
            setCompoundDrawables(icon, null, null, null)
            compoundDrawablePadding = 5
            setBackgroundResource(R.drawable.episode_num_bg)
        } else {
            val textColor = resources?.getColor(com.baidu.mv.drama.R.color.white) ?: 0
            setTextColor(textColor)
            setCompoundDrawables(null, null, null, null)
            text = info
            setBackgroundResource(0)
        }
        // Padding is applied last because setting a background resource can replace the view's
        // padding with the drawable's own.
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)

    }
}
