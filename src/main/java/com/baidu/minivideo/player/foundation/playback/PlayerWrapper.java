/*
 * Wraps a PlayerHost so callers can pause it, query its state and rotation, and release it. Host
 * calls fall back to 0 or do nothing when the host is null. Release first stops the host if
 * setFlags asked for that, then unregisters this wrapper from the PlayerManager singleton.
 */
package com.baidu.minivideo.player.foundation.playback;

import android.text.TextUtils;

import com.baidu.minivideo.player.foundation.PlayerManager;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayerWrapper {
    private PlayerHost host;
    private IMediaPlayer mediaPlayer;
    private boolean stopOnRelease;
    private boolean attached;

    public PlayerWrapper(PlayerHost host) {
        this.host = host;
        // The player is read only once, here, so getMediaPlayer and getUniqueID keep returning
        // this instance even if the host later holds a different one.
        this.mediaPlayer = host.getMediaPlayer();
    }

    public void pause() {
        if (host != null) {
            host.pause();
        }
    }

    /**
     * Both flags are replaced together. Until this is called, stopOnRelease is false, so release
     * only unregisters.
     */
    public void setFlags(boolean attached, boolean stopOnRelease) {
        this.attached = attached;
        this.stopOnRelease = stopOnRelease;
    }

    public void release() {
        // Stopping comes before removeTask, so the host is stopped while this wrapper is still
        // registered.
        if (stopOnRelease && host != null) {
            host.stop();
        }
        PlayerManager.getInstance().removeTask(this);
    }

    public boolean isAttached() {
        return attached;
    }

    public IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Valid needs a host, a player and a non-empty unique ID, so a player that reports a null or
     * "" ID counts as invalid.
     */
    public boolean isValid() {
        return host != null && mediaPlayer != null && !TextUtils.isEmpty(getUniqueID());
    }

    public String getUniqueID() {
        return mediaPlayer == null ? null : mediaPlayer.getUniqueID();
    }

    public int getCurrentState() {
        return host == null ? 0 : host.getCurrentState();
    }

    public int getVideoRotationDegree() {
        return host == null ? 0 : host.getVideoRotationDegree();
    }

    public interface PlayerHost {
        IMediaPlayer getMediaPlayer();

        void pause();

        void stop();

        int getCurrentState();

        int getVideoRotationDegree();
    }
}
