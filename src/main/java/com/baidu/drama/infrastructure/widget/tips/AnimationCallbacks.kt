/*
 * Adapts Animation.AnimationListener to optional Kotlin lambdas. Each callback forwards the
 * animation to its lambda, and does so only if that lambda has been set.
 */
package com.baidu.drama.infrastructure.widget.tips

import android.view.animation.Animation

/**
 * 动画监听器
 *
 */
class AnimationCallbacks : Animation.AnimationListener {
    private var repeatListener: ((Animation?) -> Unit)? = null
    private var endListener: ((Animation?) -> Unit)? = null
    private var startListener: ((Animation?) -> Unit)? = null

    override fun onAnimationRepeat(animation: Animation?) {
        repeatListener?.invoke(animation)
    }

    override fun onAnimationEnd(animation: Animation?) {
        endListener?.invoke(animation)
    }

    override fun onAnimationStart(animation: Animation?) {
        startListener?.invoke(animation)
    }

    /**
     * Replaces any end lambda set earlier; only the latest one runs.
     */
    fun setEndListener(func: (Animation?) -> Unit) {
        endListener = func
    }

}
