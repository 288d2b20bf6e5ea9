/*
 * Builds TextView footers for a paged list. Each bind shows a loading message when the item is
 * selected and a no-more-items message otherwise, then sets fixed colors, centering, 13sp text and
 * a 50dp size whose axis follows the item's type.
 */
package com.baidu.minivideo.widget.pager.secondary

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.minivideo.widget.pager.PageHolder
import com.baidu.minivideo.widget.pager.PageHolderFactory
import com.baidu.minivideo.widget.pager.ViewType

class FooterAdapter : PageHolderFactory() {
    override fun createViewHolder(parent: ViewGroup): PageHolder {
        return TextFooterHolder(TextView(parent.context))
    }

    private inner class TextFooterHolder(private val textView: TextView) : PageHolder(textView) {
        override fun bindPage(position: Int, model: ViewType) {
            // A model that is not a SelectableItem makes this cast throw ClassCastException.
            val item = model as SelectableItem
            if (item.type == -3) {
                // Type -3 puts one character per line, so the text reads top to bottom in a narrow
                // column.
                textView.text = if (item.isSelected) "加\n载\n中" else "没\n有\n更\n多\n作\n品\n啦"
            } else {
                textView.text = if (item.isSelected) "加载中" else "没有更多作品啦~"
            }
            textView.setTextColor(Color.parseColor("#B2CCCCCC")) // 70% opaque light gray
            textView.setBackgroundColor(Color.parseColor("#080808"))
            textView.gravity = Gravity.CENTER
            textView.textSize = 13f
            val px = dip2px(itemView.context, 50f)
            // Type -2 gets a full-width row 50dp tall, and every other type gets a full-height
            // column 50dp wide.
            textView.layoutParams = if (item.type == -2) RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px) else RecyclerView.LayoutParams(px, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        fun dip2px(context: Context, dpValue: Float): Int {
            val r = context.resources
            // Scales dp by screen density and rounds the result: 50dp at density 2.75 gives 137.5,
            // which rounds to 138px.
            return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, r.displayMetrics))
        }

    }

    companion object
}
