/*
 * Adapts a no-argument function into a Runnable that calls it when run.
 */
package com.baidu.minivideo.player.foundation.dispatch

internal class ActionRunnable(private val action: () -> Unit) : Runnable {
    override fun run() {
        action.invoke()
    }
}
