/*
 * Polls the player position every 100 ms on a Handler and passes it to a ValueCallback2. The
 * TickHandler reposts its own message until the player is completed or in error. Lifecycle calls
 * start it on view attach and stop it on pause, reset, completion, release, destroy and clear.
 * Each start and stop is skipped until setEnabled(true) is called, because enabled starts false.
 */
package com.baidu.minivideo.player.foundation.dispatch;

import android.os.Handler;
import android.os.Message;

import com.baidu.minivideo.player.foundation.dispatch.controller.AbstractPlayerController;
import com.baidu.minivideo.player.foundation.dispatch.controller.PlayerStateProvider;
import com.baidu.minivideo.player.foundation.dispatch.controller.PlayerStates;
import com.baidu.minivideo.player.foundation.dispatch.visibility.ControlVisibilityListener;

/**
 * 轻量进度驱动器，每 100 毫秒回调一次当前播放位置。
 */
public class ProgressTicker extends AbstractPlayerController implements ControlVisibilityListener {

    /**
     * 进度回调接口。
     *
     * @param <T> 回调类型
     */
    public interface ValueCallback2<T> {
        /**
         * 回调当前进度。
         *
         * @param position 播放位置
         */
        void call(T position);
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * creates the ProgressTicker.
     */
    protected final class TickHandler extends Handler {

        /**
         * Prevents a second message chain: start sends only when idle, and stop removes message 0
         * only when running.
         */
        private boolean isRunning = false;

        public void start() {
            if (!isRunning) {
                isRunning = true;
                sendEmptyMessage(0);
            }
        }

        public void stop() {
            if (isRunning) {
                removeMessages(0);
                isRunning = false;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Completed or error ends the chain and clears isRunning so that a later start works;
            // otherwise the position is sent and the next tick posted 100 ms later.
            if (isPlayerActive(player)) {
                isRunning = false;
                return;
            }
            notifyPosition(getCurrentPosition());
            sendEmptyMessageDelayed(0, 100);
        }
    }

    private PlayerStateProvider player;
    private ValueCallback2<Integer> callback;
    private boolean enabled = false;
    private TickHandler ticker = new TickHandler();

    /**
     * 设置是否启用进度轮询。
     *
     * @param enable true 启用，false 禁用
     */
    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * 设置进度回调。
     *
     * @param callback 回调实现
     */
    public void setValueCallback(ValueCallback2<Integer> callback) {
        this.callback = callback;
    }

    @Override
    public void onCompletion() {
        if (!isDisabled()) {
            ticker.stop();
        }
    }

    private boolean isDisabled() {
        return !enabled || ticker == null;
    }

    @Override
    public void release() {
        if (!isDisabled()) {
            ticker.stop();
        }
    }

    @Override
    public void onViewAttached() {
        if (!isDisabled()) {
            ticker.start();
        }
    }

    @Override
    public void pause() {
        if (!isDisabled()) {
            ticker.stop();
        }
    }

    @Override
    public void reset() {
        if (!isDisabled()) {
            ticker.stop();
        }
    }

    @Override
    public void destroy() {
        reset();
    }

    @Override
    protected void clear() {
        reset();
    }

    @Override
    public void setStateProvider(PlayerStateProvider player) {
        this.player = player;
    }

    /**
     * Returns true only for completed or error; a null provider gives false, so ticks keep going.
     */
    private boolean isPlayerActive(PlayerStateProvider player) {
        if (player == null) {
            return false;
        }
        return PlayerStates.isCompleted(player) || PlayerStates.isError(player);
    }

    private void notifyPosition(int position) {
        // Ticks still run without a callback or provider; they just deliver nothing.
        if (callback != null && player != null) {
            callback.call(position);
        }
    }

    /**
     * 获取当前播放位置。
     *
     * @return 播放位置
     */
    public int getCurrentPosition() {
        return PlayerStates.getSafePosition(player);
    }

    @Override
    public void onControlsToggled(boolean isShown, boolean animation) {
        // ticker 不响应控制器显隐
    }
}
