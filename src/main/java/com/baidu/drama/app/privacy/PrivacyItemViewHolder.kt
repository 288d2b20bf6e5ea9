/*
 * Shows a PrivacyItem's styled text in a row whose root view must be a TextView.
 */
package com.baidu.drama.app.privacy

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView

import com.baidu.drama.infrastructure.adapter.BaseViewHolder

class PrivacyItemViewHolder(itemView: View) : BaseViewHolder<PrivacyItem>(itemView) {

    /**
     * The cast throws ClassCastException if the row root is not a TextView.
     */
    private val textView: TextView = itemView as TextView

    init {
        // Without this movement method, ClickableSpan taps do nothing.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun bind(data: PrivacyItem?, position: Int) {
        // Null data leaves the previous text in place.
        data?.let {
            textView.text = it.content
        }
    }
}
