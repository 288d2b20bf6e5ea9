package com.baidu.barrage.model.android;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings every barrage of one view is shown with. Each setter bumps globalFlags, so barrages
 * measured under the old settings are measured again.
 */
public class BarrageContext {

    /**
     * How long a scrolling barrage takes to cross the view, in milliseconds of the video.
     */
    public static final long SCROLL_DURATION = 8000L;

    public int globalFlags;

    private boolean duplicateMergingEnabled;
    private boolean scrollEnabled = true;
    private int barrageMargin;
    private float scaleTextSize = 1f;
    private float alpha = 1f;
    private final Map<Integer, Integer> maximumLines = new HashMap<>();
    private final Map<Integer, Boolean> overlappingPrevented = new HashMap<>();
    private DefaultBarrageConfig drawer;
    private DefaultBarrageConfig.Proxy drawerProxy;

    public static BarrageContext create() {
        return new BarrageContext();
    }

    /**
     * When on, a barrage whose text is already on screen or waiting is left out.
     */
    public BarrageContext setDuplicateMergingEnabled(boolean enabled) {
        duplicateMergingEnabled = enabled;
        globalFlags++;
        return this;
    }

    public boolean isDuplicateMergingEnabled() {
        return duplicateMergingEnabled;
    }

    /**
     * When off, scrolling barrages are not shown.
     */
    public BarrageContext setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
        globalFlags++;
        return this;
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    /**
     * The gap, in pixels, kept between two barrages on one line.
     */
    public BarrageContext setBarrageMargin(int margin) {
        barrageMargin = margin;
        globalFlags++;
        return this;
    }

    public int getBarrageMargin() {
        return barrageMargin;
    }

    /**
     * Scales the text size barrages are measured and drawn with.
     */
    public BarrageContext setScaleTextSize(float scale) {
        scaleTextSize = scale;
        globalFlags++;
        return this;
    }

    public float getScaleTextSize() {
        return scaleTextSize;
    }

    public BarrageContext setAlpha(float alpha) {
        this.alpha = alpha;
        globalFlags++;
        return this;
    }

    public float getAlpha() {
        return alpha;
    }

    /**
     * The most lines each barrage type may use, by type. A type not given may use every line that
     * fits.
     */
    public BarrageContext setMaximumLines(Map<Integer, Integer> lines) {
        maximumLines.clear();
        if (lines != null) {
            maximumLines.putAll(lines);
        }
        globalFlags++;
        return this;
    }

    public Integer getMaximumLines(int type) {
        return maximumLines.get(type);
    }

    /**
     * By type: whether a barrage must never catch up with the one ahead of it on its line.
     */
    public BarrageContext preventOverlapping(Map<Integer, Boolean> prevented) {
        overlappingPrevented.clear();
        if (prevented != null) {
            overlappingPrevented.putAll(prevented);
        }
        globalFlags++;
        return this;
    }

    public boolean isOverlappingPrevented(int type) {
        Boolean prevented = overlappingPrevented.get(type);
        return prevented != null && prevented;
    }

    /**
     * The renderer that measures and draws the barrages, and an optional proxy told before each
     * barrage is measured.
     */
    public BarrageContext setDrawer(DefaultBarrageConfig drawer, DefaultBarrageConfig.Proxy proxy) {
        this.drawer = drawer;
        this.drawerProxy = proxy;
        globalFlags++;
        return this;
    }

    public DefaultBarrageConfig getDrawer() {
        if (drawer == null) {
            drawer = new DefaultBarrageConfig();
        }
        return drawer;
    }

    public DefaultBarrageConfig.Proxy getDrawerProxy() {
        return drawerProxy;
    }
}
