/*
 * Switches a loading view between VISIBLE and GONE, showing it when a player update reports not
 * playing and hiding it on prepare, type 904, resume, recycle or cancel. Visibility changes go
 * through MainThreadHandler.postOrRun. The show runnable re-reads enabled and pendingShow at the
 * moment it runs, so a cancel or a controls hide that lands first keeps the view from appearing.
 */
package com.baidu.minivideo.player.foundation.dispatch;

import android.view.View;

import com.baidu.minivideo.player.foundation.dispatch.controller.AbstractPlayerController;
import com.baidu.minivideo.player.foundation.dispatch.controller.ReadyListener;
import com.baidu.minivideo.player.foundation.dispatch.controller.VisibilityListener;
import com.baidu.minivideo.player.foundation.dispatch.visibility.ControlVisibilityListener;
import com.baidu.minivideo.player.foundation.thread.MainThreadHandler;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 加载浮层控制器：播放中断时显示，准备完成后隐藏。
 */
public class LoadingOverlay extends AbstractPlayerController implements ControlVisibilityListener {

    protected boolean enabled = true;
    /**
     * Set from the last player update; true means a show is still wanted, and onControlsToggled
     * requests it again when controls come back.
     */
    protected boolean pendingShow;
    private View loadingView;

    /**
     * 构造加载浮层控制器。
     *
     * @param view            加载浮层
     * @param readyListener   就绪监听
     * @param visibilityListener 可见性监听
     */
    public LoadingOverlay(View view, ReadyListener readyListener,
                          VisibilityListener visibilityListener) {
        this.loadingView = view;
        this.readyListener = readyListener;
        this.visibilityListener = visibilityListener;
        mainHandler = new MainThreadHandler();
    }

    @Override
    public void onMediaPlayerUpdated(IMediaPlayer player, boolean isPlaying, int what, int extra,
                                     int completed) {
        // pendingShow is written before showLoading so that the runnable checks the current value.
        pendingShow = !isPlaying;
        if (!isPlaying) {
            showLoading();
        }
    }

    @Override
    public void onPrepared() {
        hideLoading();
    }

    @Override
    public void setVideoSize(int type, int width, boolean extra) {
        if (type == 904) {
            hideLoading();
        }
    }

    protected void showLoading() {
        mainHandler.postOrRun(new Runnable() {
            @Override
            public void run() {
                // All three checks happen when the runnable runs, so state changed after posting
                // still decides the outcome.
                if (loadingView != null && enabled && pendingShow) {
                    loadingView.setVisibility(View.VISIBLE);
                    if (readyListener != null) {
                        readyListener.onReady();
                    }
                }
            }
        });
    }

    /**
     * 隐藏加载浮层。
     */
    public void hideLoading() {
        mainHandler.postOrRun(new Runnable() {
            @Override
            public void run() {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                if (visibilityListener != null) {
                    visibilityListener.onHide();
                }
            }
        });
    }

    /**
     * 取消加载浮层展示。
     */
    public void cancelLoading() {
        hideLoading();
        // Clearing pendingShow also makes any show runnable that has not run yet do nothing.
        pendingShow = false;
    }

    @Override
    public void onControlsToggled(boolean isShown, boolean animation) {
        // Showing controls while a show is pending posts it again; hiding them only blocks later
        // shows and leaves a visible view as it is.
        enabled = isShown;
        if (pendingShow) {
            showLoading();
        }
    }

    @Override
    public void onRecycle() {
        pendingShow = false;
        hideLoading();
    }

    @Override
    public void resume() {
        hideLoading();
    }
}
