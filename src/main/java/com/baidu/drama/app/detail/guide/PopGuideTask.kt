/*
 * Wraps one guide listener with a shown flag.
 */
package com.baidu.drama.app.detail.guide

import com.baidu.hao123.framework.utils.ThreadUtils

class PopGuideTask(val guideType: PopGuideConfigOrder,
                   val priority: Int,
                   val listener: PopGuideListener) {

    private var shown: Boolean = false

    fun isShown(): Boolean = shown

    fun show() {
        // shown turns true only inside the UI runnable, after listener.show() returns.
        ThreadUtils.runOnUiThread(Runnable {
            listener.show()
            shown = true
        })
    }

}
