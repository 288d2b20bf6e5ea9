/*
 * Acts as a PlayerController whose playback and lifecycle calls do no work themselves but are
 * wrapped as jobs for the BackgroundHandler, which passes them to one PluginDispatcher. Calls that
 * carry arguments capture them in a lambda, and calls without arguments wrap a bound dispatcher
 * method reference in ActionRunnable. Plugin registration, lookup and removal skip the
 * BackgroundHandler and reach the dispatcher directly on the calling thread.
 */
package com.baidu.minivideo.player.foundation.dispatch

import com.baidu.minivideo.player.foundation.dispatch.controller.PlayerController
import com.baidu.minivideo.player.foundation.dispatch.controller.PlayerObserver
import com.baidu.minivideo.player.foundation.dispatch.controller.PlayerStateProvider
import com.baidu.minivideo.player.foundation.thread.BackgroundHandler
import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * Hands every call on to the plugin dispatcher through the job poster.
 */
class AsyncPlayer(private val jobPoster: BackgroundHandler): PlayerController {
    /**
     * This dispatcher is created with each AsyncPlayer and never replaced, so every forwarded call
     * and every plugin operation goes to this one instance.
     */
    private val dispatcher : PluginDispatcher = PluginDispatcher()

    override fun getClassName(): String {
        // Reports the runtime class, so a subclass returns its own name rather than AsyncPlayer.
        return this.javaClass.name
    }

    override fun setVideoPath(path: String?) {
        // The path is captured when setVideoPath is called, so the dispatcher receives that value
        // whenever the job runs.
        jobPoster.postOrRun {
            dispatcher.setVideoPath(path)
        }
    }

    override fun setDefinition(definition: String?) {
        jobPoster.postOrRun {
            dispatcher.setDefinition(definition)
        }
    }

    override fun resume() {
        // The bound reference dispatcher::resume is fixed to this dispatcher instance when the
        // runnable is built.
        jobPoster.postOrRun(ActionRunnable(dispatcher::resume))
    }

    override fun setSourceId(sourceId: String?) {
        jobPoster.postOrRun {
            dispatcher.setSourceId(sourceId)
        }
    }

    override fun onLoop() {
        jobPoster.postOrRun(ActionRunnable(dispatcher::onLoop))
    }

    override fun setMediaPlayer(player: IMediaPlayer?) {
        // A null player is dropped here and never reaches the dispatcher, and no job is posted for
        // it.
        if(player != null)
            jobPoster.postOrRun {
                dispatcher.setMediaPlayer(player)
            }
    }
    
    override fun onSurfaceDestroyed() {
        jobPoster.postOrRun(ActionRunnable(dispatcher::onSurfaceDestroyed))
    }

    override fun onPlayStarted() {
        jobPoster.postOrRun(ActionRunnable(dispatcher::onPlayStarted))
    }

    override fun onPlayStopped() {
        jobPoster.postOrRun(ActionRunnable(dispatcher::onPlayStopped))
    }

    override fun onPrepared() {
        jobPoster.postOrRun(ActionRunnable(dispatcher::onPrepared))
    }

    override fun setVideoSize(width: Int, height: Int, forceRefresh: Boolean) {
        // All three arguments are copied into the lambda at call time, so setVideoSize(720, 1280,
        // true) forwards exactly those values.
        jobPoster.postOrRun {
            dispatcher.setVideoSize(width, height, forceRefresh)
        }
    }

    override fun start() {
        jobPoster.postOrRun(ActionRunnable(dispatcher::start))
    }

    override fun onViewAttached() {
        jobPoster.postOrRun(ActionRunnable(dispatcher::onViewAttached))
    }

    override fun setSpeed(speed: Float) {
        jobPoster.postOrRun {
            dispatcher.setSpeed(speed)
        }
    }

    override fun pause() {
        jobPoster.postOrRun(ActionRunnable(dispatcher::pause))
    }

    override fun onViewDetached() {
        jobPoster.postOrRun(ActionRunnable(dispatcher::onViewDetached))
    }

    override fun onSurfaceCreated() {
        jobPoster.postOrRun(ActionRunnable(dispatcher::onSurfaceCreated))
    }

    override fun onCompletion() {
        jobPoster.postOrRun(ActionRunnable(dispatcher::onCompletion))
    }

    override fun stop() {
        jobPoster.postOrRun(ActionRunnable(dispatcher::stop))
    }

    override fun release() {
        jobPoster.postOrRun(ActionRunnable(dispatcher::release))
    }

    override fun onReset() {
        jobPoster.postOrRun(ActionRunnable(dispatcher::onReset))
    }

    override fun onMediaPlayerUpdated(mediaPlayer: IMediaPlayer?, type: Boolean, arg1: Int, arg2: Int, arg3: Int) {
        // Forwards all five values unchanged, and mediaPlayer may be null here, unlike in
        // setMediaPlayer, which filters null out.
        jobPoster.postOrRun {
            dispatcher.onMediaPlayerUpdated(mediaPlayer, type, arg1, arg2, arg3)
        }
    }

    override fun onRecycle() {
        jobPoster.postOrRun(ActionRunnable(dispatcher::onRecycle))
    }

    override fun destroy() {
        jobPoster.postOrRun(ActionRunnable(dispatcher::destroy))
    }

    override fun setStateProvider(stateProvider: PlayerStateProvider?) {
        jobPoster.postOrRun {
            dispatcher.setStateProvider(stateProvider)
        }
    }

    override fun addObserver(observer: PlayerObserver?) {
        jobPoster.postOrRun {
            dispatcher.addObserver(observer)
        }
    }

    override fun setVolume(volume: Float) {
        jobPoster.postOrRun {
            dispatcher.setVolume(volume)
        }
    }

    override fun setDisplayMode(mode: Int) {
        jobPoster.postOrRun {
            dispatcher.setDisplayMode(mode)
        }
    }

    /**
     * Unlike the overridden calls, registration runs directly on the caller's thread instead of
     * going through jobPoster.
     */
    fun addPlugin(plugin: PlayerController) {
        dispatcher.register(plugin)
    }

    /**
     * Lookup also bypasses jobPoster and returns whatever the dispatcher holds for pluginTag at
     * the moment of the call, or null.
     */
    fun findPlugin(pluginTag: String): PlayerController? {
        return dispatcher.getPlugin(pluginTag)
    }

    /**
     * Removal likewise happens directly on the calling thread rather than as a posted job.
     */
    fun removePlugin(plugin: PlayerController) {
        dispatcher.unregisterPlugin(plugin)
    }
}
