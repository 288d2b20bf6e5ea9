package com.baidu.hao123.framework.ptr.indicator;

/**
 * How far the header of a PtrFrameLayout is pulled out, in pixels, now and before the last move.
 */
public class PtrIndicator {

    private int currentPosY = 0;
    private int lastPosY = 0;

    public int getCurrentPosY() {
        return currentPosY;
    }

    public int getLastPosY() {
        return lastPosY;
    }

    /**
     * Moves to the position; the previous one becomes the last position.
     */
    public void setCurrentPos(int posY) {
        lastPosY = currentPosY;
        currentPosY = posY;
    }
}
