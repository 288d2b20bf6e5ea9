/*
 * Single callback through which a PlayerController is handed to the implementer.
 */
package com.baidu.minivideo.player.foundation.dispatch.controller;

public interface ControllerBinder {
    void bindController(PlayerController controller);
}
