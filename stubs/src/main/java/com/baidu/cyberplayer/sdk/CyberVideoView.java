// Stand-in for the Cyber video player engine's player view. It decodes and draws nothing, but it
// is a player in all else: it takes a video address, reads the video's length and size from its
// metadata (Android's MediaMetadataRetriever; a video without metadata has length and size 0),
// and keeps the player's state: prepared, playing or paused, a position that runs with the clock
// (times the speed) while playing, and completion at the end. Its listeners are called on the
// thread that set the video, in a player's order: video size and prepared after setVideoURI,
// first frame (CyberPlayerManager.MEDIA_INFO_FIRST_FRAME) after the first start, completion at
// the end.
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
    private int videoWidth;
    private int videoHeight;
    private long basePosition;
    private long playStartedAt;
    private float speed = 1f;

    private CyberPlayerManager.OnPreparedListener preparedListener;
    private CyberPlayerManager.OnCompletionListener completionListener;
    private CyberPlayerManager.OnErrorListener errorListener;
    private CyberPlayerManager.OnInfoListener infoListener;
    private CyberPlayerManager.OnVideoSizeChangedListener videoSizeListener;

    private final Runnable prepareTask = new Runnable() {
        @Override
        public void run() {
            prepare();
        }
    };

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
                listener.onInfo(CyberPlayerManager.MEDIA_INFO_FIRST_FRAME, 0);
            }
        }
    };

    public CyberVideoView(Context context) {
        this(context, null, 0);
    }

    public CyberVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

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

    /** Sets the video (headers go with a network request) and prepares it. */
    public synchronized void setVideoURI(Uri uri, Map<String, String> headers) {
        reset();
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        this.uri = uri;
        this.headers = headers;
        state = PREPARING;
        handler.post(prepareTask);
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
        handler.removeCallbacks(prepareTask);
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

    private void prepare() {
        Uri source;
        Map<String, String> sourceHeaders;
        synchronized (this) {
            if (state != PREPARING) {
                return;
            }
            source = uri;
            sourceHeaders = headers;
        }
        int length;
        int width;
        int height;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String scheme = source.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                retriever.setDataSource(source.toString(),
                        sourceHeaders != null ? sourceHeaders : Collections.<String, String>emptyMap());
            } else {
                retriever.setDataSource(getContext(), source);
            }
            length = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            synchronized (this) {
                if (state != PREPARING) {
                    return;
                }
                state = ERROR;
            }
            CyberPlayerManager.OnErrorListener listener = errorListener;
            if (listener != null) {
                listener.onError(CyberPlayerManager.MEDIA_ERROR_OPEN, 0);
            }
            return;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        boolean start;
        synchronized (this) {
            if (state != PREPARING) {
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
