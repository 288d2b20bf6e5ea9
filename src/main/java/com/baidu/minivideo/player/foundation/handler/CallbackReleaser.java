/*
 * Holds one Runnable and a BackgroundHandler. release() passes the callback to postOrRun, and that
 * handler decides whether it runs now or is posted.
 */
package com.baidu.minivideo.player.foundation.handler;

import com.baidu.minivideo.player.foundation.thread.BackgroundHandler;

public class CallbackReleaser  {
    private Runnable callback;
    private BackgroundHandler handler;

    public CallbackReleaser(BackgroundHandler handler, Runnable callback) {
        this.handler = handler;
        this.callback = callback;
    }

    /**
     * Hands the callback to handler.postOrRun.
     */
    public void release() {
        handler.postOrRun(callback);
    }
}
