/*
 * Single callback signalling readiness; AbstractPlayerController keeps one in a protected field.
 */
package com.baidu.minivideo.player.foundation.dispatch.controller;

public interface ReadyListener {

    void onReady();
}
