/*
 * Tracks at most one pending pop guide and decides whether a new request may replace it. Priority
 * is the enum ordinal, so a lower ordinal ranks higher.
 */
package com.baidu.drama.app.detail.guide

class PopGuideManager {

    private var currentGuide: PopGuideTask? = null
    private var dismissed: Boolean = false

    fun tryShow(guideType: PopGuideConfigOrder, show: Boolean, listener: PopGuideListener): Boolean {
        if (dismissed) {
            return false
        }
        val order = guideType.ordinal
        // With no current guide this is Int.MAX_VALUE, so any request is accepted.
        val allowCurrent = currentGuide?.priority ?: Int.MAX_VALUE
        // a current guide of higher priority or one already shown can only be replaced when forced and not shown
        if (allowCurrent <= order || currentGuide?.isShown() == true) {
            // Example: the current guide has priority 1 and the request has ordinal 3. It is
            // accepted only when show is true. A request with ordinal 0 replaces an unshown guide
            // whatever show is.
            if (!show) {
                return false
            }
            if (currentGuide?.isShown() == true) {
                return false
            }
        }
        // Replacing does not display anything. showIfCurrent must be called with the same type to
        // show it.
        currentGuide = PopGuideTask(guideType, order, listener)
        return true
    }

    private fun isCurrent(order: PopGuideConfigOrder): Boolean {
        return currentGuide?.guideType == order
    }

    fun showIfCurrent(guideType: PopGuideConfigOrder) {
        if (isCurrent(guideType)) {
            if (currentGuide?.isShown() != true) {
                currentGuide?.show()
            }
        }
    }

    fun clearCurrent() {
        this.currentGuide = null
    }

}
