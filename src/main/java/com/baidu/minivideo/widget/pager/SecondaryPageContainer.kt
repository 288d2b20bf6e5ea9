/*
 * Wraps a single PageContainer that fills this FrameLayout. Every constructor gives it
 * match-parent layout params and adds it as the only child, and callers reach the pager through
 * the public property.
 */
package com.baidu.minivideo.widget.pager

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.baidu.minivideo.widget.container.PageContainer

class SecondaryPageContainer : FrameLayout {

    /**
     * Created in the property initializer, which runs after the FrameLayout constructor, so
     * context is already set.
     */
    val pageContainer = PageContainer(context)

    constructor(context: Context) : super(context) {
        pageContainer.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        this.addView(pageContainer)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        pageContainer.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        addView(pageContainer)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        pageContainer.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        addView(pageContainer)
    }
}
