/*
 * Callback receiving a newly reported playback speed.
 */
package com.baidu.minivideo.player.foundation.ui;

public interface SpeedListener {

    void onSpeedChanged(float speed);
}
