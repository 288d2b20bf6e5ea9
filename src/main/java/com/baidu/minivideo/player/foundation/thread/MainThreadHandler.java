/*
 * Delivers tasks and media-player callbacks on the Android main thread. Each entry point runs the
 * target at once when it is already on the main thread; otherwise it posts the target to a Handler
 * bound to the main looper. A call from the main thread therefore completes synchronously. A call
 * from another thread returns first, and its callback runs later in queue order. The notify
 * methods capture their arguments as finals, so a posted Runnable sees the values from the moment
 * of the call.
 */
package com.baidu.minivideo.player.foundation.thread;

import android.os.Handler;
import android.os.Looper;

import com.baidu.minivideo.player.util.PlayerUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MainThreadHandler {
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * An inline run finishes before this returns, so removeCallbacks can cancel only a posted run
     * that has not yet started.
     */
    public void postOrRun(Runnable r) {
        if (!PlayerUtils.isMainThread()) {
            mHandler.post(r);
        } else {
            r.run();
        }
    }

    /**
     * Always posts, even from the main thread, so r never runs before this returns.
     */
    public void postDelayed(Runnable r, long delayMillis) {
        mHandler.postDelayed(r, delayMillis);
    }

    public void removeCallbacks(Runnable r) {
        mHandler.removeCallbacks(r);
    }

    public void notifyPrepared(final IMediaPlayer.OnPreparedListener listener,
                               final IMediaPlayer mediaPlayer) {
        // A null listener is dropped here, so nothing is queued for it.
        if (listener == null) {
            return;
        }
        if (!PlayerUtils.isMainThread()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onPrepared(mediaPlayer);
                    }
                }
            });
        } else {
            listener.onPrepared(mediaPlayer);
        }
    }

    public void notifyVideoSizeChanged(final IMediaPlayer.OnVideoSizeChangedListener listener,
                                       final IMediaPlayer mediaPlayer,
                                       final int width, final int height,
                                       final int widthDen, final int heightDen) {
        // Same early return as notifyPrepared, so a null listener never posts.
        if (listener == null) {
            return;
        }
        if (!PlayerUtils.isMainThread()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onVideoSizeChanged(mediaPlayer, width, height, widthDen, heightDen);
                    }
                }
            });
        } else {
            listener.onVideoSizeChanged(mediaPlayer, width, height, widthDen, heightDen);
        }
    }

    public void notifyCompletion(final IMediaPlayer.OnCompletionListener listener,
                                 final IMediaPlayer.OnLoopingListener loopingListener,
                                 final IMediaPlayer player, final boolean isLooping) {
        // Returns early only when both listeners are null; when either one is set,
        // dispatchCompletion chooses between them later.
        if (listener == null && loopingListener == null) {
            return;
        }

        if (!PlayerUtils.isMainThread()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchCompletion(listener, loopingListener, player, isLooping);
                }
            });
        } else {
            dispatchCompletion(listener, loopingListener, player, isLooping);
        }
    }

    private void dispatchCompletion(final IMediaPlayer.OnCompletionListener listener,
                                    final IMediaPlayer.OnLoopingListener loopingListener,
                                    final IMediaPlayer player, final boolean isLooping) {
        // Looping takes priority: with isLooping true, onCompletion is never called, even when
        // loopingListener is null. In that case, for example, nothing is delivered at all.
        if (isLooping) {
            if (loopingListener != null) {
                loopingListener.onLoop();
            }
            return;
        }
        if (listener != null) {
            listener.onCompletion(player);
        }
    }

    /**
     * Unlike the other notify methods there is no early null return here. A Runnable is posted
     * even for a null listener, and the null check happens only when it runs.
     */
    public void notifyOverMaxPlayerCount(final IMediaPlayer.OnOverMaxPlayerCountListener listener) {
        if (!PlayerUtils.isMainThread()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onOverMaxPlayerCount();
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onOverMaxPlayerCount();
            }
        }
    }

    public void notifyInfo(final IMediaPlayer.OnInfoListener listener,
                           final IMediaPlayer player, final int param, final int value) {
        // A null listener returns before posting, matching notifyPrepared.
        if (listener == null) {
            return;
        }
        if (!PlayerUtils.isMainThread()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onInfo(player, param, value);
                    }
                }
            });
        } else {
            listener.onInfo(player, param, value);
        }
    }

    public void notifyError(final IMediaPlayer.OnErrorListener listener,
                            final IMediaPlayer player, final int param, final int value,
                            final ErrorResultCallback callback) {
        // Always dispatches, even with a null listener, because the callback must still learn the
        // outcome.
        if (!PlayerUtils.isMainThread()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchError(listener, player, param, value, callback);
                }
            });
        } else {
            dispatchError(listener, player, param, value, callback);
        }
    }

    /**
     * The callback receives the listener's return value, or false when no listener is set; for
     * example, a listener returning true yields onErrorHandled(true). When the call was posted,
     * the callback runs later on the main thread rather than inside notifyError.
     */
    private void dispatchError(IMediaPlayer.OnErrorListener listener,
                               IMediaPlayer player, int param, int value,
                               ErrorResultCallback callback) {
        if (listener != null) {
            boolean error = listener.onError(player, param, value);
            if (callback != null) {
                callback.onErrorHandled(error);
            }
        } else {
            if (callback != null) {
                callback.onErrorHandled(false);
            }
        }
    }

    /**
     * The flag is the error listener's result, and it is false when there was no listener.
     */
    public interface ErrorResultCallback {
        void onErrorHandled(boolean error);
    }
}
