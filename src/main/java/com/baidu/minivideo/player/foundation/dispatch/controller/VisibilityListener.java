/*
 * Single callback for a hide event; AbstractPlayerController keeps one in a protected field.
 */
package com.baidu.minivideo.player.foundation.dispatch.controller;

public interface VisibilityListener {

    void onHide();
}
