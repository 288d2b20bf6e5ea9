/*
 * A progress bar that shows playback as a percentage of totalDurationMS and can be shown or hidden
 * as a StatusView.
 */
package com.baidu.drama.app.detail.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class ImmersionProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    style: Int = 0
) : ProgressBar(context, attrs, style), StatusViewController.StatusView {

    var totalDurationMS = 0

    override fun show() {
        visibility = VISIBLE
    }

    override fun hide() {
        visibility = INVISIBLE
    }

    fun update(current: Int, total: Int) {
        // The total argument is unused, so totalDurationMS must be set before updates arrive.
        progress = computePercent(current, totalDurationMS)
    }

    private fun computePercent(pos: Int, duration: Int): Int {
        // A zero duration yields 0. Otherwise, for example, 30000 of 120000 ms gives 25.
        return if (duration == 0) {
            0
        } else {
            (pos * 100.0F / duration).toInt()
        }
    }
}
