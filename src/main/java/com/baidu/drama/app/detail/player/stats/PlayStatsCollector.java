/*
 * Turns player controller events into calls on a PlayerCallback, posting each report through a
 * MainThreadHandler. Most reports are gated by isActive, which onControlsToggled sets. An event
 * that arrives while inactive clears its one-shot flag (sourceReported, preparedReported,
 * bufferingReported), so the report goes out when the controls next show. Progress takes two
 * steps: scheduleProgress saves the position and posts progressTicker, which stamps lastPlayTime
 * if the position has not moved. reportProgress then turns the time since that stamp into a
 * ReportTask session report. startTime and startCount build up a play-duration window until
 * reportPlayEnd sends and resets them.
 */
package com.baidu.drama.app.detail.player.stats;

import android.text.TextUtils;

import com.baidu.cyberplayer.sdk.CyberPlayerManager;
import com.baidu.drama.Application;
import com.baidu.drama.app.detail.player.PlayerCallback;
import com.baidu.minivideo.player.foundation.dispatch.controller.AbstractPlayerController;
import com.baidu.minivideo.player.foundation.dispatch.controller.PlaybackInfo;
import com.baidu.minivideo.player.foundation.dispatch.controller.PlayerStateProvider;
import com.baidu.minivideo.player.foundation.dispatch.controller.PlayerStates;
import com.baidu.minivideo.player.foundation.dispatch.visibility.ControlVisibilityListener;
import com.baidu.minivideo.player.foundation.thread.MainThreadHandler;
import com.baidu.minivideo.player.util.PlayerUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The type Play stats collector.
 */
public class PlayStatsCollector extends
        AbstractPlayerController implements ControlVisibilityListener {
    /**
     * Report task.
     */
    private class ReportTask implements Runnable {
        /**
         * The data source.
         */
        final String dataSource;
        /**
         * The Listener.
         */
        final PlayerCallback listener;
        /**
         * The playback position.
         */
        final long duration;
        /**
         * The Start count.
         */
        final int startCount;
        /**
         * The play time.
         */
        final long timeShift;
        /**
         * The Is cache.
         */
        final boolean isCached;
        /**
         * Result of PlayerUtils.isStorageWritable.
         */
        final boolean isWifi;
        /**
         * Whether had seek
         */
        final boolean hasSeeked;
        /**
         * Whether playback started automatically
         */
        final boolean autoPlay;
        /**
         * circulationModel
         */
        final boolean circulationModel;

        /**
         * Instantiates a new Report task.
         *
         * @param listener the listener
         * @param duration the playback position
         * @param startCount the start count
         * @param cacheKey the data source
         * @param timeShift the play time
         * @param isCache the is cache
         * @param isWifiCache the is wifi cache
         * @param hasSeeked whether had seek
         * @param autoPlay whether playback started automatically
         * @param circulationModel the circulation model
         */
        public ReportTask(PlayerCallback listener,
                          long duration, int startCount, String cacheKey, long timeShift,
                          boolean isCache, boolean isWifiCache, boolean hasSeeked,
                          boolean autoPlay, boolean circulationModel) {
            // Every value is copied when the task is built, so a posted task reports the state
            // reportProgress saw, even if fields change before it runs.
            this.listener = listener;
            this.duration = duration;
            this.startCount = startCount;
            this.dataSource = cacheKey;
            this.timeShift = timeShift;
            this.isCached = isCache;
            this.isWifi = isWifiCache;
            this.hasSeeked = hasSeeked;
            this.autoPlay = autoPlay;
            this.circulationModel = circulationModel;
        }

        @Override
        public void run() {
            // currentDataSource is null until setMediaPlayer reads it from a non-null player. A
            // task built before then posts nothing.
            if (listener == null || dataSource == null) {
                return;
            }
            // The first argument is true only when the captured position is 0. The field named
            // duration holds that position, and timeShift holds the elapsed play time.
            listener.reportSession(duration == 0, duration, startCount, dataSource,
                    timeShift, isCached, isWifi, hasSeeked, autoPlay, circulationModel);
        }
    }

    /**
     * Callback receiving the reports.
     */
    private PlayerCallback listener;
    /**
     * The Is active.
     */
    private volatile boolean isActive;
    /**
     * The Is paused.
     */
    private volatile boolean isPaused;
    /**
     * Has seek request
     */
    private volatile boolean hasSeekRequest;
    /**
     * The Is buffering.
     */
    private volatile boolean buffering;
    /**
     * The Is cached.
     */
    private volatile boolean isCached = true;
    /**
     * Whether it start play automatic
     */
    private volatile boolean autoPlay = false;
    /**
     * whether it's recycle
     */
    private volatile boolean circulationModel = false;
    /**
     * The Has play start reported.
     */
    private volatile boolean bufferingReported;
    /**
     * Whether had prepared reported
     */
    private volatile boolean preparedReported;
    /**
     * Whether had source report
     */
    private volatile boolean sourceReported;
    /**
     * The Start count.
     */
    private int startCount = 0;
    /**
     * The Start play duration.
     */
    private long startTime = -1;
    /**
     * The Last player status.
     */
    private PlayerStateProvider playerState;
    /**
     * The Cur video path.
     */
    private String playPath;
    /**
     * The current data source.
     */
    private String currentDataSource;
    /**
     * The Last error code.
     */
    private int lastErrorCode;
    /**
     * The Last position.
     */
    private volatile long lastPosition;
    /**
     * Whether to report even when the callback suppresses reports.
     */
    private boolean forceReport;
    /**
     * Whether is seek
     */
    private boolean hasSeeked;
    /**
     * The Param provider.
     */
    private PlaybackInfo errorInfo;

    /**
     * Time at which playing was last observed.
     */
    private long lastPlayTime;

    /**
     * Report task
     */
    private ReportTask reportTask;

    /**
     * Instantiates a new Play stats collector.
     *
     * @param listener the listener
     * @param provider the provider
     */
    public PlayStatsCollector(PlayerCallback listener, PlaybackInfo provider) {
        this.listener = listener;
        this.errorInfo = provider;
        // The report helpers and the progress ticker all go through this handler.
        this.mainHandler = new MainThreadHandler();
    }

    @Override
    public void setStateProvider(PlayerStateProvider provider) {
        // The provider is read through PlayerStates helpers by scheduleProgress, progressTicker
        // and reportProgress for the position and player state.
        this.playerState = provider;
    }

    @Override
    public void setDefinition(String curPath) {
        // The source report is sent only while this path is non-empty, and it is the path passed
        // to onSourceReady.
        this.playPath = curPath;
    }

    @Override
    public void setMediaPlayer(IMediaPlayer mp) {
        // While inactive, the flag is reset so the source is reported once the controls show.
        // While active, the source is sent at most once per showing, and progress scheduling
        // restarts unless paused.
        if (!isActive) {
            sourceReported = false;
        } else {
            if (!sourceReported && !TextUtils.isEmpty(playPath)) {
                sourceReported = true;
                reportDataSource();
            }
            if (!isPaused) {
                scheduleProgress();
            }
        }
        if (mp != null) {
            // This value, not playPath, becomes the data source of session reports built in
            // reportProgress.
            currentDataSource = mp.getDataSource();
        }
    }

    @Override
    public void setSourceId(String cacheKey) {
        // The cache check runs at the time of this call. Its result is reused by the source,
        // buffering and session reports until this is called again or onRecycle clears it.
        isCached = CyberPlayerManager.hasCacheFile(cacheKey);
    }

    @Override
    public void onPrepared() {
        // When inactive, the prepared report waits: clearing the flag lets onControlsToggled(true)
        // send it.
        if (!isActive) {
            preparedReported = false;
        } else {
            preparedReported = true;
            reportPrepared();
        }
    }

    @Override
    public void start() {
        // reportProgress runs after this line, so a pending session is reported with autoPlay
        // false, and so is every later one until setPlaybackFlags sets it again.
        autoPlay = false;
        reportProgress();
        // A window opens only when startTime is -1, so repeated starts extend the same window and
        // only raise startCount.
        if (startTime == -1) {
            startTime = System.currentTimeMillis();
        }
        ++startCount;
        // startCount is incremented even when no report can be posted.
        if (mainHandler == null || listener == null) {
            return;
        }
        // The count is copied so the runnable reports the value from this call, even if start runs
        // again first.
        final int count = startCount;
        final PlayerCallback safeListener = listener;
        mainHandler.postOrRun(new Runnable() {
            @Override
            public void run() {
                if (safeListener != null) {
                    safeListener.reportStartCount(count);
                }
            }
        });
    }

    @Override
    public void onSurfaceDestroyed() {
        // This is handled exactly like start: pending progress is flushed and startCount goes up.
        start();
    }

    @Override
    public void onLoop() {
        if (mainHandler == null || listener == null) {
            return;
        }
        final PlayerCallback safeListener = listener;
        mainHandler.postOrRun(new Runnable() {
            @Override
            public void run() {
                if (safeListener != null) {
                    safeListener.notifyLoop();
                }
            }
        });
    }

    @Override
    public void onRecycle() {
        // With playPath empty, no source report can be sent until setDefinition supplies a new
        // path. isCached stays false until setSourceId runs again.
        super.onRecycle();
        isCached = false;
        playPath = "";
        currentDataSource = "";
        hasSeeked = false;
    }

    @Override
    public void setVideoSize(int width, int height, boolean aspectRatioChanged) {
        // For the width value 904, pending progress is flushed, the seek flag is set and height is
        // stored as lastErrorCode, which reportBuffering reads later. The buffering report follows
        // the same wait-while-inactive pattern as the other one-shot reports.
        if (width == 904) {
            reportProgress();
            hasSeekRequest = true;
            lastErrorCode = height;
            if (!isActive) {
                bufferingReported = false;
            } else if (!bufferingReported) {
                bufferingReported = true;
                reportBuffering();
            }
        }
        // Both branches are ignored while inactive. A buffering start reschedules progress and a
        // buffering end flushes it.
        if (width == IMediaPlayer.MEDIA_INFO_BUFFERING_START && isActive) {
            buffering = true;
            scheduleProgress();
        } else if (width == IMediaPlayer.MEDIA_INFO_BUFFERING_END && isActive) {
            buffering = false;
            reportProgress();
        }
    }

    @Override
    public void onMediaPlayerUpdated(IMediaPlayer mp, boolean force, int versionCode, int volumeBeforeFade, int volumeAfterFade) {
        // No error report is posted when force is set or when versionCode is 38 or -38. Any other
        // value posts one.
        if (!force && mainHandler != null && listener != null
                && versionCode != 38
                && versionCode != -38) {
            final PlayerCallback safeListener = listener;
            final PlaybackInfo safeErrorInfo = errorInfo;
            mainHandler.postOrRun(new Runnable() {
                @Override
                public void run() {
                    if (safeListener != null) {
                        // When no PlaybackInfo was given, each field falls back to 0, false or an
                        // empty string.
                        safeListener.reportError(
                                safeErrorInfo != null ? safeErrorInfo.getErrorCode() : 0,
                                safeErrorInfo != null ? safeErrorInfo.getBufferPercent() : 0,
                                safeErrorInfo != null ? safeErrorInfo.getDecodeType() : 0,
                                safeErrorInfo != null ? safeErrorInfo.getErrorMsg() : "",
                                safeErrorInfo != null ? safeErrorInfo.isHardwareDecode() : false,
                                safeErrorInfo != null ? safeErrorInfo.getPosition() : 0L,
                                safeErrorInfo != null ? safeErrorInfo.getDataSourceUrl() : ""
                        );
                    }
                }
            });
        }
    }

    @Override
    protected void clear() {
        // Setting startTime to -1 marks that no window is open, so reportPlayEnd sends nothing
        // until start runs again. sourceReported and preparedReported are not reset here.
        hasSeekRequest = false;
        bufferingReported = false;
        buffering = false;
        startTime = -1;
        startCount = 0;
        lastErrorCode = 0;
        lastPosition = 0;
    }

    @Override
    public void release() {
        // Duration is reported before the superclass releases, and only while a window is open.
        // Clearing bufferingReported lets the next playback report buffering again.
        if (startTime != -1) {
            reportPlayEnd();
            bufferingReported = false;
        }
        super.release();
    }

    @Override
    public void destroy() {
        // A non-zero lastPlayTime means the ticker stamped a play time that has not been reported
        // yet.
        if (lastPlayTime != 0 && isActive) {
            reportProgress();
        }
        super.destroy();
    }

    @Override
    public void pause() {
        // When a callback and handler are set, this closes the window and resets startCount, so
        // the next start opens a new window with a count of 1.
        if (startTime != -1) {
            reportPlayEnd();
        }
        if (lastPlayTime != 0 && isActive) {
            reportProgress();
        }
    }

    @Override
    public void onControlsToggled(boolean showing, boolean animation) {
        // isActive gates every report. Hiding the controls flushes both duration and progress, and
        // sets forceReport so scheduling ignores isReportSuppressed from then on.
        isActive = showing;
        // When animation is true, isPaused is set. Showing the controls then skips progress
        // scheduling, and setMediaPlayer skips it too.
        isPaused = animation;
        if (showing) {
            if (!sourceReported && !TextUtils.isEmpty(playPath)) {
                sourceReported = true;
                reportDataSource();
            }
            if (!preparedReported) {
                preparedReported = true;
                reportPrepared();
            }
            // Progress is scheduled while buffering or when no seek request is pending, and never
            // while paused.
            if ((buffering || !hasSeekRequest) && !animation) {
                scheduleProgress();
            }
            // A buffering report that waited while inactive is sent now, after any pending
            // progress is flushed.
            if (hasSeekRequest && !bufferingReported) {
                reportProgress();
                bufferingReported = true;
                reportBuffering();
            }
        } else {
            // Clearing these flags means the source and buffering reports are sent again the next
            // time the controls show.
            bufferingReported = false;
            sourceReported = false;
            forceReport = true;
            reportPlayEnd();
            reportProgress();
        }
    }

    /**
     * These values are read only when reportProgress builds a ReportTask. start clears autoPlay,
     * so true is reported only if this is called after the last start.
     */
    public void setPlaybackFlags(boolean autoPlay, boolean isRecycle) {
        this.autoPlay = autoPlay;
        this.circulationModel = isRecycle;
    }

    /**
     * Report prepare
     */
    private void reportPrepared() {
        // Like the other report helpers, this drops the report when there is no handler or
        // callback.
        if (mainHandler == null || listener == null) {
            return;
        }
        final PlayerCallback safeListener = listener;
        mainHandler.postOrRun(new Runnable() {
            @Override
            public void run() {
                if (safeListener != null) {
                    safeListener.onPrepared();
                }
            }
        });
    }

    /**
     * Report data source
     */
    private void reportDataSource() {
        if (mainHandler == null || listener == null) {
            return;
        }
        final PlayerCallback safeListener = listener;
        // The path and cache flag are captured now, so the callback gets the values from
        // scheduling time even if onRecycle clears them before the runnable runs.
        final String path = playPath;
        final boolean cached = isCached;
        mainHandler.postOrRun(new Runnable() {
            @Override
            public void run() {
                if (safeListener != null) {
                    safeListener.onSourceReady(path, cached);
                }
            }
        });
    }

    /**
     * Report fetch start.
     */
    private void reportBuffering() {
        if (mainHandler == null || listener == null) {
            return;
        }
        final PlayerCallback safeListener = listener;
        final PlaybackInfo safeErrorInfo = errorInfo;
        mainHandler.postOrRun(new Runnable() {
            @Override
            public void run() {
                if (safeListener != null) {
                    // isCached and lastErrorCode are read when the runnable runs, not when it is
                    // posted. A setSourceId or clear in between changes what is reported.
                    safeListener.reportPlayStart(isCached, lastErrorCode,
                            safeErrorInfo != null ? safeErrorInfo.getDataSourceUrl() : "");
                }
            }
        });
    }

    /**
     * Report fetch end.
     */
    private void reportPlayEnd() {
        // If the handler or callback is missing, the window stays open and startCount is kept.
        if (startTime == -1 || mainHandler == null || listener == null) {
            return;
        }
        // The duration is now minus startTime. For example, a start at 1000 and a later start at
        // 5000 followed by this call at 8000 report 7000 with a count of 2.
        final long playDuration = startTime != 0 ? System.currentTimeMillis() - startTime : 0;
        final int count = startCount;
        // Resetting before posting closes the window, so a second call sends nothing until start
        // reopens it.
        startTime = -1;
        startCount = 0;
        final PlayerCallback safeListener = listener;
        mainHandler.postOrRun(new Runnable() {
            @Override
            public void run() {
                if (safeListener != null) {
                    safeListener.reportPlayDuration(playDuration, count);
                }
            }
        });
    }

    /**
     * Records the play start time if the position has not moved since scheduling.
     */
    private Runnable progressTicker = new Runnable() {
        // The ticker stamps lastPlayTime only while active and only when the position equals the
        // one scheduleProgress saved. Otherwise lastPlayTime stays 0 and reportProgress sends
        // nothing.
        @Override
        public void run() {
            if (!isActive) {
                return;
            }
            if (PlayerStates.getSafePosition(playerState) != lastPosition) {
                return;
            }
            lastPlayTime = System.currentTimeMillis();
        }
    };

    /**
     * Schedule stats.
     */
    private void scheduleProgress() {
        if (mainHandler == null) {
            return;
        }
        // Removing both pending runnables and zeroing lastPlayTime first drops any stamped play
        // time that has not been reported.
        mainHandler.removeCallbacks(progressTicker);
        mainHandler.removeCallbacks(reportTask);
        lastPlayTime = 0;
        if (!isActive) {
            return;
        }
        // The callback's suppression is honoured only until the controls have been hidden once,
        // because forceReport is never set back to false.
        if (listener != null && listener.isReportSuppressed() && !forceReport) {
            return;
        }
        long timeout = 0;
        // A delay of 300 is used when the player is completed, preparing, idle, paused or at
        // position 0. Otherwise the ticker is posted with no delay.
        if (PlayerStates.isCompleted(playerState)
                || PlayerStates.isPreparing(playerState)
                || PlayerStates.isIdle(playerState)
                || PlayerStates.isPaused(playerState)
                || PlayerStates.getSafePosition(playerState) == 0) {
            timeout = 300;
        }
        // progressTicker compares against this saved position.
        lastPosition = PlayerStates.getSafePosition(playerState);
        mainHandler.postDelayed(progressTicker, timeout);
    }

    /**
     * Report progress.
     */
    private void reportProgress() {
        if (mainHandler == null) {
            return;
        }
        mainHandler.removeCallbacks(progressTicker);
        // Zeroing lastPlayTime after the check means each stamp can be reported only once.
        if (lastPlayTime <= 0) {
            return;
        }
        long lastPlayEpoch = lastPlayTime;
        lastPlayTime = 0;

        if (listener == null) {
            return;
        }
        // playTime is the time since the stamp: a stamp at 2000 and a report at 9500 give 7500.
        // The position is read from the player now.
        long playTime = System.currentTimeMillis() - lastPlayEpoch;
        int position = PlayerStates.getSafePosition(playerState);
        String path = currentDataSource;
        // start calls reportProgress before incrementing, so a flush from start carries the
        // previous count.
        final int count = startCount;
        final PlayerCallback safeListener = listener;
        final boolean cached = isCached;

        // Only one session report waits at a time: an earlier unsent task is dropped for this one.
        mainHandler.removeCallbacks(reportTask);
        if (errorInfo != null) {
            errorInfo.getPosition();
        }
        reportTask = new ReportTask(safeListener, position, count, path, playTime,
                cached, PlayerUtils.isStorageWritable(Application.getInstance()), hasSeeked,
                autoPlay, circulationModel);
        mainHandler.postOrRun(reportTask);
    }
}
