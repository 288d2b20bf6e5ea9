/*
 * Runs tasks on the looper from the PlayerManager singleton, which is read once when this object
 * is built.
 */
package com.baidu.minivideo.player.foundation.thread;

import android.os.Handler;
import android.os.Looper;

import com.baidu.minivideo.player.foundation.PlayerManager;

public class BackgroundHandler {
    private Handler handler = new Handler(PlayerManager.getInstance().getLooper());

    public void postOrRun(Runnable r) {
        // A caller already on that looper runs r synchronously before returning, while any other
        // thread queues it.
        if (Looper.myLooper() != handler.getLooper()) {
            handler.post(r);
        } else {
            r.run();
        }
    }

    public void postDelayed(Runnable r, long delayMillis) {
        handler.postDelayed(r, delayMillis);
    }

    public void removeCallbacks(Runnable r) {
        handler.removeCallbacks(r);
    }
}
