// Stand-in for the Cyber video player engine's player view. It decodes and draws nothing, but it
// is a player in all else: it takes a video address, reads the video's length and size from its
// metadata (Android's MediaMetadataRetriever, on a worker thread; a video without metadata has
// size 0 and the length the app gave, and fails through the error listener without either), and
// keeps the player's state: prepared, playing or paused, a position that runs with the clock
// (times the speed) while playing, and completion at the end. Drawing and sounding nothing, it
// takes the render style, volume, seek and cache choices and has no use for them. Its listeners
// are called on the thread that set the video, in a player's order: video size, prepared and
// buffering (the whole video, 100) after setVideoURI, first frame (info 904) after the first
// start, completion at the end.
package com.baidu.cyberplayer.sdk;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Collections;
import java.util.Map;

public class CyberVideoView extends FrameLayout {
    /** Info: the first frame of the video is shown. */
    private static final int MEDIA_INFO_FIRST_FRAME = 904;
    /** Error: the video cannot be read. */
    private static final int MEDIA_ERROR_OPEN = 1;

    private static final int IDLE = 0;
    private static final int PREPARING = 1;
    private static final int PREPARED = 2;
    private static final int PLAYING = 3;
    private static final int PAUSED = 4;
    private static final int COMPLETED = 5;
    private static final int ERROR = -1;

    private final int windowType;
    private Handler handler = new Handler(Looper.getMainLooper());
    private int state = IDLE;
    private boolean startWhenPrepared;
    private boolean firstFrameShown;
    private Uri uri;
    private Map<String, String> headers;
    private int duration;
    /** The length the app knows the video to have, in ms (0: none), used where the metadata gives none. */
    private int durationHint;
    private int videoWidth;
    private int videoHeight;
    private long basePosition;
    private long playStartedAt;
    private float speed = 1f;
    /** Counts the videos set, so a worker's result for an earlier one is dropped. */
    private int generation;

    private CyberPlayerManager.OnPreparedListener preparedListener;
    private CyberPlayerManager.OnCompletionListener completionListener;
    private CyberPlayerManager.OnErrorListener errorListener;
    private CyberPlayerManager.OnInfoListener infoListener;
    private CyberPlayerManager.OnVideoSizeChangedListener videoSizeListener;
    private CyberPlayerManager.OnBufferingUpdateListener bufferingListener;

    private final Runnable completionTask = new Runnable() {
        @Override
        public void run() {
            complete();
        }
    };

    private final Runnable firstFrameTask = new Runnable() {
        @Override
        public void run() {
            CyberPlayerManager.OnInfoListener listener = infoListener;
            if (listener != null) {
                listener.onInfo(MEDIA_INFO_FIRST_FRAME, 0);
            }
        }
    };

    public CyberVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        windowType = 0;
    }

    /** windowType: the kind of surface the video would be drawn on. */
    public CyberVideoView(Context context, int windowType) {
        super(context);
        this.windowType = windowType;
    }

    public void setOnPreparedListener(CyberPlayerManager.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(CyberPlayerManager.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(CyberPlayerManager.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnInfoListener(CyberPlayerManager.OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnVideoSizeChangedListener(CyberPlayerManager.OnVideoSizeChangedListener listener) {
        videoSizeListener = listener;
    }

    public void setOnBufferingUpdateListener(CyberPlayerManager.OnBufferingUpdateListener listener) {
        bufferingListener = listener;
    }

    /** How the video fills the view. */
    public void setRenderStyle(int style) {
    }

    public void setVolume(float left, float right) {
    }

    /** Seeks land on the exact position instead of the nearest key frame. */
    public void setAccurateSeek(boolean accurate) {
    }

    /** The player may be kept for another view to take over. */
    public void setCacheEnabled(boolean enabled) {
    }

    /**
     * Sets the video (headers go with a network request) and prepares it on a worker thread; the
     * results come back on this thread.
     */
    public synchronized void setVideoURI(Uri uri, Map<String, String> headers) {
        reset();
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        this.uri = uri;
        this.headers = headers;
        state = PREPARING;
        final int video = generation;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                prepare(video);
            }
        }, "CyberVideoView-prepare");
        worker.setDaemon(true);
        worker.start();
    }

    public synchronized void setDurationHint(int msec) {
        durationHint = msec;
    }

    /** The address of the video, or null. */
    public synchronized String getDataSource() {
        return uri == null ? null : uri.toString();
    }

    public synchronized void start() {
        if (state == PREPARING) {
            startWhenPrepared = true;
            return;
        }
        if (state != PREPARED && state != PAUSED && state != COMPLETED) {
            return;
        }
        if (state == COMPLETED) {
            basePosition = 0;
        }
        state = PLAYING;
        playStartedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
        if (!firstFrameShown) {
            firstFrameShown = true;
            handler.post(firstFrameTask);
        }
    }

    public synchronized void pause() {
        startWhenPrepared = false;
        if (state == PLAYING) {
            basePosition = getCurrentPosition();
            state = PAUSED;
            handler.removeCallbacks(completionTask);
        }
    }

    public synchronized void seekTo(int msec) {
        if (state != PREPARED && state != PLAYING && state != PAUSED && state != COMPLETED) {
            return;
        }
        basePosition = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        if (state == COMPLETED) {
            state = PAUSED;
        }
        if (state == PLAYING) {
            playStartedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
    }

    /** The playing speed: 1 is normal. */
    public synchronized void setSpeed(float speed) {
        if (state == PLAYING) {
            basePosition = getCurrentPosition();
            playStartedAt = SystemClock.uptimeMillis();
        }
        this.speed = speed;
        if (state == PLAYING) {
            scheduleCompletion();
        }
    }

    public synchronized boolean isPlaying() {
        return state == PLAYING;
    }

    public synchronized int getCurrentPosition() {
        long position = basePosition;
        if (state == PLAYING) {
            position += (long) ((SystemClock.uptimeMillis() - playStartedAt) * speed);
        }
        if (duration > 0 && position > duration) {
            position = duration;
        }
        return (int) position;
    }

    /** The length of the video in ms, 0 when unknown. */
    public synchronized int getDuration() {
        return duration;
    }

    public synchronized int getVideoWidth() {
        return videoWidth;
    }

    public synchronized int getVideoHeight() {
        return videoHeight;
    }

    /** Stops and forgets the video. */
    public synchronized void stopPlayback() {
        reset();
    }

    private void reset() {
        generation++;
        handler.removeCallbacks(completionTask);
        handler.removeCallbacks(firstFrameTask);
        state = IDLE;
        startWhenPrepared = false;
        firstFrameShown = false;
        uri = null;
        headers = null;
        duration = 0;
        videoWidth = 0;
        videoHeight = 0;
        basePosition = 0;
    }

    /** Runs on the worker: reads the metadata of the video numbered video and posts the result. */
    private void prepare(final int video) {
        Uri source;
        Map<String, String> sourceHeaders;
        Handler target;
        int hint;
        synchronized (this) {
            if (state != PREPARING || generation != video) {
                return;
            }
            source = uri;
            sourceHeaders = headers;
            target = handler;
            hint = durationHint;
        }
        final int length;
        final int width;
        final int height;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String scheme = source.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                retriever.setDataSource(source.toString(),
                        sourceHeaders != null ? sourceHeaders : Collections.<String, String>emptyMap());
            } else {
                retriever.setDataSource(getContext(), source);
            }
            int metadata = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            length = metadata > 0 ? metadata : hint;
            width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            target.post(new Runnable() {
                @Override
                public void run() {
                    fail(video);
                }
            });
            return;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        target.post(new Runnable() {
            @Override
            public void run() {
                if (length > 0) {
                    prepared(video, length, width, height);
                } else {
                    fail(video);
                }
            }
        });
    }

    private void fail(int video) {
        synchronized (this) {
            if (state != PREPARING || generation != video) {
                return;
            }
            state = ERROR;
        }
        CyberPlayerManager.OnErrorListener listener = errorListener;
        if (listener != null) {
            listener.onError(MEDIA_ERROR_OPEN, 0);
        }
    }

    private void prepared(int video, int length, int width, int height) {
        boolean start;
        synchronized (this) {
            if (state != PREPARING || generation != video) {
                return;
            }
            duration = length;
            videoWidth = width;
            videoHeight = height;
            state = PREPARED;
            start = startWhenPrepared;
            startWhenPrepared = false;
        }
        CyberPlayerManager.OnVideoSizeChangedListener sizeListener = videoSizeListener;
        if (sizeListener != null && width > 0 && height > 0) {
            sizeListener.onVideoSizeChanged(width, height);
        }
        CyberPlayerManager.OnPreparedListener listener = preparedListener;
        if (listener != null) {
            listener.onPrepared();
        }
        CyberPlayerManager.OnBufferingUpdateListener buffering = bufferingListener;
        if (buffering != null) {
            buffering.onBufferingUpdate(100);
        }
        if (start) {
            start();
        }
    }

    private void complete() {
        synchronized (this) {
            if (state != PLAYING) {
                return;
            }
            basePosition = duration;
            state = COMPLETED;
        }
        CyberPlayerManager.OnCompletionListener listener = completionListener;
        if (listener != null) {
            listener.onCompletion();
        }
    }

    /** Completion comes at the end of a video of known length. */
    private void scheduleCompletion() {
        handler.removeCallbacks(completionTask);
        if (duration > 0 && speed > 0) {
            handler.postDelayed(completionTask, (long) Math.ceil((duration - basePosition) / speed));
        }
    }

    private static int parse(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
