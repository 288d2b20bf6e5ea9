/*
 * Forwards View attach and detach callbacks to optional lambdas. It passes both the view and this
 * listener to each lambda, which lets the lambda unregister the listener from the view.
 */
package com.baidu.drama.infrastructure.widget.tips

import android.view.View
import android.view.View.OnAttachStateChangeListener

/**
 * 视图绑定监听器
 *
 */
class ViewAttachListener : OnAttachStateChangeListener {
    private var attachListener: ((View?, OnAttachStateChangeListener) -> Unit)? = null
    private var detachListener: ((View?, OnAttachStateChangeListener) -> Unit)? = null

    /**
     * Replaces any earlier detach lambda; without one, detach events are ignored.
     */
    fun setDetachListener(func: (View?, OnAttachStateChangeListener) -> Unit) {
        detachListener = func
    }

    fun setAttachListener(func: (View?, OnAttachStateChangeListener) -> Unit) {
        attachListener = func
    }

    override fun onViewDetachedFromWindow(view: View) {
        detachListener?.invoke(view, this)
    }

    override fun onViewAttachedToWindow(view: View) {
        attachListener?.invoke(view, this)
    }
}
