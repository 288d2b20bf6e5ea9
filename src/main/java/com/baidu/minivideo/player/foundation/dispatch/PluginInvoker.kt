/*
 * Adapts a function into a ControllerBinder: bindController passes the controller to that function
 * and discards whatever value it returns.
 */
package com.baidu.minivideo.player.foundation.dispatch

import com.baidu.minivideo.player.foundation.dispatch.controller.ControllerBinder
import com.baidu.minivideo.player.foundation.dispatch.controller.PlayerController

internal class PluginInvoker(private val invoker: (PlayerController) -> Any) : ControllerBinder {
    override fun bindController(controller: PlayerController) {
        invoker.invoke(controller)
    }
}
