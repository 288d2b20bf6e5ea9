package com.baidu.barrage.model;

/**
 * The barrage clock: the time, in milliseconds of the video, that the barrages are drawn at. It
 * runs at density times real time.
 */
public class BarrageEvent {

    /**
     * How fast every barrage clock runs against real time: 2 plays barrages at double speed.
     */
    public static float density = 1f;

    private long currentTime;

    public long getCurrentTime() {
        return currentTime;
    }

    public void update(long time) {
        currentTime = time;
    }

    /**
     * Moves the clock on by elapsed real milliseconds.
     */
    public void advance(long elapsed) {
        if (elapsed > 0) {
            currentTime += (long) (elapsed * density);
        }
    }
}
