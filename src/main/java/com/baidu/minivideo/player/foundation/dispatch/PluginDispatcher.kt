/*
 * Fans out each PlayerController call made on the dispatcher to the plugins held in one map keyed
 * by class name. Each controller method either packs its arguments into a small ControllerBinder
 * class or wraps a stateless function object. It then passes that binder with the map to
 * PlayerUtils.forEachValue. Plugins join through register and leave through unregister or
 * unregisterPlugin, and a call reaches only the plugins in the map at that moment, so a plugin
 * registered later never sees earlier calls. Observers and state providers given to the dispatcher
 * itself are not stored anywhere.
 */
package com.baidu.minivideo.player.foundation.dispatch

import android.text.TextUtils
import com.baidu.minivideo.player.foundation.dispatch.controller.ControllerBinder
import com.baidu.minivideo.player.foundation.dispatch.controller.PlayerController
import com.baidu.minivideo.player.foundation.dispatch.controller.PlayerObserver
import com.baidu.minivideo.player.foundation.dispatch.controller.PlayerStateProvider
import com.baidu.minivideo.player.util.PlayerUtils
import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * 将每个调用分发给所有已注册的插件
 */
class PluginDispatcher : PlayerController {
    /**
     * Keyed by each plugin's getClassName(), so at most one plugin per name receives calls. HashMap gives no
     * iteration order, so no plugin may rely on being called before another. With no plugins
     * registered, every dispatch below does nothing.
     */
    private val plugins: HashMap<String, PlayerController> = HashMap()

    override fun addObserver(observer: PlayerObserver?) {
        /**
         * 未实现
         */
    }

    override fun setStateProvider(stateProvider: PlayerStateProvider?) {
        /**
         * 未实现
         */
    }

    /**
     * Uses the runtime class, so a subclass reports its own fully qualified name; this is also the
     * key it would get if it were registered as a plugin of another dispatcher.
     */
    override fun getClassName(): String {
        return javaClass.name
    }

    /**
     * One VideoPathAction is built per call and shared by every plugin, so all plugins receive the
     * same path, including null.
     */
    override fun setVideoPath(path: String?) {
        PlayerUtils.forEachValue(plugins, VideoPathAction(path))
    }

    override fun setDefinition(path: String?) {
        // DefinitionAction passes the path through unchanged as the definition argument.
        PlayerUtils.forEachValue(plugins, DefinitionAction(path))
    }

    /**
     * ResumeAction is a stateless singleton; wrapping it in ControllerBinder lets the same
     * forEachValue path handle argument-free calls, with no new state per call.
     */
    override fun resume() {
        PlayerUtils.forEachValue(plugins, ControllerBinder(ResumeAction))
    }

    override fun setSourceId(sourceId: String?) {
        // SourceIdAction forwards the source id to setSourceId on each plugin.
        PlayerUtils.forEachValue(plugins, SourceIdAction(sourceId))
    }

    override fun onLoop() {
        PlayerUtils.forEachValue(plugins, ControllerBinder(LoopAction))
    }

    /**
     * The same IMediaPlayer reference, or null, is handed to every plugin; no plugin gets its own
     * copy from this class.
     */
    override fun setMediaPlayer(player: IMediaPlayer?) {
        PlayerUtils.forEachValue(plugins, SetPlayerAction(player))
    }

    override fun onSurfaceDestroyed() {
        PlayerUtils.forEachValue(plugins, ControllerBinder(SurfaceDestroyedAction))
    }

    override fun onPlayStarted() {
        PlayerUtils.forEachValue(plugins, ControllerBinder(PlayStartedAction))
    }

    override fun onPlayStopped() {
        PlayerUtils.forEachValue(plugins, ControllerBinder(PlayStoppedAction))
    }

    override fun onPrepared() {
        PlayerUtils.forEachValue(plugins, ControllerBinder(PreparedAction))
    }

    override fun setVideoSize(videoWidth: Int, videoHeight: Int, error: Boolean) {
        // VideoSizeAction forwards width, height and error, in that order, to setVideoSize on each
        // plugin.
        PlayerUtils.forEachValue(plugins, VideoSizeAction(videoWidth, videoHeight, error))
    }

    override fun start() {
        PlayerUtils.forEachValue(plugins, ControllerBinder(StartAction))
    }

    override fun onViewAttached() {
        PlayerUtils.forEachValue(plugins, ControllerBinder(ViewAttachedAction))
    }

    override fun pause() {
        PlayerUtils.forEachValue(plugins, ControllerBinder(PauseAction))
    }

    override fun setSpeed(speed: Float) {
        PlayerUtils.forEachValue(plugins, SpeedAction(speed))
    }

    override fun onViewDetached() {
        PlayerUtils.forEachValue(plugins, ControllerBinder(ViewDetachedAction))
    }

    override fun onSurfaceCreated() {
        PlayerUtils.forEachValue(plugins, ControllerBinder(SurfaceCreatedAction))
    }

    override fun onCompletion() {
        PlayerUtils.forEachValue(plugins, ControllerBinder(CompletionAction))
    }

    override fun stop() {
        PlayerUtils.forEachValue(plugins, ControllerBinder(StopAction))
    }

    override fun release() {
        PlayerUtils.forEachValue(plugins, ControllerBinder(ReleaseAction))
    }

    override fun onReset() {
        PlayerUtils.forEachValue(plugins, ControllerBinder(ResetAction))
    }

    /**
     * All five values are captured once in a PlayerEventAction, so every plugin sees the same
     * player, error flag, action, speed and count for this update.
     */
    override fun onMediaPlayerUpdated(player: IMediaPlayer?, error: Boolean, action: Int, speed: Int, count: Int) {
        PlayerUtils.forEachValue(plugins, PlayerEventAction(player, error, action, speed, count))
    }

    override fun onRecycle() {
        PlayerUtils.forEachValue(plugins, ControllerBinder(RecycleAction))
    }

    override fun destroy() {
        PlayerUtils.forEachValue(plugins, ControllerBinder(DestroyAction))
    }

    override fun setVolume(volume: Float) {
        PlayerUtils.forEachValue(plugins, VolumeAction(volume))
    }

    override fun setDisplayMode(mode: Int) {
        // DisplayModeAction forwards the mode to setDisplayMode on each plugin.
        PlayerUtils.forEachValue(plugins, DisplayModeAction(mode))
    }

    /**
     * A null plugin is silently ignored rather than stored.
     */
    fun register(plugin: PlayerController?) {
        if (plugin == null) {
            return
        }
        // A plugin whose class name is already present replaces the earlier one, and the replaced
        // plugin is not given setStateProvider(null) the way unregister does. For example,
        // registering two instances of the same class leaves only the second in the map.
        plugins[plugin.getClassName()] = plugin
    }

    /**
     * Returns the plugin stored under the given class name, or null when the tag is empty or
     * nothing is registered under it.
     */
    fun getPlugin(pluginTag: String): PlayerController? {
        // The empty check short-circuits before any lookup, so an empty tag returns null even if
        // something were stored under the empty key. A present key causes a second lookup on the
        // else branch, which returns the same value.
        return if (TextUtils.isEmpty(pluginTag) || plugins[pluginTag] == null) {
            null
        } else plugins[pluginTag]
    }

    /**
     * Removal is by class name, not by identity, so passing any instance of a registered class
     * removes whichever instance is stored under that name.
     */
    fun unregisterPlugin(plugin: PlayerController?) {
        if (plugin == null) {
            return
        }
        val clsName = plugin.getClassName()
        // The name goes through unregister, so the removed plugin also has its state provider
        // cleared.
        clsName?.let { unregister(it) }
    }

    fun unregister(tag: String) {
        // An unknown tag returns without doing anything, so unregistering twice is harmless.
        val removed = plugins.remove(tag) ?: return
        // Clears the provider on the plugin actually removed, which may be a different instance
        // from the one passed to unregisterPlugin.
        removed.setStateProvider(null)
    }

    /**
     * Captures the path when the call is made, so later calls to setVideoPath cannot change what
     * this dispatch delivers.
     */
    private class VideoPathAction(path: String?) : ControllerBinder {

        private val path: String?

        override fun bindController(controller: PlayerController) {
            controller.setVideoPath(this.path)
        }

        init {
            this.path = path
        }
    }

    private class DefinitionAction(path: String?) : ControllerBinder {

        private val definition: String?

        override fun bindController(controller: PlayerController) {
            controller.setDefinition(this.definition)
        }

        init {
            definition = path
        }
    }

    /**
     * Function objects like this one take no arguments and hold no fields, so one shared instance
     * serves every dispatch of resume.
     */
    private object ResumeAction : (PlayerController) -> Unit {
        override fun invoke(playerController: PlayerController) {
            playerController.resume()
        }

    }

    /**
     * The id is fixed in the constructor and read-only, so every plugin in one dispatch gets the
     * identical value.
     */
    private class SourceIdAction(sourceId: String?) : ControllerBinder {

        private val sourceId: String?

        override fun bindController(controller: PlayerController) {
            controller.setSourceId(sourceId)
        }

        init {
            this.sourceId = sourceId
        }
    }

    private object LoopAction : (PlayerController) -> Unit {
        override fun invoke(playerController: PlayerController) {
            playerController.onLoop()
        }

    }

    /**
     * Holds only a reference to the player; no plugin receives a separate instance.
     */
    private class SetPlayerAction(player: IMediaPlayer?) : ControllerBinder {

        private val player: IMediaPlayer?


        override fun bindController(controller: PlayerController) {
            controller.setMediaPlayer(player)
        }

        init {
            this.player = player
        }
    }

    /**
     * Invoked for each plugin when the dispatcher's onSurfaceDestroyed runs, with no extra
     * arguments.
     */
    private object SurfaceDestroyedAction : (PlayerController) -> Unit {
        override fun invoke(playerController: PlayerController) {
            playerController.onSurfaceDestroyed()
        }

    }

    private object PlayStartedAction : (PlayerController) -> Unit {
        override fun invoke(playerController: PlayerController) {
            playerController.onPlayStarted()
        }

    }

    private object PlayStoppedAction : (PlayerController) -> Unit {
        override fun invoke(playerController: PlayerController) {
            playerController.onPlayStopped()
        }

    }

    private object PreparedAction : (PlayerController) -> Unit {
        override fun invoke(playerController: PlayerController) {
            playerController.onPrepared()
        }

    }

    /**
     * All three values are stored once per setVideoSize call and replayed unchanged to each
     * plugin.
     */
    private class VideoSizeAction(width: Int, height: Int, error: Boolean) : ControllerBinder {

        private val width: Int
        private val height: Int
        private val error: Boolean

        override fun bindController(controller: PlayerController) {
            controller.setVideoSize(width, height, error)
        }

        init {
            this.width = width
            this.height = height
            this.error = error
        }
    }

    private object StartAction : (PlayerController) -> Unit {
        override fun invoke(playerController: PlayerController) {
            playerController.start()
        }

    }

    private object ViewAttachedAction : (PlayerController) -> Unit {
        override fun invoke(playerController: PlayerController) {
            playerController.onViewAttached()
        }

    }

    private object PauseAction : (PlayerController) -> Unit {
        override fun invoke(playerController: PlayerController) {
            playerController.pause()
        }

    }

    private object ViewDetachedAction : (PlayerController) -> Unit {
        override fun invoke(playerController: PlayerController) {
            playerController.onViewDetached()
        }

    }

    /**
     * The speed is kept as given; no clamping or range check happens here.
     */
    private class SpeedAction(speed: Float) : ControllerBinder {

        private val speed: Float

        override fun bindController(controller: PlayerController) {
            controller.setSpeed(speed)
        }

        init {
            this.speed = speed
        }
    }

    private object SurfaceCreatedAction : (PlayerController) -> Unit {
        override fun invoke(playerController: PlayerController) {
            playerController.onSurfaceCreated()
        }

    }

    private object CompletionAction : (PlayerController) -> Unit {
        override fun invoke(playerController: PlayerController) {
            playerController.onCompletion()
        }

    }

    private object StopAction : (PlayerController) -> Unit {
        override fun invoke(playerController: PlayerController) {
            playerController.stop()
        }

    }

    /**
     * Runs release on each plugin but does not remove any plugin from the map, so later calls
     * still reach them.
     */
    private object ReleaseAction : (PlayerController) -> Unit {
        override fun invoke(playerController: PlayerController) {
            playerController.release()
        }

    }

    private object ResetAction : (PlayerController) -> Unit {
        override fun invoke(playerController: PlayerController) {
            playerController.onReset()
        }

    }

    /**
     * Unlike the other action classes it is internal, so code elsewhere in the module can build it
     * and apply the same update to a single controller through bindController.
     */
    internal class PlayerEventAction(player: IMediaPlayer?, error: Boolean, action: Int, speed: Int, count: Int) : ControllerBinder {

        private val player: IMediaPlayer?
        private val error: Boolean
        private val action: Int
        private val speed: Int
        private val count: Int

        override fun bindController(controller: PlayerController) {
            controller.onMediaPlayerUpdated(player, error, action, speed, count)
        }

        init {
            this.player = player
            this.error = error
            this.action = action
            this.speed = speed
            this.count = count
        }
    }

    private object RecycleAction : (PlayerController) -> Unit {
        override fun invoke(playerController: PlayerController) {
            playerController.onRecycle()
        }

    }

    /**
     * Calls destroy on each plugin while leaving the map intact; removing plugins requires
     * unregister.
     */
    private object DestroyAction : (PlayerController) -> Unit {
        override fun invoke(playerController: PlayerController) {
            playerController.destroy()
        }

    }

    /**
     * The volume is forwarded exactly as received; any range rules are left to each plugin's
     * setVolume.
     */
    private class VolumeAction(volume: Float) : ControllerBinder {

        private val volume: Float

        override fun bindController(controller: PlayerController) {
            controller.setVolume(volume)
        }

        init {
            this.volume = volume
        }
    }

    /**
     * One instance per setDisplayMode call; the mode integer is not checked here, so any value
     * reaches the plugins.
     */
    private class DisplayModeAction(mode: Int) : ControllerBinder {

        private val mode: Int

        override fun bindController(controller: PlayerController) {
            controller.setDisplayMode(mode)
        }

        init {
            this.mode = mode
        }
    }
}
