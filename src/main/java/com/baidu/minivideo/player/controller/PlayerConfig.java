package com.baidu.minivideo.player.controller;

/**
 * How a QuickVideoView plays its video. A view without one creates a default config.
 */
public class PlayerConfig {
    /**
     * How the video fills the view, passed to the player's setRenderStyle.
     */
    public int scalingMode;
    /**
     * Render path of the player; set to 1 when playback is restarted after a failure.
     */
    public int renderType;
    /**
     * Seeks land on the exact position instead of the nearest key frame.
     */
    public boolean accurateSeek;
    /**
     * The position is kept when an error stops playback, so a restart resumes there.
     */
    public boolean debugEnabled;
    /**
     * Errors are not recorded for a player that starts on its own.
     */
    public boolean autoPlay;
    /**
     * Id of a shared player this view takes over, or null.
     */
    public String stage;
    /**
     * The player may be kept for another view to take over.
     */
    public boolean cacheEnabled;
    /**
     * Length of the video in ms as the app knows it (0: unknown), for a video whose metadata gives none.
     */
    public int duration;
}
