package com.baidu.minivideo.player.foundation.dispatch.listener;

import com.baidu.minivideo.player.foundation.dispatch.controller.AbstractPlayerController;
import com.baidu.minivideo.player.foundation.thread.MainThreadHandler;

/**
 * Base of player controllers that hand their UI work to the main thread: player callbacks arrive
 * on the player's job thread, and mainHandler is ready from construction to post to the main one.
 */
public abstract class MainThreadController extends AbstractPlayerController {

    protected MainThreadController() {
        mainHandler = new MainThreadHandler();
    }
}
