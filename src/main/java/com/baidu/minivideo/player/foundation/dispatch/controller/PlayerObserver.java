package com.baidu.minivideo.player.foundation.dispatch.controller;

/**
 * The player view as a controller sees it through addObserver: it can put the view's state back
 * to idle.
 */
public interface PlayerObserver {
    void resetCurrentState();
}
