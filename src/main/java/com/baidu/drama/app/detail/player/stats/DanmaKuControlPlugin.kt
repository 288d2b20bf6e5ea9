/*
 * Keeps a danmaku controller in step with the player. Buffering, attach, speed, surface,
 * completion and release events become pause, resume, seek or stop calls on the controller, each
 * run through mainHandler.postOrRun. While playing, an inner Handler loop reads the player
 * position every 100 ms and pushes it to the controller. The isRunning flag makes repeated start
 * or stop calls on that loop do nothing. A state provider must be set with setStateProvider before
 * surface creation, since onSurfaceCreated dereferences it with !!.
 */
package com.baidu.drama.app.detail.player.stats

import android.os.Handler
import android.os.Message
import com.baidu.drama.app.detail.danmaku.DanmakuController
import com.baidu.minivideo.player.foundation.dispatch.controller.PlayerStateProvider
import com.baidu.minivideo.player.foundation.dispatch.controller.PlayerStates
import com.baidu.minivideo.player.foundation.dispatch.listener.MainThreadController
import tv.danmaku.ijk.media.player.IMediaPlayer

class DanmaKuControlPlugin(
    private var danmakuControl: DanmakuController?
) : MainThreadController() {

    private var player: PlayerStateProvider? = null
    /**
     * Lazy, so the Handler is only built on first use. A no-arg Handler binds to the looper of the
     * thread that first calls start or stop: the main one, to which every player call is handed.
     */
    private val progressUpdaterLazy = lazy { VideoProgressUpdater() }

    override fun setStateProvider(state: PlayerStateProvider?) {
        player = state
    }

    override fun setVideoSize(what: Int, extra: Int, shouldResume: Boolean) {
        // Only the buffering info codes are handled. Buffering start pauses; buffering end resumes
        // only when shouldResume is true, and any other code is ignored.
        when (what) {
            IMediaPlayer.MEDIA_INFO_BUFFERING_START -> pause()
            IMediaPlayer.MEDIA_INFO_BUFFERING_END -> if (shouldResume) {
                resume()
            }
        }
    }

    override fun onViewAttached() {
        resume()
    }

    override fun pause() = mainHandler.postOrRun {
        getProgressUpdater().stop()
        danmakuControl?.pauseDanmaku()
    }

    override fun resume() = mainHandler.postOrRun {
        getProgressUpdater().start()
        danmakuControl?.resumeDanmaku()
    }

    override fun setSpeed(speed: Float) = mainHandler.postOrRun {
        danmakuControl?.setSpeed(speed)
    }

    /**
     * Realigns the danmaku with the player position when a surface is created. If no provider has
     * been set, player!! throws.
     */
    override fun onSurfaceCreated() = mainHandler.postOrRun {
        danmakuControl?.seekTo(PlayerStates.getSafePosition(player!!).toLong())
    }

    override fun release() = mainHandler.postOrRun {
        getProgressUpdater().stop()
        danmakuControl?.release()
    }

    override fun reset() = mainHandler.postOrRun {
        getProgressUpdater().stop()
    }

    /**
     * Destroy and clear only stop the position loop. Unlike release, they leave the danmaku
     * controller itself untouched.
     */
    override fun destroy() {
        reset()
    }

    override fun clear() {
        reset()
    }

    private fun seekDanmaku(position: Int) {
        danmakuControl?.setPosition(position)
    }

    override fun onCompletion() = mainHandler.postOrRun {
        getProgressUpdater().stop()
        danmakuControl?.stopDanmaku()
    }

    /**
     * Any media player update stops both the loop and the danmaku. A later resume restarts them.
     */
    override fun onMediaPlayerUpdated(mp: IMediaPlayer, flag: Boolean, what: Int, extra: Int, code: Int) = mainHandler.postOrRun {
        getProgressUpdater().stop()
        danmakuControl?.stopDanmaku()
    }

    private fun updateDanmaku() {
        // Without a provider a tick does nothing, but handleMessage still schedules the next one.
        val provider = player ?: return
        seekDanmaku(PlayerStates.getSafePosition(provider))
    }

    private fun getProgressUpdater(): VideoProgressUpdater {
        return progressUpdaterLazy.value
    }

    // Pushes the playback position to the danmaku view every 100 ms until playback completes
    inner class VideoProgressUpdater : Handler() {

        private var isRunning: Boolean = false

        fun start() {
            // The guard keeps repeated resume calls from starting a second message chain, which
            // would double the tick rate.
            if (!isRunning) {
                isRunning = true
                sendEmptyMessage(0)
            }
        }

        fun stop() {
            if (isRunning) {
                // Dropping the pending tick ends the chain, because each tick only schedules the
                // next one from handleMessage.
                removeMessages(0)
                isRunning = false
            }
        }

        override fun handleMessage(msg: Message) {
            updateDanmaku()
            val provider = player
            // A missing provider keeps polling. Completion ends the chain and clears isRunning, so
            // a later start can run it again.
            if (provider == null || !PlayerStates.isCompleted(provider)) {
                sendEmptyMessageDelayed(0, 100L)
            } else {
                isRunning = false
            }
        }
    }

    companion object
}
