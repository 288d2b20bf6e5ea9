/*
 * Base PlayerController in which every method does nothing by default, so a subclass overrides
 * only the callbacks it needs. The four cleanup entry points release, onRecycle, reset and onReset
 * all route into the protected clear hook, while destroy does not. Teardown shared by recycling
 * and resetting therefore belongs in clear. The handler and listener fields are shared with
 * subclasses.
 */
package com.baidu.minivideo.player.foundation.dispatch.controller;

import com.baidu.minivideo.player.foundation.thread.BackgroundHandler;
import com.baidu.minivideo.player.foundation.thread.MainThreadHandler;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public abstract class AbstractPlayerController implements PlayerController{

    /**
     * This class never assigns these four fields, so they stay null until other code sets them.
     */
    protected MainThreadHandler mainHandler;
    protected BackgroundHandler workHandler;
    protected VisibilityListener visibilityListener;
    protected ReadyListener readyListener;

    @Override
    public void onViewAttached() {
    }

    @Override
    public void onViewDetached() {
    }

    @Override
    public void onSurfaceDestroyed() {
    }

    @Override
    public void onSurfaceCreated() {
    }

    @Override
    public void onPlayStarted() {
    }

    @Override
    public void onPlayStopped() {
    }

    @Override
    public void onMediaPlayerUpdated(IMediaPlayer mediaPlayer,
                                     boolean bRebuild,
                                     int positionBefore,
                                     int positionAfter,
                                     int retry) {
    }

    /**
     * The provider is discarded here, so a subclass that needs player state must override this and
     * keep it.
     */
    @Override
    public void setStateProvider(PlayerStateProvider provider) {

    }

    @Override
    public String getClassName() {
        // Uses the runtime class, so a subclass instance reports the subclass's fully qualified
        // name.
        return this.getClass().getName();
    }

    @Override
    public void addObserver(PlayerObserver observer) {
    }

    @Override
    public void setVolume(float ratio) {
    }

    @Override
    public void release() {
        clear();
    }

    @Override
    public void destroy() {

    }

    protected void clear() {
    }

    @Override
    public void setDefinition(String definition) {

    }

    @Override
    public void setSourceId(String sourceId) {

    }

    @Override
    public void setVideoSize(int width, int height, boolean requestLayout) {
    }

    @Override
    public void onRecycle() {
        clear();
    }

    /**
     * Not declared in PlayerController, so callers that hold only the interface type cannot reach
     * it.
     */
    public void reset() {
        clear();
    }

    @Override
    public void onReset() {
        clear();
    }

    @Override
    public void setDisplayMode(int mode) {
    }

    @Override
    public void setMediaPlayer(IMediaPlayer mediaPlayer) {
    }

    @Override
    public void setVideoPath(String videoPath) {
    }

    @Override
    public void start() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void setSpeed(float speed) {
    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onLoop() {
    }
}
