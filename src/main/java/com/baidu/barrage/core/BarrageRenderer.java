/*
 * Keeps the barrages of a batch in a time-sorted timeline. As the clock passes their times, it
 * moves them into a waiting list and from there onto free lines. nextIndex marks where the
 * timeline stops being due, and seekTo and addBarrage keep it in step. Each draw pulls in the due
 * entries, places what fits, then draws and prunes what is on screen. lastOnLine remembers the
 * newest barrage on each line, so findLine can judge the gap behind it.
 */
package com.baidu.barrage.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import com.baidu.barrage.model.Barrage;
import com.baidu.barrage.model.BarrageEvent;
import com.baidu.barrage.model.IBarrages;
import com.baidu.barrage.model.android.BarrageContext;
import com.baidu.barrage.model.android.DefaultBarrageConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lays out and draws the barrages of one view at the time of its clock. A barrage comes on at its
 * time, on the first line it fits, and scrolls from the right edge to the left one in
 * BarrageContext.SCROLL_DURATION. All calls come from the main thread, but measure, which the
 * batches call while they are prepared.
 */
public class BarrageRenderer {

    /**
     * Told about the renderer's progress.
     */
    public interface Callback {

        void onPrepared();

        /**
         * Called after every draw with the clock, whether or not anything was drawn.
         */
        void onEventUpdated(BarrageEvent event);

        /**
         * Called once for each barrage as it is placed on a line.
         */
        void onBarrageShown(Barrage barrage);

        /**
         * Called once when a draw finds the screen empty after an earlier draw had barrages on it.
         */
        void onDrawingFinished();
    }

    /**
     * How long a due barrage may wait for a free line before it is left out.
     */
    private static final long MAX_WAIT = 1000L;

    private final BarrageEvent clock = new BarrageEvent();
    /**
     * Every barrage of the batch, sorted by time; barrages with equal times keep the order they
     * were added in.
     */
    private final List<Barrage> timeline = new ArrayList<>();
    /**
     * Due barrages still waiting for a line; each one is dropped once it is more than MAX_WAIT
     * past its time.
     */
    private final List<Barrage> waiting = new ArrayList<>();
    /**
     * Placed barrages in placement order, so findBarrage, walking it backwards, meets the one
     * drawn last first.
     */
    private final List<Barrage> onScreen = new ArrayList<>();
    /**
     * Indexed by line: the barrage last placed on that line, or null; it grows with nulls as
     * higher lines are used.
     */
    private final List<Barrage> lastOnLine = new ArrayList<>();
    /**
     * Shared by measuring and drawing on the main thread; the public measure uses its own paint
     * instead.
     */
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Index of the first timeline entry that is not yet due; entries before it have been queued or
     * skipped.
     */
    private int nextIndex;
    private BarrageContext context = BarrageContext.create();
    private Callback callback;
    private boolean drawingCacheEnabled;
    private boolean overlapEnabled;
    /**
     * Whether the last draw left barrages on screen, so onDrawingFinished fires only on the change
     * to an empty screen.
     */
    private boolean drawing;
    private int width;
    private int height;
    /**
     * The tallest barrage height seen so far; it only grows, and clear and seekTo leave it as it
     * is.
     */
    private float lineHeight;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setContext(BarrageContext context) {
        // A null context is ignored and the current one is kept.
        if (context != null) {
            this.context = context;
        }
    }

    public void setDrawingCacheEnabled(boolean enabled) {
        drawingCacheEnabled = enabled;
    }

    /**
     * When set, a barrage that finds no free line runs over the line with the most room instead of
     * being left out.
     */
    public void setOverlapEnabled(boolean enabled) {
        overlapEnabled = enabled;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public BarrageEvent getClock() {
        return clock;
    }

    public long getCurrentTime() {
        return clock.getCurrentTime();
    }

    public void advance(long elapsed) {
        clock.advance(elapsed);
    }

    /**
     * Replaces every barrage with the batch.
     */
    public void setBarrages(IBarrages barrages) {
        clear();
        addBarrages(barrages);
    }

    public void addBarrages(IBarrages barrages) {
        if (barrages == null) {
            return;
        }
        for (Barrage barrage : barrages.getItems()) {
            addBarrage(barrage);
        }
    }

    /**
     * Keeps the timeline in time order. A barrage that is already due waits for a line at once.
     */
    public void addBarrage(Barrage barrage) {
        if (barrage == null) {
            return;
        }
        long now = clock.getCurrentTime();
        int index = timeline.size();
        // Walks back from the end and stops at the first entry not later than the barrage, so an
        // equal time goes after those already there and an ordered batch costs one step per
        // barrage.
        while (index > 0 && timeline.get(index - 1).getTime() > barrage.getTime()) {
            index--;
        }
        timeline.add(index, barrage);
        // The barrage lands among entries already passed, so nextIndex moves up to keep pointing
        // at the same next entry, and the barrage is queued only if it is at most MAX_WAIT late:
        // at clock 5000, a time of 4200 waits and one of 3500 is not queued.
        if (index < nextIndex) {
            nextIndex++;
            if (now - barrage.getTime() <= MAX_WAIT) {
                waiting.add(barrage);
            }
        }
    }

    /**
     * Clears the screen; the barrages from time on come on again as the clock reaches them.
     */
    public void seekTo(long time) {
        clock.update(time);
        onScreen.clear();
        waiting.clear();
        lastOnLine.clear();
        nextIndex = 0;
        // Skips only barrages strictly before time, so those exactly at time come on at the next
        // draw: with times 1000, 2000, 2000 and 3000, seekTo(2000) leaves nextIndex at 1.
        while (nextIndex < timeline.size() && timeline.get(nextIndex).getTime() < time) {
            nextIndex++;
        }
    }

    public void clear() {
        // The clock and lineHeight are kept.
        timeline.clear();
        onScreen.clear();
        waiting.clear();
        lastOnLine.clear();
        nextIndex = 0;
    }

    public void measure(Barrage barrage) {
        // A fresh paint, so measuring a batch does not change the text size of the shared paint
        // that draw works with.
        TextPaint measurePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        measure(barrage, measurePaint);
    }

    private void measure(Barrage barrage, TextPaint textPaint) {
        DefaultBarrageConfig.Proxy proxy = context.getDrawerProxy();
        if (proxy != null) {
            // The proxy runs first, so the barrage's content is up to date before it is measured.
            proxy.prepareDrawing(barrage);
        }
        textPaint.setTextSize(barrage.textSize * context.getScaleTextSize());
        drawerOf(barrage).measure(barrage, textPaint);
        // Stamping the current flags keeps needsMeasure false until the context changes; the
        // cached bitmap has the old size, so it is dropped.
        barrage.flags = context.globalFlags;
        barrage.cache = null;
    }

    private boolean needsMeasure(Barrage barrage) {
        // A width of 0 or less stands for not measured yet.
        return barrage.width <= 0 || barrage.flags != context.globalFlags;
    }

    private DefaultBarrageConfig drawerOf(Barrage barrage) {
        // A barrage's own style wins over the context's renderer.
        return barrage.getStyle() != null ? barrage.getStyle() : context.getDrawer();
    }

    /**
     * Puts the barrages that are due on their lines, then draws every barrage on screen.
     */
    public void draw(Canvas canvas) {
        long now = clock.getCurrentTime();
        // Queues due barrages in timeline order, so placeWaiting tries the earlier ones first.
        while (nextIndex < timeline.size() && timeline.get(nextIndex).getTime() <= now) {
            waiting.add(timeline.get(nextIndex++));
        }
        placeWaiting(now);

        Iterator<Barrage> iterator = onScreen.iterator();
        while (iterator.hasNext()) {
            Barrage barrage = iterator.next();
            // Barrages already on screen are measured again when the context has changed since
            // they were placed.
            if (needsMeasure(barrage)) {
                measure(barrage, paint);
            }
            float left = leftAt(barrage, now);
            // Removed once its right edge passes the left edge of the view, or when the clock is
            // before the time it set off; its bitmap reference is dropped with it.
            if (left + barrage.width < 0 || now < barrage.getStartTime()) {
                barrage.cache = null;
                iterator.remove();
                continue;
            }
            drawBarrage(barrage, canvas, left, barrage.getPosition());
        }

        if (callback != null) {
            callback.onEventUpdated(clock);
        }
        if (!onScreen.isEmpty()) {
            drawing = true;
        } else if (drawing) {
            drawing = false;
            if (callback != null) {
                callback.onDrawingFinished();
            }
        }
    }

    private void placeWaiting(long now) {
        Iterator<Barrage> iterator = waiting.iterator();
        while (iterator.hasNext()) {
            Barrage barrage = iterator.next();
            // A barrage that finds no line stays queued for the next frame until it is overdue.
            if (now - barrage.getTime() > MAX_WAIT || !isAccepted(barrage)) {
                iterator.remove();
                continue;
            }
            // findLine needs the measured width and height.
            if (needsMeasure(barrage)) {
                measure(barrage, paint);
            }
            int line = findLine(barrage, now);
            if (line < 0) {
                continue;
            }
            iterator.remove();
            // It sets off now, not at its own time, so a barrage that waited runs late by the
            // length of its wait.
            barrage.setStartTime(now);
            // Uses lineHeight as it is now; barrages placed earlier keep their tops if lineHeight
            // grows later.
            barrage.setPosition(line * lineHeight);
            while (lastOnLine.size() <= line) {
                lastOnLine.add(null);
            }
            lastOnLine.set(line, barrage);
            onScreen.add(barrage);
            barrage.setShown(true);
            if (callback != null) {
                callback.onBarrageShown(barrage);
            }
        }
    }

    private boolean isAccepted(Barrage barrage) {
        if (barrage.type == Barrage.TYPE_SCROLL_RL && !context.isScrollEnabled()) {
            return false;
        }
        // Duplicates are found by equal text, among barrages on screen only.
        if (context.isDuplicateMergingEnabled() && barrage.text != null) {
            for (Barrage shown : onScreen) {
                if (shown != barrage && barrage.text.equals(shown.text)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The first line the barrage fits on, -1 for none.
     */
    private int findLine(Barrage barrage, long now) {
        // Raised before the lines are counted, so that this barrage fits in one line.
        lineHeight = Math.max(lineHeight, barrage.height);
        if (lineHeight <= 0 || width <= 0) {
            return -1;
        }
        // Example: a height of 300 and a lineHeight of 40 give 7 lines, and a maximum of 5 for the
        // type then leaves 5.
        int lines = (int) (height / lineHeight);
        Integer maxLines = context.getMaximumLines(barrage.type);
        if (maxLines != null) {
            lines = Math.min(lines, maxLines);
        }
        int roomiest = -1;
        float roomiestTail = Float.MAX_VALUE;
        for (int line = 0; line < lines; line++) {
            Barrage last = line < lastOnLine.size() ? lastOnLine.get(line) : null;
            // A line is free when nothing was placed on it or its last barrage has since left the
            // screen.
            if (last == null || !onScreen.contains(last)) {
                return line;
            }
            float tail = leftAt(last, now) + last.width;
            if (fitsBehind(last, tail, barrage, now)) {
                return line;
            }
            // The roomiest line is the one whose last barrage has its right edge furthest left.
            if (tail < roomiestTail) {
                roomiestTail = tail;
                roomiest = line;
            }
        }
        // When no line fits, the roomiest line is used only with overlap enabled or a priority
        // above 0; it stays -1 when there are no lines.
        return overlapEnabled || barrage.priority > 0 ? roomiest : -1;
    }

    private boolean fitsBehind(Barrage last, float lastTail, Barrage barrage, long now) {
        float margin = context.getBarrageMargin();
        // The last barrage must be fully in, with a margin behind it: with width 1000 and margin
        // 20, a tail at 990 fails.
        if (lastTail + margin > width) {
            return false;
        }
        // A longer barrage moves faster, so it could catch up with the last one; the check below
        // rules that out.
        if (!context.isOverlappingPrevented(barrage.type)) {
            return true;
        }
        // Where the new barrage is when the last one leaves the screen, its tail then at 0.
        long lastEnd = last.getStartTime() + BarrageContext.SCROLL_DURATION;
        // Both barrages move at constant speed, so the gap between them changes linearly, and
        // checking it now and at lastEnd covers the whole ride. Example: width 1000, the last
        // barrage set off 6000 ago, and the new one is 200 wide; progress is 0.25 and left is 1000
        // - 0.25 * 1200 = 700.
        float progress = (lastEnd - now) / (float) BarrageContext.SCROLL_DURATION;
        float left = width - progress * (width + barrage.width);
        return left >= margin;
    }

    private float leftAt(Barrage barrage, long now) {
        // The left edge goes from width at startTime to -barrage.width after SCROLL_DURATION: with
        // width 1000 and a barrage 200 wide, at 4000 ms it is at 1000 - 0.5 * 1200 = 400.
        float progress = (now - barrage.getStartTime()) / (float) BarrageContext.SCROLL_DURATION;
        return width - progress * (width + barrage.width);
    }

    private void drawBarrage(Barrage barrage, Canvas canvas, float left, float top) {
        // The context alpha runs from 0 to 1; 0.5 gives 127.
        int alpha = (int) (context.getAlpha() * 255);
        if (drawingCacheEnabled) {
            // The bitmap is built once and reused until measure or removal drops it; when it
            // cannot be built, the barrage is drawn directly.
            if (barrage.cache == null) {
                barrage.cache = buildCache(barrage);
            }
            if (barrage.cache != null) {
                bitmapPaint.setAlpha(alpha);
                canvas.drawBitmap(barrage.cache, left, top, bitmapPaint);
                return;
            }
        }
        // The shared paint still holds the size of the last barrage drawn, so the size is set for
        // each one.
        paint.setTextSize(barrage.textSize * context.getScaleTextSize());
        if (alpha < 255) {
            // Below full opacity, drawing goes through a layer the size of the barrage, which is
            // restored right after.
            canvas.saveLayerAlpha(left, top, left + barrage.width, top + barrage.height, alpha);
            drawerOf(barrage).draw(barrage, canvas, left, top, paint);
            canvas.restore();
        } else {
            drawerOf(barrage).draw(barrage, canvas, left, top, paint);
        }
    }

    private Bitmap buildCache(Barrage barrage) {
        // Sizes round up, so a width of 120.3 gives a bitmap 121 pixels wide; an empty size gives
        // no bitmap.
        int cacheWidth = (int) Math.ceil(barrage.width);
        int cacheHeight = (int) Math.ceil(barrage.height);
        if (cacheWidth <= 0 || cacheHeight <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(cacheWidth, cacheHeight, Bitmap.Config.ARGB_8888);
        paint.setTextSize(barrage.textSize * context.getScaleTextSize());
        // Drawn at the origin, since the bitmap itself is placed at the barrage's position.
        drawerOf(barrage).draw(barrage, new Canvas(bitmap), 0, 0, paint);
        return bitmap;
    }

    /**
     * The clickable barrage on screen under (x, y), each one's bounds widened by xOffset and
     * yOffset; the one drawn last wins.
     */
    public Barrage findBarrage(float x, float y, float xOffset, float yOffset) {
        long now = clock.getCurrentTime();
        for (int i = onScreen.size() - 1; i >= 0; i--) {
            Barrage barrage = onScreen.get(i);
            if (!barrage.isClickable()) {
                continue;
            }
            float left = leftAt(barrage, now);
            float top = barrage.getPosition();
            // Example: a barrage at left 400 that is 200 wide, with an xOffset of 10, takes x from
            // 390 to 610.
            if (x >= left - xOffset && x <= left + barrage.width + xOffset
                    && y >= top - yOffset && y <= top + barrage.height + yOffset) {
                return barrage;
            }
        }
        return null;
    }
}
