package com.baidu.minivideo.player.foundation.dispatch.controller;

/**
 * Marker type with no methods; addObserver accepts any implementation.
 */
public interface PlayerObserver {
}
