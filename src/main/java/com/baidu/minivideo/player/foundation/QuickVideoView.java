/*
 * Turns a RelativeLayout into a video view around an IMediaPlayer. A path is resolved to a Uri and
 * opened in one of two ways: by attaching a shared player found through the config's stage, or by
 * creating a new CyberMediaPlayer. Start, pause, seek, speed and reset calls are turned into
 * Runnables run through taskDispatcher, and they act on the volatile fields currentState,
 * targetState, seekPosition and savedPosition. The internal listeners bound to each player update
 * those fields, forward events to the listeners callers registered, and report each lifecycle step
 * to playerStats. On prepare, a pending seek is requested first, then the player is either started
 * or started muted as a preview.
 */
package com.baidu.minivideo.player.foundation;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.baidu.minivideo.player.controller.CyberMediaPlayer;
import com.baidu.minivideo.player.controller.PlayerConfig;
import com.baidu.minivideo.player.foundation.dispatch.AsyncPlayer;
import com.baidu.minivideo.player.foundation.dispatch.PlaybackErrorHandler;
import com.baidu.minivideo.player.foundation.dispatch.controller.PlayerController;
import com.baidu.minivideo.player.foundation.dispatch.controller.PlayerObserver;
import com.baidu.minivideo.player.foundation.dispatch.controller.PlayerStateProvider;
import com.baidu.minivideo.player.foundation.thread.BackgroundHandler;
import com.baidu.minivideo.player.foundation.thread.MainThreadHandler;
import com.baidu.minivideo.player.foundation.playback.PlayerWrapper;
import com.baidu.minivideo.player.foundation.playback.PlayerWrapper.PlayerHost;
import com.baidu.minivideo.player.foundation.render.CyberRenderView;
import com.baidu.minivideo.player.foundation.render.RotationAware;
import com.baidu.minivideo.player.util.PlayerLog;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Serves a MediaController as its control, serves plugins registered through addPlayerListeners as
 * state provider and observer, and serves a PlayerWrapper as host whose state and rotation can be
 * read when its player is shared.
 */
public class QuickVideoView extends RelativeLayout implements MediaController.MediaPlayerControl, PlayerStateProvider,
        PlayerObserver, PlayerWrapper.PlayerHost {

    private final static String TAG = "QuickVideoView";
    /**
     * The application context, not the view's own, is what each new CyberMediaPlayer receives.
     */
    private Context appContext;

    public QuickVideoView(Context context) {
        this(context, null);
    }

    public QuickVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so initialize runs exactly once for every construction
     * path.
     */
    public QuickVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }
    
    /**
     * Request headers handed to setDataSource for the current path; null is allowed and is also
     * what setVideoPathIfChanged passes.
     */
    private Map<String, String> mHeaders;
    private BackgroundHandler workHandler;
    private CyberRenderView renderView;

    /**
     * Read from player callbacks and from dispatched tasks. Most methods copy it into a local
     * first, so the null check and the later calls act on the same instance even if a release
     * clears the field in between.
     */
    private volatile IMediaPlayer mediaPlayer;
    private volatile PlayerConfig playerConfig;
    private String videoPath;
    private Uri videoUri;
    private boolean looping;
    /**
     * A position in ms captured by the error listener when debugEnabled is set. While it is
     * non-zero, getCurrentPosition returns it, and onPrepared moves it into seekPosition. seekTo
     * and clearSavedPosition set it back to zero.
     */
    private volatile long savedPosition;

    // all possible internal states
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    private static final int STATE_SUSPEND = 6;
    // 静音播放
    private static final int STATE_PLAYING_MUTE = 7;
    /**
     * Marks a muted preview that pauseAndRestoreVolume has paused, with its volume set back to
     * full.
     */
    private static final int STATE_PAUSING_MUTE = 8;

    private volatile int videoWidth;
    private volatile int videoHeight;
    private volatile int videoRotation;
    /**
     * Pending seek in ms, kept while the player cannot seek yet and applied in onPrepared. Zero
     * means no pending seek, so a request for position 0 is never replayed after prepare.
     */
    private volatile int seekPosition;
    private volatile int bufferPercent;

    /**
     * currentState is what the player is doing now; targetState is what the caller last asked for.
     * onPrepared, onCompletion and the 904 info branch decide what to do by comparing the two.
     */
    private volatile int currentState = STATE_IDLE;
    private volatile int targetState = STATE_IDLE;
    /**
     * setSpeedTask reads this field when it runs, not when it is posted, so if several setSpeed
     * calls happen before the task runs, the last value is the one applied.
     */
    private volatile float speed = 1.0f;

    private volatile float leftVolume = 1.0f;
    private volatile float rightVolume = 1.0f;
    /**
     * Fraction of the child's height overflow used by setTranslationYRatio; values of zero or less
     * leave the translation untouched.
     */
    private float translationYRatio = 0.0f;

    /**
     * Runs on workHandler. It receives every lifecycle notification and holds the PlayerController
     * plugins, the error interceptor among them.
     */
    private AsyncPlayer playerStats;
    private MainThreadHandler taskDispatcher;
    private PlaybackErrorHandler errorInterceptor;
    
    /**
     * Caller listeners. Except for buffering updates, they are invoked through taskDispatcher's
     * notify methods, and the fields are read at event time, so a new listener takes effect from
     * the next event.
     */
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnErrorListener errorListener;
    private IMediaPlayer.OnInfoListener infoListener;
    private IMediaPlayer.OnVideoSizeChangedListener videoSizeListener;
    private IMediaPlayer.OnLoopingListener loopingListener;
    private IMediaPlayer.OnOverMaxPlayerCountListener overMaxPlayerCountListener;
    private IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;

    /**
     * Allows a muted preview start on prepare; reset and suspendPlayback set it back to true.
     */
    private boolean autoStart = true;

    /**
     * The order matters here: AsyncPlayer needs workHandler, and addPlayerListeners calls
     * playerStats.addPlugin, so playerStats must exist before the interceptor is registered.
     */
    private void initialize(Context context, AttributeSet attrs) {
        appContext = context.getApplicationContext();

        workHandler = new BackgroundHandler();

        playerStats = new AsyncPlayer(workHandler);

        taskDispatcher = new MainThreadHandler();
        videoWidth = 0;
        videoHeight = 0;
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;

        // Instance field initializers run after super() and before the constructor body, so
        // internalErrorListener is already set when this line runs.
        errorInterceptor = new PlaybackErrorHandler(internalErrorListener);
        addPlayerListeners(errorInterceptor);
    }

    /**
     * Returns false and does nothing when the path is empty or equal to the current one. For
     * example, calling it twice with the same path opens once, and the second call returns false.
     * TextUtils.equals treats two nulls as equal.
     */
    public boolean setVideoPathIfChanged(String videoPath){
        if (TextUtils.equals(videoPath, this.videoPath) || TextUtils.isEmpty(videoPath)) {
            return false;
        }
        this.playerStats.setVideoPath(videoPath);
        setVideoPathAndHeaders(videoPath, null);
        return true;
    }
    
    /**
     * Headers may be null. The open goes through taskDispatcher: at once on the main thread,
     * posted to it from others; several calls open several times.
     */
    public void setVideoPathAndHeaders(String videoPath, Map<String, String> headers) {

        this.playerStats.setDefinition(videoPath);

        this.videoPath = videoPath;
        this.mHeaders = headers;
        // Clearing the pending seek and currentState keeps an old position from being applied to
        // the new video. targetState is left untouched, so a start requested earlier still applies
        // when the new player prepares.
        this.seekPosition = 0;
        this.currentState = STATE_IDLE;
        scheduleOpenVideo();
    }

    private void scheduleOpenVideo() {
        this.taskDispatcher.postOrRun(openVideoTask);
    }

    /**
     * A single shared Runnable instance; each scheduleOpenVideo call runs it again, and it reads
     * videoPath at run time.
     */
    private Runnable openVideoTask = new Runnable() {
        @Override
        public void run() {
            openVideo();
        }
    };
    
    /**
     * Returns without opening when no path is set. Otherwise the Uri is stored before
     * prepareMediaPlayer, which checks it.
     */
    private void openVideo() {
        Uri uri = resolveUri();
        if (uri == null) {
            return;
        }
        videoUri = uri;
        prepareMediaPlayer(playerConfig);
    }

    /**
     * Calls ensurePlayerConfig as a side effect, which is why openVideo can pass playerConfig on
     * expecting it to be non-null. realPath equals the non-empty videoPath, so the first branch
     * parses it.
     */
    private Uri resolveUri() {
        if (TextUtils.isEmpty(videoPath)) {
            return null;
        }

        Uri resultUri = null;
        String realPath = videoPath;

        ensurePlayerConfig();
        this.playerStats.setSourceId(realPath);

        if (!TextUtils.isEmpty(realPath)) {
            resultUri = Uri.parse(realPath);
        } else if (!TextUtils.isEmpty(videoPath)) {
            resultUri = Uri.parse(videoPath);
        } else {
            resultUri = null;
        }
        return resultUri;
    }

    /**
     * Releases the previous player, then tries a shared player and only falls back to a new
     * CyberMediaPlayer if that fails. An invalid player reports error code -90004 and any
     * throwable reports -90005, both through internalErrorListener with a null player.
     */
    private void prepareMediaPlayer(PlayerConfig playerConfig) {
        if (videoUri == null) {
            return;
        }
        // Uses the release variant that keeps targetState, so a start requested before this open
        // is still honored in onPrepared.
        postRelease(false);

        try {
            if (tryAttachSharedPlayer(playerConfig)) {
                return;
            }

            // A null config becomes a fresh default PlayerConfig, which is handed to the player
            // but not stored in the field.
            mediaPlayer = new CyberMediaPlayer(appContext, playerConfig == null ? new PlayerConfig() : playerConfig,
                    workHandler);

            if (!mediaPlayer.isValid()) {
                currentState = STATE_ERROR;
                targetState = STATE_ERROR;
                internalErrorListener.onError(null, -90004, -90004);
                return;
            }
            bufferPercent = 0;

            // Listeners and the render view are bound before setDataSource, so callbacks fired
            // while preparing reach this view.
            bindPlayerListeners();

            mediaPlayer.setDataSource(videoUri, mHeaders);
            currentState = STATE_PREPARING;

            playerStats.setMediaPlayer(mediaPlayer);
            
        } catch (Throwable e) {
            PlayerLog.e(e);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            internalErrorListener.onError(null, -90005, -90005);
        }
    }

    /**
     * Got errors, try to handle it.
     *
     * @return intercepted or not
     */
    private boolean interceptError(IMediaPlayer mp, int what, int extra) {
        if (errorInterceptor != null) {
            return errorInterceptor.reportError(mp, getPlayerType(), what, extra, this.videoUri, ensurePlayerConfig());
        }
        return false;
    }

    /**
     * Returns the CyberMediaPlayer's own type. When the player is null or of another kind, it
     * returns a fixed fallback value instead.
     */
    public int getPlayerType() {
        return this.mediaPlayer instanceof CyberMediaPlayer ? ((CyberMediaPlayer) mediaPlayer).getPlayerType() : 4399;
    }
    
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        errorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        infoListener = l;
    }

    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener l) {
        videoSizeListener = l;
    }

    public void setOnLoopingListener(IMediaPlayer.OnLoopingListener l) {
        loopingListener = l;
    }

    public void setOnOverMaxPlayerCountListener(IMediaPlayer.OnOverMaxPlayerCountListener l) {
        overMaxPlayerCountListener = l;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
        bufferingUpdateListener = l;
    }

    /**
     * Updates the cached size only when the player reports a new width or height, but notifies the
     * caller's listener in both branches.
     */
    private IMediaPlayer.OnVideoSizeChangedListener internalVideoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
            if (mp != null && (videoWidth != mp.getVideoWidth() || videoHeight != mp.getVideoHeight())) {
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                taskDispatcher.notifyVideoSizeChanged(videoSizeListener, mp, width, height, sar_num, sar_den);
            } else {
                taskDispatcher.notifyVideoSizeChanged(videoSizeListener, mp, width, height, sar_num, sar_den);
            }
        }
    };

    /**
     * Marks the player prepared, caches its size, applies any restored or pending seek, then lets
     * autoStartIfNeeded choose between a real start, a muted preview or nothing. The caller is
     * notified last, with the mediaPlayer field rather than mp.
     */
    private IMediaPlayer.OnPreparedListener internalPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            currentState = STATE_PREPARED;
            playerStats.onPrepared();

            if (mp != null) {
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
            }
            // a position saved on error takes precedence over the pending seek
            if (savedPosition != 0) {
                // The long is cast to int, so positions are handled as int milliseconds from here
                // on.
                seekPosition = (int) savedPosition;
                savedPosition = 0;
            }
            // Seek is requested before start. Both go through taskDispatcher in that order, so the
            // seekTask runs before the startTask of autoStartIfNeeded, and playback begins at the
            // restored position.
            int seekToPosition = seekPosition;
            if (seekToPosition != 0) {
                seekTo(seekToPosition);
            }
            autoStartIfNeeded(mp);
            // attachSharedPlayer also replays this listener, so a shared player that is already
            // prepared goes through the same seek and start path.
            taskDispatcher.notifyPrepared(preparedListener, mediaPlayer);

        }
    };

    /**
     * When the caller had paused, both states stay as they are. With looping on, the player seeks
     * to 0 and restarts in mute mode, so startInternal does not reset the volume to full. The
     * caller's listeners then get the looping flag.
     */
    private IMediaPlayer.OnCompletionListener internalCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            if (targetState != STATE_PAUSED) {
                currentState = STATE_PLAYBACK_COMPLETED;
                targetState = STATE_PLAYBACK_COMPLETED;
            }

            playerStats.onCompletion();

            if (looping) {
                seekTo(0);
                if (targetState != STATE_PAUSED) {
                    startInternal(true);
                }
                playerStats.onLoop();
            }
            taskDispatcher.notifyCompletion(completionListener, loopingListener, mp, looping);
        }
    };

    /**
     * Sets both states to error and, in debug mode, saves the position once (the savedPosition ==
     * 0 guard stops a second error from overwriting it). If the interceptor consumes the error,
     * only playerStats is told. Otherwise the caller's listener runs through taskDispatcher and
     * its result is passed to playerStats. The listener always returns true.
     */
    private IMediaPlayer.OnErrorListener internalErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(final IMediaPlayer mp, final int what, final int extra) {
            PlayerLog.i(TAG, "Error: " + what + "," + extra);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;

            PlayerConfig config = playerConfig;
            IMediaPlayer player = mediaPlayer;
            if (config != null && config.debugEnabled && savedPosition == 0 && player != null) {
                savedPosition = player.getCurrentPosition();
            }
            

            // Captured before interception so the same listener instance is the one used for the
            // notification below.
            final IMediaPlayer.OnErrorListener listener = QuickVideoView.this.errorListener;

            // Errors raised internally pass a null player, so the current mediaPlayer stands in
            // for interception.
            if (interceptError(mp == null ? mediaPlayer : mp, what, extra)) {
                playerStats.onMediaPlayerUpdated(mp, true, what, extra, QuickVideoView.this.getPlayerType());
                return true;
            }
            
            taskDispatcher.notifyError(listener, mp, what, extra, new MainThreadHandler.ErrorResultCallback(){
                @Override
                public void onErrorHandled(boolean handledErrorCallback) {
                    playerStats.onMediaPlayerUpdated(mp, handledErrorCallback, what, extra, QuickVideoView.this.getPlayerType());
                }
            });
            
            return true;

        }
    };

    /**
     * Unlike the other events, this calls the caller's listener directly on whichever thread
     * delivered the callback.
     */
    private IMediaPlayer.OnBufferingUpdateListener internalBufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            bufferPercent = percent;
            if (bufferingUpdateListener != null) {
                bufferingUpdateListener.onBufferingUpdate(mp, percent);
            }
        }
    };

    private IMediaPlayer.OnOverMaxPlayerCountListener internalOverMaxListener = new IMediaPlayer.OnOverMaxPlayerCountListener() {
        @Override
        public void onOverMaxPlayerCount() {
            taskDispatcher.notifyOverMaxPlayerCount(overMaxPlayerCountListener);
        }
    };

    /**
     * Info 10001 updates the cached rotation. Info 904 is swallowed entirely, with no stats and no
     * caller notification, while the target is SUSPEND or ERROR. For a muted preview whose target
     * is not PLAYING it pauses the player and restores its volume. Every other path reports to
     * stats and the caller, and the listener always returns true.
     */
    private IMediaPlayer.OnInfoListener internalInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {

            // Info 10001 carries the rotation in extra; attachSharedPlayer replays it to sync
            // rotation.
            if (what == 10001) {
                videoRotation = extra;
            }

            if (what == 904) {
                if (targetState == STATE_SUSPEND || targetState == STATE_ERROR) {
                    return true;
                } else if (currentState != STATE_IDLE && currentState == STATE_PLAYING_MUTE) {
                    // a muted pre-play is paused here unless playback was requested
                    if (targetState != STATE_PLAYING) {
                        pauseAndRestoreVolume(mp);
                    }
                }
            }
            // The flag passed is true only if the player reports it is playing and currentState is
            // PLAYING, not the muted preview state.
            playerStats.setVideoSize(what, extra, mp != null && mp.isPlaying() && currentState == STATE_PLAYING);
            taskDispatcher.notifyInfo(infoListener, mp, what, extra);
            return true;
        }
    };

    /**
     * Installed on each CyberRenderView in bindPlayerListeners and cleared again in
     * releasePlayerInternal.
     */
    RotationAware.RotationCallback rotationCallback = new RotationAware.RotationCallback() {
        @Override
        public void onRotationChanged(float rotation) {
            playerStats.setVolume(rotation);
        }
    };

    private Runnable stopPlaybackTask = new Runnable() {
        @Override
        public void run() {
            stopPlayback();
        }
    };
    
    /**
     * Releases with reset, which also clears targetState, and turns looping off only when a player
     * exists. playerStats is stopped and the config dropped in every case.
     */
    private void stopPlayback() {
        if (mediaPlayer != null) {
            postRelease(true);
            looping = false;
        }
        playerStats.stop();
        playerConfig = null;
    }

    /**
     * reset selects whether targetState is cleared as well as currentState; both variants run
     * through taskDispatcher.postOrRun.
     */
    private void postRelease(boolean reset) {
        if (reset) {
            taskDispatcher.postOrRun(releaseAndResetTask);
        } else {
            taskDispatcher.postOrRun(releaseOnly);
        }
    }

    private Runnable releaseAndResetTask = new Runnable() {
        @Override
        public void run() {
            releasePlayerInternal(true);
        }
    };

    private Runnable releaseOnly = new Runnable() {
        @Override
        public void run() {
            releasePlayerInternal(false);
        }
    };

    /**
     * Does nothing without a player. Otherwise it detaches the render view and its callbacks,
     * releases playerStats before the player, then clears the player and render view fields and
     * sets currentState to IDLE.
     */
    private void releasePlayerInternal(boolean reset) {
        if (mediaPlayer != null) {
            if (renderView != null) {
                renderView.setRotationEnabled(false);
                renderView.setRotationCallback(null);
                if (renderView.getParent() != null) {
                    ((RelativeLayout) renderView.getParent()).removeView(renderView);
                }
            }
            playerStats.release();
            mediaPlayer.release();
            
            mediaPlayer = null;
            renderView = null;
            currentState = STATE_IDLE;
            if (reset) {
                targetState = STATE_IDLE;
            }
        }
    }

    @Override
    public void start() {
        taskDispatcher.postOrRun(startTask);
    }

    private Runnable startTask = new Runnable() {
        @Override
        public void run() {
            startInternal(false);
        }
    };

    /**
     * In a playback state, a normal start (muteMode false) restores full volume and starts a
     * stopped player. A player already running as a muted preview only tells stats, and the state
     * becomes PLAYING. Otherwise a restart happens only when a path is set and the player is
     * missing, invalid, idle, errored or suspended. For example, a start during PREPARING restarts
     * nothing; it only sets targetState, and onPrepared then calls start().
     */
    private void startInternal(boolean muteMode) {
        if (isInPlaybackState()) {
            try {
                IMediaPlayer mediaPlayer = this.mediaPlayer;

                if (!muteMode) {
                    mediaPlayer.setVolume(1.0f, 1.0f);
                }

                if (!mediaPlayer.isPlaying()) {

                    mediaPlayer.start();
                    playerStats.start();

                } else if (mediaPlayer.isPlaying() && currentState == STATE_PLAYING_MUTE) {
                    playerStats.start();
                }
                // Set even when the player was already playing normally, so the state stays
                // PLAYING rather than any mute state.
                currentState = STATE_PLAYING;
            } catch (Exception e) {
                PlayerLog.e(e);
            }
        } else {
            if (!TextUtils.isEmpty(videoPath) && ((currentState == STATE_SUSPEND)
                    || (currentState == STATE_IDLE)
                    || currentState == STATE_ERROR
                    || mediaPlayer == null || !this.mediaPlayer.isValid()
            )) {

                restartPlayback();
            }
        }
        playerStats.onViewAttached();
        // Recorded in every branch, including failures, so a later onPrepared or completion knows
        // playback was requested.
        targetState = STATE_PLAYING;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        taskDispatcher.postOrRun(setSpeedTask);
    }

    private Runnable setSpeedTask = new Runnable() {
        @Override
        public void run() {
            setSpeedInternal(speed);
        }
    };

    /**
     * Ignored unless in a playback state. The value stays in the speed field, but this method is
     * the only place shown that applies it to the player.
     */
    private void setSpeedInternal(float speed) {
        IMediaPlayer mediaPlayer = this.mediaPlayer;
        if (isInPlaybackState() && mediaPlayer != null) {
            try {
                mediaPlayer.setSpeed(speed);
                playerStats.setSpeed(speed);
            } catch (Exception e) {
                PlayerLog.e(e);
            }
        }
    }

    @Override
    public void pause() {
        taskDispatcher.postOrRun(pauseTask);
    }

    private Runnable pauseTask = new Runnable() {
        @Override
        public void run() {
            pauseInternal();
        }
    };

    /**
     * The volume is zeroed before pausing. targetState becomes PAUSED even without a player, which
     * blocks a real auto-start on prepare. autoStartIfNeeded still allows a muted preview when the
     * target is PAUSED.
     */
    private void pauseInternal() {
        IMediaPlayer mediaPlayer = this.mediaPlayer;
        if (isInPlaybackState() && mediaPlayer != null) {
            try {
                mediaPlayer.setVolume(0, 0);
                mediaPlayer.pause();
                currentState = STATE_PAUSED;
            } catch (Exception e) {
                PlayerLog.e(e);
            }
            playerStats.pause();
        }
        playerStats.onViewDetached();
        targetState = STATE_PAUSED;
    }

    /**
     * Registers a wrapper for this view with PlayerManager and stores its id as the config's stage
     * with caching on. A later open passes that stage to CyberMediaPlayer.getSession in
     * tryAttachSharedPlayer.
     */
    public String getAndSaveSharePlayerUUID() {
        PlayerWrapper task = new PlayerWrapper(this);
        PlayerManager.getInstance().addTask(task);

        String uuid = task.getUniqueID();
        playerConfig = ensurePlayerConfig();
        playerConfig.stage = uuid;
        playerConfig.cacheEnabled = true;
        return uuid;
    }

    /**
     * Clearing videoUri makes openVideo resolve it again from videoPath. Resetting the
     * interceptor's state starts error handling afresh for the new attempt.
     */
    private void restartPlayback() {
        playerStats.resume();

        errorInterceptor.resetState();

        videoUri = null;
        if (playerConfig != null) {
            playerConfig.renderType = 1;
        }
        scheduleOpenVideo();
    }

    /**
     * Returns -1 outside a playback state, including while preparing.
     */
    @Override
    public int getDuration() {
        IMediaPlayer mediaPlayer = this.mediaPlayer;
        if (isInPlaybackState() && mediaPlayer != null) {
            return (int) mediaPlayer.getDuration();
        }
        return -1;
    }

    /**
     * A saved error position wins even when there is no player, so in debug mode callers see where
     * playback was before the error.
     */
    @Override
    public int getCurrentPosition() {
        if (savedPosition != 0) {
            return (int) savedPosition;
        }
        IMediaPlayer mediaPlayer = this.mediaPlayer;
        if (isInPlaybackState() && mediaPlayer != null) {
            return (int) mediaPlayer.getCurrentPosition();
        }
        return -1;
    }

    /**
     * An explicit seek discards any error-saved position. Since the task reads seekPosition when
     * it runs, the last of several quick seeks is the one applied.
     */
    @Override
    public void seekTo(int msec) {
        this.savedPosition = 0;
        this.seekPosition = msec;
        taskDispatcher.postOrRun(seekTask);
    }

    private Runnable seekTask = new Runnable() {
        @Override
        public void run() {
            seekInternal(seekPosition);
        }
    };

    /**
     * When the player cannot seek yet, the position is kept as pending and onPrepared applies it.
     * A successful seek clears it, so it is not applied twice.
     */
    private void seekInternal(int msec) {
        try {
            IMediaPlayer mediaPlayer = this.mediaPlayer;
            if (isInPlaybackState() && mediaPlayer != null) {
                mediaPlayer.seekTo(msec);
                seekPosition = 0;
                playerStats.onSurfaceCreated();
            } else {
                seekPosition = msec;
            }
        } catch (Exception e) {
            PlayerLog.e(e);
        }
    }

    @Override
    public boolean isPlaying() {
        IMediaPlayer mediaPlayer = this.mediaPlayer;
        return isInPlaybackState() && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Returns the last percent the buffering callback reported, or 0 when there is no player.
     */
    @Override
    public int getBufferPercentage() {
        if (mediaPlayer != null) {
            return bufferPercent;
        }
        return 0;
    }

    /**
     * True for every state except ERROR, IDLE and PREPARING, as long as a valid player exists.
     * PREPARED, COMPLETED and both mute states count as playback states.
     */
    private boolean isInPlaybackState() {
        IMediaPlayer mediaPlayer = this.mediaPlayer;
        return mediaPlayer != null && mediaPlayer.isValid()
                && currentState != STATE_ERROR
                && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    /**
     * Always true, and canSeekBackward and canSeekForward likewise, whatever the stream.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    /**
     * No audio session id is exposed; MediaController gets a constant 0.
     */
    @Override
    public int getAudioSessionId() {
        return 0;
    }

    public void clearSavedPosition() {
        this.savedPosition = 0;
    }

    @Override
    public int getCurrentState() {
        return currentState;
    }

    public int getTargetState() {
        return targetState;
    }

    /**
     * Creates a default config on first use and keeps it in the field, so later reads see the same
     * instance until it is cleared.
     */
    public PlayerConfig ensurePlayerConfig() {
        if (playerConfig == null) {
            playerConfig = new PlayerConfig();
        }
        return playerConfig;
    }

    @Override
    public int getVideoRotationDegree() {
        return videoRotation;
    }

    @Override
    public IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Returns false at once for a null or invalid wrapper; an invalid wrapper still hands over its
     * state. For a valid wrapper it returns true; the attach itself runs on the main thread
     * through taskDispatcher.
     */
    public boolean attachSharedPlayer(final PlayerHost host, final PlayerWrapper wrapper) {
        if (wrapper == null) {
            return false;
        }

        if (!wrapper.isValid()) {
            // wrapper now is released or not prepared, so it's not a valid item
            if (host != null) {
                currentState = host.getCurrentState();
            } else {
                currentState = wrapper.getCurrentState();
            }
            return false;
        }

        taskDispatcher.postOrRun(new Runnable() {
            @Override
            public void run() {
                // The wrapper's player becomes this view's player, and bindPlayerListeners then
                // moves its render view into this layout.
                mediaPlayer = wrapper.getMediaPlayer();

                // should rebind core players listener to me
                bindPlayerListeners();

                int wrapperCurrentState = host != null ? host.getCurrentState() : wrapper.getCurrentState();
                if (currentState == wrapperCurrentState) {
                    // do nothing
                } else if (wrapperCurrentState == STATE_IDLE) {
                    currentState = STATE_PREPARING;
                } else if (wrapperCurrentState == STATE_PREPARED || wrapperCurrentState == STATE_PLAYING_MUTE
                        || wrapperCurrentState == STATE_PAUSING_MUTE
                        || wrapperCurrentState == STATE_PLAYING
                        || wrapperCurrentState == STATE_PAUSED
                        || wrapperCurrentState == STATE_PLAYBACK_COMPLETED) {
                    // A prepared, paused or playing player gets onPrepared replayed, which runs
                    // this view's seek and auto-start logic. A completed player only has its size
                    // re-dispatched.
                    if (wrapperCurrentState != STATE_PLAYBACK_COMPLETED) {
                        internalPreparedListener.onPrepared(mediaPlayer);
                    } else {
                        // a completed player only gets its video size re-dispatched
                        internalVideoSizeListener.onVideoSizeChanged(mediaPlayer,
                                mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(),
                                0, 0);
                    }

                    // pause() goes through taskDispatcher after any start requested by the
                    // replayed onPrepared.
                    if (wrapperCurrentState == STATE_PAUSED) {
                        pause();
                    }
                    // The wrapper's state overwrites whatever the replayed onPrepared set, for
                    // example PLAYING_MUTE from a muted preview start.
                    currentState = wrapperCurrentState;

                    int newRotation = host != null ? host.getVideoRotationDegree() : wrapper.getVideoRotationDegree();
                    if (videoRotation != newRotation) {
                        internalInfoListener.onInfo(mediaPlayer, 10001, newRotation);
                    }

                    // Info 904 is replayed through this view's info listener with the fixed extra
                    // -666 when the shared player has moved past position 0 or is in one of the
                    // listed states.
                    if (mediaPlayer.getCurrentPosition() > 0
                            || wrapperCurrentState == STATE_PAUSING_MUTE
                            || wrapperCurrentState == STATE_PLAYING
                            || wrapperCurrentState == STATE_PAUSED) {
                        internalInfoListener.onInfo(mediaPlayer, 904, -666);
                    }
                }

                // If PlayerManager's current task is a different wrapper, stats are told playback
                // stopped. If it is this wrapper and it was playing, the surface-destroyed notice
                // is sent instead. The started notice follows in every case.
                PlayerWrapper cur = PlayerManager.getInstance().getCurrentTask();
                if (cur != null && !TextUtils.equals(cur.getUniqueID(), wrapper.getUniqueID())) {
                    playerStats.onPlayStopped();
                } else if (wrapperCurrentState == STATE_PLAYING) {
                    playerStats.onSurfaceDestroyed();
                }

                playerStats.onPlayStarted();

                if (wrapper.isAttached()) {
                    wrapper.release();
                }
            }
        });
        // Returns true as soon as the work is handed to taskDispatcher; if the Runnable is posted,
        // the attach has not happened yet.
        return true;
    }

    /**
     * Clears the stage and turns caching off, so the next open creates its own player instead of
     * attaching to a shared one.
     */
    @Override
    public void stop() {
        if (playerConfig != null) {
            playerConfig.stage = null;
        }
        setIsSourceSharedPlayer(false);
    }

    @Override
    public void resetCurrentState() {
        this.currentState = STATE_IDLE;
    }

    public void setIsSourceSharedPlayer(boolean b) {
        if (playerConfig != null) {
            playerConfig.cacheEnabled = b;
        }
    }

    /**
     * Read by the completion listener each time playback ends.
     */
    public void setLoop(boolean b) {
        this.looping = b;
    }

    /**
     * The release goes through taskDispatcher and the fields are cleared. autoStart is re-enabled
     * for the next video.
     */
    public void reset() {
        taskDispatcher.postOrRun(stopAndReleaseTask);
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
        videoPath = null;
        playerConfig = null;
        videoUri = null;
        autoStart = true;
        mHeaders = null;
        seekPosition = 0;
        videoRotation = 0;

        videoHeight = 0;
        videoWidth = 0;
    }

    private Runnable stopAndReleaseTask = new Runnable() {
        @Override
        public void run() {
            stopAndRelease();
        }
    };

    /**
     * The release goes through postOrRun again from inside this task, and playerStats is told to
     * recycle.
     */
    private void stopAndRelease() {
        postRelease(false);
        this.playerStats.onRecycle();
    }

    private Runnable restartTask = new Runnable() {
        @Override
        public void run() {
            restartPlayback();
        }
    };

    private Runnable suspendTask = new Runnable() {
        @Override
        public void run() {
            suspendPlayback();
        }
    };

    /**
     * Does nothing when PlayerManager holds a task for this player, which leaves a shared player
     * running. Otherwise it saves the position as the pending seek, releases, and marks both
     * states SUSPEND. A later start() then sees SUSPEND, restarts, and onPrepared seeks back to
     * the saved position.
     */
    private void suspendPlayback() {
        if (PlayerManager.getInstance().hasTask(this.mediaPlayer)) {
            return;
        }

        if (mediaPlayer != null) {
            seekPosition = (int) mediaPlayer.getCurrentPosition();
        }
        playerStats.onReset();
        postRelease(true);
        currentState = STATE_SUSPEND;
        targetState = STATE_SUSPEND;
        autoStart = true;
    }

    private Runnable applyVolumeTask = new Runnable() {
        @Override
        public void run() {
            applyVolume();
        }
    };

    /**
     * Applies the stored channel volumes when a player exists; nothing happens without one.
     */
    private void applyVolume() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }


    /**
     * Applies only to a first child that is RotationAware and taller than this view. It shifts the
     * child by half the overflow times the ratio: a child 1200 high in a 1000-high view with ratio
     * 0.5 moves (200 / 2) * 0.5 = 50 px.
     */
    public void setTranslationYRatio(float translationYRatio) {
        this.translationYRatio = translationYRatio;
        View childView = getChildAt(0);
        if (childView != null && childView instanceof RotationAware) {
            if (this.translationYRatio > 0.0f && childView.getHeight() > getHeight()) {
                childView.setTranslationY((int) ((childView.getHeight() - getHeight()) / 2 * this.translationYRatio));
            }
        }

    }

    /**
     * Ignores null. Otherwise it makes this view the provider's state source and observer, then
     * adds the provider to playerStats as a plugin.
     */
    public void addPlayerListeners(PlayerController provider) {
        if (provider == null) {
            return;
        }

        provider.setStateProvider((PlayerStateProvider) this);
        provider.addObserver((PlayerObserver) this);
        playerStats.addPlugin(provider);
    }

    /**
     * The plugin is removed from playerStats first; the provider's references are cleared
     * afterwards.
     */
    public void removePlayerListeners(PlayerController provider) {
        if (provider == null) {
            return;
        }
        playerStats.removePlugin(provider);

        provider.setStateProvider(null);
        provider.addObserver(null);
    }

    /**
     * Looks up a plugin registered with playerStats under the given name.
     */
    public PlayerController findListenerRegistry(String name) {
        return playerStats.findPlugin(name);
    }

    /**
     * null clears the config. A non-null config immediately applies its scaling mode to the
     * current player, if there is one.
     */
    public void setPlayerConfig(PlayerConfig playerConfig) {
        this.playerConfig = playerConfig;

        if (this.playerConfig == null) {
            return;
        }

        applyRenderStyle();
    }

    public PlayerConfig getPlayerConfig() {
        return playerConfig;
    }

    /**
     * Without a stage, this view always makes its own player. When attaching fails, the stage and
     * caching are cleared, so later opens do not try the same session again.
     */
    private boolean tryAttachSharedPlayer(PlayerConfig playerConfig) {
        if (playerConfig == null
                || TextUtils.isEmpty(playerConfig.stage)) {
            return false;
        }
        String stage = playerConfig.stage;

        if (attachSharedPlayer(null, CyberMediaPlayer.getSession(stage))) {
            return true;
        }

        playerConfig.stage = null;
        playerConfig.cacheEnabled = false;
        return false;
    }

    /**
     * A requested start runs through start(). Otherwise, with autoStart on and a non-idle player
     * that is not playing, a target of IDLE or PAUSED gets a muted preview. Any other target, such
     * as SUSPEND or COMPLETED, leaves the player prepared and stopped.
     */
    private void autoStartIfNeeded(IMediaPlayer mp) {
        if (targetState == STATE_PLAYING) {
            this.start();
        } else if (currentState != STATE_IDLE && autoStart && mp != null && !mp.isPlaying()
                && (targetState == STATE_IDLE || targetState == STATE_PAUSED)) {
            startMuted(mp);
        }
    }

    /**
     * The volume is zeroed before start, so the preview is silent from its first frame. Info 904
     * later pauses it unless the target became PLAYING, and startInternal restores full volume
     * when the caller plays.
     */
    private void startMuted(IMediaPlayer mp) {
        if (mp == null) {
            return;
        }

        try {
            mp.setVolume(0, 0);
            mp.start();
            currentState = STATE_PLAYING_MUTE;
        } catch (Exception e) {
            PlayerLog.e(e);
        }
    }

    /**
     * Pauses first and then restores full volume, so resuming later from PAUSING_MUTE plays with
     * sound.
     */
    private void pauseAndRestoreVolume(IMediaPlayer mp) {
        if (mp == null) {
            return;
        }
        try {
            mp.pause();
            mp.setVolume(1.0f, 1.0f);
            currentState = STATE_PAUSING_MUTE;
        } catch (Exception e) {
            PlayerLog.e(e);
        }
    }

    private Runnable bindListenersTask = new Runnable() {
        @Override
        public void run() {
            bindPlayerListeners();
        }
    };

    /**
     * Replaces every player listener with this view's internal ones, applies the scaling mode, and
     * moves a CyberRenderView into this layout to fill it. A video view of any other type is not
     * added to this layout.
     */
    private void bindPlayerListeners() {
        IMediaPlayer mp = this.mediaPlayer;
        if (mp == null) {
            return;
        }

        mp.setOnPreparedListener(internalPreparedListener);
        mp.setOnVideoSizeChangedListener(internalVideoSizeListener);
        mp.setOnCompletionListener(internalCompletionListener);
        mp.setOnErrorListener(internalErrorListener);
        mp.setOnInfoListener(internalInfoListener);
        mp.setOnBufferingUpdateListener(internalBufferingListener);
        mp.setOnOverMaxPlayerCountListener(internalOverMaxListener);

        applyRenderStyle();
        View view = mp.getVideoView();

        if (view == null) {
            return;
        }

        if (view instanceof CyberRenderView) {
            renderView = (CyberRenderView) view;
            renderView.setRotationCallback(rotationCallback);

            if (renderView.getParent() != null) {
                ((RelativeLayout) renderView.getParent()).removeView(renderView);
            }
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(renderView, lp);
        }
    }

    /**
     * Needs both a config and a player; it is applied again on every bind and on every
     * setPlayerConfig call.
     */
    private void applyRenderStyle() {
        if (playerConfig != null && mediaPlayer != null) {
            mediaPlayer.setRenderStyle(playerConfig.scalingMode);
        }
    }

    /**
     * playerStats is destroyed before the superclass handles the detach.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (playerStats != null) {
            playerStats.destroy();
        }
        super.onDetachedFromWindow();
    }
    /**
     * The visibility constant is passed on to playerStats.setDisplayMode after the view's own
     * visibility changes.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(playerStats != null){
            playerStats.setDisplayMode(visibility);
        }
    }
    
    /**
     * Returns the measured width of the player's video view, or 0 when there is no player or no
     * view; the height getter below works the same way.
     */
    public int getRendViewMeasureWidth () {
        if (mediaPlayer != null && mediaPlayer.getVideoView() != null) {
            return mediaPlayer.getVideoView().getMeasuredWidth();
        }
        return 0;
    }
    
    public int getRendViewMeasureHeight () {
        if (mediaPlayer != null && mediaPlayer.getVideoView() != null) {
            return mediaPlayer.getVideoView().getMeasuredHeight();
        }
        return 0;
    }
}
