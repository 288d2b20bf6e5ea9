package com.baidu.barrage.model;

import android.graphics.Bitmap;

import com.baidu.barrage.model.android.DefaultBarrageConfig;

import java.util.ArrayList;

/**
 * One barrage: what it says, how it looks, when it appears and where it is drawn. The renderer
 * fills width, height and the position when it measures and places it.
 */
public class Barrage {

    /**
     * A barrage that scrolls from the right edge to the left one.
     */
    public static final int TYPE_SCROLL_RL = 1;

    public int type = TYPE_SCROLL_RL;

    public String text;

    /**
     * Styled text; when set, the spanned renderer draws it instead of text.
     */
    public CharSequence spannedText;

    public int textColor;

    public int shadowColor;

    /**
     * Text size in pixels.
     */
    public float textSize;

    /**
     * A barrage with a priority above 0 is placed even when no line is free.
     */
    public int priority;

    /**
     * The caller's data for this barrage.
     */
    public Object tag;

    /**
     * The BarrageContext flags it was measured with. A context change makes it measure again.
     */
    public int flags;

    /**
     * Its drawing, when the view caches drawings.
     */
    public Bitmap cache;

    public ArrayList<BarrageSpanIndex> spanIndex;

    /**
     * Measured size in pixels, paddings included.
     */
    public float width;
    public float height;

    private long time;
    private boolean clickable;
    private boolean praisable;
    private boolean shown;
    private int leftPadding;
    private int rightPadding;
    private int verticalPadding;
    private DefaultBarrageConfig style;

    /**
     * Where it is on screen: the time it set off from the right edge, and its top.
     */
    private long startTime;
    private float top;

    /**
     * Milliseconds into the video at which it appears.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isPraisable() {
        return praisable;
    }

    /**
     * True once it has been placed on screen.
     */
    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public int getLeftPadding() {
        return leftPadding;
    }

    public void setLeftPadding(int leftPadding) {
        this.leftPadding = leftPadding;
    }

    public int getRightPadding() {
        return rightPadding;
    }

    public void setRightPadding(int rightPadding) {
        this.rightPadding = rightPadding;
    }

    public int getVerticalPadding() {
        return verticalPadding;
    }

    public void setVerticalPadding(int verticalPadding) {
        this.verticalPadding = verticalPadding;
    }

    /**
     * The renderer that measures and draws it; null leaves it to the context's renderer.
     */
    public DefaultBarrageConfig getStyle() {
        return style;
    }

    public void setStyle(DefaultBarrageConfig style) {
        this.style = style;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * The top of the line it runs on, in pixels from the top of the barrage view.
     */
    public float getPosition() {
        return top;
    }

    public void setPosition(float top) {
        this.top = top;
    }
}
