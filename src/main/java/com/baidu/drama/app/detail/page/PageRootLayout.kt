/*
 * Reports the start and end of each touch gesture to a listener, then lets normal dispatch go on.
 * touchDown makes sure that an up or cancel is reported only after a matching down was seen. Only
 * the plain DOWN, UP and CANCEL action values are matched, so other actions pass through
 * unreported.
 */
package com.baidu.drama.app.detail.page

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout

class PageRootLayout : ConstraintLayout {
    private var touchDown = false
    var onRootLayoutTouchListener: OnRootLayoutTouchListener? = null
    @JvmOverloads
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int = 0): super(context, attrs, defStyleAttr)

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDown = true
                onRootLayoutTouchListener?.onRootTouchDown()
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                if (touchDown) {
                    onRootLayoutTouchListener?.onRootTouchUp()
                }
                touchDown = false
            }
        }
        return super.dispatchTouchEvent(event)
    }

    interface OnRootLayoutTouchListener {
        fun onRootTouchDown()
        fun onRootTouchUp()
    }
}
