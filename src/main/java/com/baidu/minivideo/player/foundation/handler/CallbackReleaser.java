package com.baidu.minivideo.player.foundation.handler;

import com.baidu.minivideo.player.foundation.thread.BackgroundHandler;

public class CallbackReleaser  {
    private Runnable callback;
    private BackgroundHandler handler;

    /**
     * Hands the callback to handler.postOrRun. handler must be set before this is called.
     */
    public void release() {
        handler.postOrRun(callback);
    }
}
