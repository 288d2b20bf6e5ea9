/*
 * Read-only accessors describing current playback: its error, decoding mode, data source, position
 * and buffering.
 */
package com.baidu.minivideo.player.foundation.dispatch.controller;

public interface PlaybackInfo {

    int getErrorCode();

    String getErrorMsg();

    int getDecodeType();

    boolean isHardwareDecode();

    String getDataSourceUrl();

    long getPosition();

    int getBufferPercent();
}
