/*
 * Collects settings through chained setters and copies them into a new Barrage on each build, so
 * one builder can make several barrages. Fields not set keep Java defaults, except type, which
 * starts as scrolling, and text size, which build fills in when it is not positive.
 */
package com.baidu.drama.app.detail.danmaku.render;

import android.content.Context;

import com.baidu.barrage.model.Barrage;
import com.baidu.barrage.model.android.BarrageContext;

/**
 * Builds one barrage for the barrage view of the given context.
 */
public class BarrageBuilder {

    /**
     * The scrolling kind, the one the detail page shows.
     */
    public static final int TYPE_SCROLL = 0;

    private final Context context;
    private final BarrageContext barrageContext;
    /**
     * Scrolling by default, so a barrage built without setType moves right to left.
     */
    private int type = TYPE_SCROLL;
    private CharSequence spannedText;
    private String text;
    /**
     * Colors are 0 when not set.
     */
    private int textColor;
    private int shadowColor;
    private int textSize;
    private long time;
    private boolean clickable;

    public BarrageBuilder(Context context, BarrageContext barrageContext) {
        this.context = context;
        this.barrageContext = barrageContext;
    }

    public BarrageBuilder setType(int type) {
        this.type = type;
        return this;
    }

    public BarrageBuilder setSpannedText(CharSequence spannedText) {
        this.spannedText = spannedText;
        return this;
    }

    public BarrageBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public BarrageBuilder setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public BarrageBuilder setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        return this;
    }

    /**
     * In pixels.
     */
    public BarrageBuilder setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    /**
     * Milliseconds into the video.
     */
    public BarrageBuilder setTime(long time) {
        this.time = time;
        return this;
    }

    public BarrageBuilder setClickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    /**
     * The scrolling kind becomes a right-to-left barrage; the barrage carries the context's flags.
     */
    public Barrage build() {
        Barrage barrage = new Barrage();
        // Any other type value passes through unchanged.
        barrage.type = type == TYPE_SCROLL ? Barrage.TYPE_SCROLL_RL : type;
        barrage.spannedText = spannedText;
        barrage.text = text;
        barrage.textColor = textColor;
        barrage.shadowColor = shadowColor;
        // Zero or negative falls back to 17 sp in pixels, e.g. scaledDensity 3.0 gives 51.
        barrage.textSize = textSize > 0 ? textSize
                : 17 * context.getResources().getDisplayMetrics().scaledDensity;
        barrage.setTime(time);
        barrage.setClickable(clickable);
        // Without a context the barrage keeps its default flags.
        if (barrageContext != null) {
            barrage.flags = barrageContext.globalFlags;
        }
        return barrage;
    }
}
