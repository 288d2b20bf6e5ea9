package com.baidu.minivideo.player.controller;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.baidu.cyberplayer.sdk.CyberPlayerManager;
import com.baidu.minivideo.player.foundation.PlayerManager;
import com.baidu.minivideo.player.foundation.playback.PlayerWrapper;
import com.baidu.minivideo.player.foundation.render.CyberRenderView;
import com.baidu.minivideo.player.foundation.thread.BackgroundHandler;

import java.util.Map;
import java.util.UUID;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * IMediaPlayer over the Cyber video engine: the engine's player view (a CyberRenderView) plays
 * the video and is the view QuickVideoView shows. Each player is registered with PlayerManager
 * under a unique id until it is released.
 */
public class CyberMediaPlayer implements IMediaPlayer {
    /**
     * The engine is built on ijkplayer (see PlayerUtils.getPlayerTypeName).
     */
    private static final int PLAYER_TYPE_CYBER = 1;

    private final String uniqueId = UUID.randomUUID().toString();
    private final BackgroundHandler jobHandler;
    private final CyberRenderView renderView;
    private volatile boolean released;

    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;
    private OnVideoSizeChangedListener videoSizeListener;
    private OnBufferingUpdateListener bufferingUpdateListener;
    private OnOverMaxPlayerCountListener overMaxPlayerCountListener;

    public CyberMediaPlayer(Context context, PlayerConfig config, BackgroundHandler jobHandler) {
        this.jobHandler = jobHandler;
        // the render type picks the kind of surface the engine draws on
        renderView = new CyberRenderView(context, config.renderType);
        renderView.setAccurateSeek(config.accurateSeek);
        renderView.setCacheEnabled(config.cacheEnabled);
        renderView.setDurationHint(config.duration);
        renderView.setOnPreparedListener(new CyberPlayerManager.OnPreparedListener() {
            @Override
            public void onPrepared() {
                OnPreparedListener l = preparedListener;
                if (l != null) {
                    l.onPrepared(CyberMediaPlayer.this);
                }
            }
        });
        renderView.setOnCompletionListener(new CyberPlayerManager.OnCompletionListener() {
            @Override
            public void onCompletion() {
                OnCompletionListener l = completionListener;
                if (l != null) {
                    l.onCompletion(CyberMediaPlayer.this);
                }
            }
        });
        renderView.setOnErrorListener(new CyberPlayerManager.OnErrorListener() {
            @Override
            public boolean onError(int what, int extra) {
                OnErrorListener l = errorListener;
                return l != null && l.onError(CyberMediaPlayer.this, what, extra);
            }
        });
        renderView.setOnInfoListener(new CyberPlayerManager.OnInfoListener() {
            @Override
            public boolean onInfo(int what, int extra) {
                OnInfoListener l = infoListener;
                return l != null && l.onInfo(CyberMediaPlayer.this, what, extra);
            }
        });
        renderView.setOnVideoSizeChangedListener(new CyberPlayerManager.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                OnVideoSizeChangedListener l = videoSizeListener;
                if (l != null) {
                    // the engine reports square pixels
                    l.onVideoSizeChanged(CyberMediaPlayer.this, width, height, 1, 1);
                }
            }
        });
        renderView.setOnBufferingUpdateListener(new CyberPlayerManager.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(int percent) {
                OnBufferingUpdateListener l = bufferingUpdateListener;
                if (l != null) {
                    l.onBufferingUpdate(CyberMediaPlayer.this, percent);
                }
            }
        });
        PlayerManager.getInstance().addPlayer(this);
    }

    /**
     * The player a view registered for sharing under stage (its unique id), or null.
     */
    public static PlayerWrapper getSession(String stage) {
        return PlayerManager.getInstance().getTask(stage);
    }

    public int getPlayerType() {
        return PLAYER_TYPE_CYBER;
    }

    @Override
    public boolean isValid() {
        return !released;
    }

    @Override
    public String getUniqueID() {
        return uniqueId;
    }

    @Override
    public void setDataSource(Uri uri, Map<String, String> headers) {
        renderView.setVideoURI(uri, headers);
    }

    @Override
    public String getDataSource() {
        return renderView.getDataSource();
    }

    @Override
    public View getVideoView() {
        return released ? null : renderView;
    }

    @Override
    public void setRenderStyle(int style) {
        renderView.setRenderStyle(style);
    }

    @Override
    public void start() {
        renderView.start();
    }

    @Override
    public void pause() {
        renderView.pause();
    }

    @Override
    public void seekTo(long msec) {
        renderView.seekTo((int) msec);
    }

    @Override
    public boolean isPlaying() {
        return !released && renderView.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        return renderView.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return renderView.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return renderView.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return renderView.getVideoHeight();
    }

    @Override
    public void setVolume(float left, float right) {
        renderView.setVolume(left, right);
    }

    @Override
    public void setSpeed(float speed) {
        renderView.setSpeed(speed);
    }

    /**
     * Stops the engine on the player's job thread and takes the player out of PlayerManager.
     */
    @Override
    public void release() {
        if (released) {
            return;
        }
        released = true;
        PlayerManager.getInstance().removePlayer(this);
        jobHandler.postOrRun(new Runnable() {
            @Override
            public void run() {
                renderView.stopPlayback();
            }
        });
    }

    /**
     * PlayerManager holds more players than allowed: the view is told so it can let this one go.
     */
    @Override
    public void overMaxSize() {
        OnOverMaxPlayerCountListener l = overMaxPlayerCountListener;
        if (l != null) {
            l.onOverMaxPlayerCount();
        }
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        videoSizeListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    @Override
    public void setOnOverMaxPlayerCountListener(OnOverMaxPlayerCountListener listener) {
        overMaxPlayerCountListener = listener;
    }
}
