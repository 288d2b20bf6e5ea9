/*
 * Contract between the player and a controller. It combines lifecycle notifications (view,
 * surface, start and stop, recycle and reset, prepared, completion, loop), configuration setters,
 * and transport commands such as start, pause, resume and stop. AbstractPlayerController
 * implements every method as a no-op default.
 */
package com.baidu.minivideo.player.foundation.dispatch.controller;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface PlayerController {

    void onViewAttached();

    void onViewDetached();

    void onSurfaceCreated();

    void onSurfaceDestroyed();

    void onPlayStarted();

    void onPlayStopped();

    void onRecycle();

    void onReset();

    /**
     * Passes the new player together with a rebuild flag, the positions before and after, and a
     * retry count.
     */
    void onMediaPlayerUpdated(IMediaPlayer mediaPlayer, boolean bRebuild,
                              int positionBefore, int positionAfter,
                              int retry);

    void release();

    void destroy();

    void setStateProvider(PlayerStateProvider provider);

    void addObserver(PlayerObserver observer);

    void setSpeed(float speed);

    void setMediaPlayer(IMediaPlayer mediaPlayer);

    void setVideoPath(String videoPath);

    void setDefinition(String definition);

    void setSourceId(String sourceId);

    void setDisplayMode(int mode);

    void setVideoSize(int width, int height, boolean requestLayout);

    void setVolume(float ratio);

    void start();

    void pause();

    void resume();

    void stop();

    void onPrepared();

    void onCompletion();

    void onLoop();

    String getClassName();
}
