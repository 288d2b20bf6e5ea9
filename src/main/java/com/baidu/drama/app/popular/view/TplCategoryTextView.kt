/*
 * Shows either a drama's recommendation text with emoji spans, or a single line of category
 * labels. The labels are separated by three spaces and limited to the view's max width.
 * setCategoryDataAndRecommend chooses the path, and setCategoryData measures each label with the
 * view's own paint.
 */
package com.baidu.drama.app.popular.view

import android.content.Context
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.baidu.drama.Application
import com.baidu.drama.app.detail.entity.DramaDetail
import com.pridatec.emoji.EmojiSpanBuilder

class TplCategoryTextView @JvmOverloads constructor(context: Context,
                                                    attrs: AttributeSet? = null,
                                                    defStyleAttr: Int = 0)
    : TextView(context, attrs, defStyleAttr) {

    fun setCategoryData(decorateTextList: List<String>?) {
        // An empty list hides the view and a non-empty one shows it. A null list leaves visibility
        // as it is and sets empty text.
        if (decorateTextList != null && decorateTextList.isEmpty()) {
            visibility = View.GONE
        } else if (decorateTextList != null) {
            visibility = View.VISIBLE
        }
        val paint: TextPaint = paint
        var total = 0f
        val gap = paint.measureText("   ")
        val stringBuilder = StringBuilder()
        if (decorateTextList != null) {
            for ((index, item) in decorateTextList.withIndex()) {
                val itemWidth: Float = paint.measureText(item)
                // The fit is greedy. A label is skipped when total plus its width is not below
                // maxWidth, but later shorter labels can still fit. For example, with maxWidth
                // 100, a gap of 10 and widths 50, 60 and 20, the first label fits (total 60), the
                // second is skipped (120) and the third fits (80).
                if (total + itemWidth < this.maxWidth) {
                    stringBuilder.append(item)
                    if (index < decorateTextList.size - 1) {
                        stringBuilder.append("   ")
                    }
                    total += (itemWidth + gap)
                }
            }
        }
        setText(stringBuilder.toString())
    }

    fun setCategoryDataAndRecommend(dramaDetail: DramaDetail?) {
        // A null detail leaves the text and visibility unchanged.
        dramaDetail?.also {
            if (!TextUtils.isEmpty(it.recommendation)) {
                val spanBuilder = EmojiSpanBuilder.getInstance()
                setText(spanBuilder.buildSpannable(Application.getInstance(),
                        it.recommendation, this))
            } else {
                setCategoryData(it.categories)
            }
        }
    }
}
