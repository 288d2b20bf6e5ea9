/*
 * Source of the integer state code and playback position that PlayerStates reads.
 */
package com.baidu.minivideo.player.foundation.dispatch.controller;

public interface PlayerStateProvider {

    int getCurrentState();

    int getCurrentPosition();
}
