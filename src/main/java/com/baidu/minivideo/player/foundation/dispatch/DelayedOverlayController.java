/*
 * Shows and hides an overlay through a ShowHideListener in response to player events, with every
 * listener call made inside a Runnable handed to a MainThreadHandler. Show requests go through
 * scheduleShow, which may wait 300 ms and then drop the show if the playback position moved in the
 * meantime. Every hide path cancels a pending show first. The enabled flag, set by
 * onControlsToggled, gates showing, and firstFrameRendered decides whether attaching a view shows
 * or hides the overlay.
 */
package com.baidu.minivideo.player.foundation.dispatch;

import com.baidu.minivideo.player.foundation.dispatch.controller.AbstractPlayerController;
import com.baidu.minivideo.player.foundation.dispatch.controller.PlayerStateProvider;
import com.baidu.minivideo.player.foundation.dispatch.controller.PlayerStates;
import com.baidu.minivideo.player.foundation.dispatch.controller.ReadyListener;
import com.baidu.minivideo.player.foundation.dispatch.controller.VisibilityListener;
import com.baidu.minivideo.player.foundation.dispatch.visibility.ControlVisibilityListener;
import com.baidu.minivideo.player.foundation.thread.MainThreadHandler;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 延迟浮层控制器，负责浮层的延迟显示与隐藏。
 */
public class DelayedOverlayController extends AbstractPlayerController implements ControlVisibilityListener {

    /**
     * Position sampled when a show was scheduled; showRunnable compares it with the current
     * position to tell whether playback advanced during the delay.
     */
    private volatile int lastPosition;
    private PlayerStateProvider player;
    private ShowHideListener listener;
    /**
     * True when the pending show was posted with the 300 ms delay, which makes showRunnable cancel
     * it if the position changed.
     */
    private volatile boolean delayShow;
    private volatile boolean firstFrameRendered;
    /**
     * Holds the last onControlsToggled value; while false no show is posted, and a show that is
     * already queued turns into a hide when it runs.
     */
    private volatile boolean enabled = true;

    /**
     * 构造延迟浮层控制器。
     *
     * @param listener           显隐监听
     * @param readyListener      就绪监听
     * @param visibilityListener 可见性监听
     */
    public DelayedOverlayController(ShowHideListener listener, ReadyListener readyListener,
                                    VisibilityListener visibilityListener) {
        this.listener = listener;
        this.readyListener = readyListener;
        this.visibilityListener = visibilityListener;
        mainHandler = new MainThreadHandler();
    }

    @Override
    public void setVideoSize(int type, int width, boolean extra) {
        // Type 904 sets firstFrameRendered before hiding, so later onViewAttached calls hide
        // instead of show; buffering start shows and buffering end hides.
        switch (type) {
            case 904:
                firstFrameRendered = true;
                scheduleHide();
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                scheduleShow();
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                scheduleHide();
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewAttached() {
        // Shows only while enabled and before type 904 has arrived; otherwise hides.
        if (enabled && !firstFrameRendered) {
            scheduleShow();
        } else {
            scheduleHide();
        }
    }

    @Override
    public void pause() {
        scheduleHide();
    }

    @Override
    public void setStateProvider(PlayerStateProvider player) {
        this.player = player;
    }

    @Override
    protected void clear() {
        // Resetting firstFrameRendered lets the next onViewAttached show the overlay again.
        firstFrameRendered = false;
        scheduleHide();
    }

    private void scheduleShow() {
        // Cancel any pending show requests
        mainHandler.removeCallbacks(showRunnable);

        // Returning after the removal means a disabled controller still drops any earlier queued
        // show.
        if (!enabled) {
            return;
        }

        // The show is delayed whenever the player is completed, preparing, idle or paused, or sits
        // at position 0; for example a player at position 0 posts with 300 ms, while one playing
        // at 5000 ms posts with no delay.
        boolean isCurrent = PlayerStates.isCompleted(player)
                || PlayerStates.isPreparing(player)
                || PlayerStates.isIdle(player)
                || PlayerStates.isPaused(player)
                || PlayerStates.getSafePosition(player) == 0;

        lastPosition = PlayerStates.getSafePosition(player);
        delayShow = isCurrent;
        mainHandler.postDelayed(showRunnable, delayShow ? 300 : 0);
    }

    /**
     * 执行隐藏逻辑。
     */
    public void scheduleHide() {
        // Removing showRunnable first keeps a queued show from bringing the overlay back after
        // this hide.
        mainHandler.removeCallbacks(showRunnable);
        mainHandler.postOrRun(hideRunnable);
    }

    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            if (!enabled) {
                scheduleHide();
                return;
            }

            // Skip showing if playback moved on during the delay
            int currentPosition = PlayerStates.getSafePosition(player);
            // Example: lastPosition 0 and currentPosition 250 after the 300 ms wait count as
            // progress, so the delayed show is dropped and the overlay hidden.
            boolean hasProgress = currentPosition != lastPosition;
            if (delayShow && hasProgress) {
                delayShow = false;
                scheduleHide();
                return;
            }

            listener.show();
            if (readyListener != null) {
                readyListener.onReady();
            }
        }
    };

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            mainHandler.removeCallbacks(showRunnable);
            if (listener != null) {
                listener.hide();
            }
            if (visibilityListener != null) {
                visibilityListener.onHide();
            }
        }
    };

    @Override
    public void onControlsToggled(boolean isShown, boolean animation) {
        enabled = isShown;
    }

    @Override
    public void onMediaPlayerUpdated(IMediaPlayer player, boolean isPlaying, int what, int extra,
                                     int completed) {
        // Acts only while enabled: not playing hides, while playing cancels any queued hide,
        // clears delayShow so showRunnable skips the progress check, and shows at once.
        if (!isPlaying && enabled) {
            mainHandler.removeCallbacks(showRunnable);
            mainHandler.postOrRun(hideRunnable);
        } else if (isPlaying && enabled){
            mainHandler.removeCallbacks(hideRunnable);
            delayShow = false;
            mainHandler.postOrRun(showRunnable);
        }
    }

    @Override
    public void release() {
        // no-op
    }
}
