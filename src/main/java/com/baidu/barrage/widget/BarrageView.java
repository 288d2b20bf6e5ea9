/*
 * Drives a BarrageRenderer from the main thread. prepare gives the data its context and renderer,
 * parses on a new thread and posts the result back. A self-posting frame callback then advances
 * the renderer by the real time between frames, and a flag keeps at most one frame pending. Every
 * call that could make the view runnable again tries to schedule a frame. A generation counter
 * ties each parse result to the prepare that began it, and touches go to BarrageTouch first.
 */
package com.baidu.barrage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.barrage.core.BarrageRenderer;
import com.baidu.barrage.core.BarrageTouch;
import com.baidu.barrage.data.BarrageData;
import com.baidu.barrage.model.Barrage;
import com.baidu.barrage.model.IBarrages;
import com.baidu.barrage.model.android.BarrageContext;

/**
 * Shows barrages over the video. prepare parses a batch off the main thread; once prepared, start
 * runs the barrage clock from a time and every frame moves the barrages on, until pause, hide or
 * stop.
 */
public class BarrageView extends View {

    private final BarrageRenderer renderer = new BarrageRenderer();
    private final BarrageTouch touch;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean prepared;
    private boolean started;
    private boolean paused;
    /**
     * True while a frame is posted, so scheduleFrame never posts a second one.
     */
    private boolean frameScheduled;
    /**
     * Uptime of the previous frame or of scheduling, the base for the next advance step.
     */
    private long lastFrameTime;
    /**
     * Bumped by every prepare, stop and release, so a parse that finishes late is dropped.
     */
    private int generation;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // Cleared first so the scheduleFrame call at the end can post the next frame.
            frameScheduled = false;
            // A view that stopped running ends the chain here, until some call schedules a frame
            // again.
            if (!isRunning()) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            // Advances by real elapsed milliseconds, e.g. frames at 1000 and 1016 move the clock
            // 16 ms, so a late frame moves barrages further instead of slowing them.
            renderer.advance(now - lastFrameTime);
            lastFrameTime = now;
            invalidate();
            scheduleFrame();
        }
    };

    public BarrageView(Context context) {
        this(context, null);
    }

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touch = new BarrageTouch(this, renderer);
    }

    public void enableDrawingCache(boolean enabled) {
        renderer.setDrawingCacheEnabled(enabled);
    }

    public void setOverlapEnabled(boolean enabled) {
        renderer.setOverlapEnabled(enabled);
    }

    public void setCallback(BarrageRenderer.Callback callback) {
        renderer.setCallback(callback);
    }

    /**
     * Clicks hit a barrage within xOffset and yOffset pixels of its bounds.
     */
    public void setOnBarrageClickListener(BarrageTouch.ClickListener listener, float xOffset, float yOffset) {
        touch.setClickListener(listener, xOffset, yOffset);
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Parses the batch with the context in the background; the barrages replace the view's ones and
     * the callback hears onPrepared on the main thread.
     */
    public void prepare(final BarrageData data, BarrageContext context) {
        if (data == null) {
            return;
        }
        renderer.setContext(context);
        data.setConfig(context);
        data.setDisplayer(renderer);
        // Cleared at once so onDraw and the frame loop stop using the old batch while the new one
        // parses.
        prepared = false;
        // Captured so the posted result can tell whether a later prepare, stop or release came
        // after it.
        final int current = ++generation;
        Thread parser = new Thread(new Runnable() {
            @Override
            public void run() {
                // Parsing runs on the worker thread; the renderer is only touched in the posted
                // main-thread step.
                final IBarrages barrages = data.getBarrages();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A stale result is dropped without touching the renderer.
                        if (current != generation) {
                            return;
                        }
                        renderer.setBarrages(barrages);
                        // Re-seeks at the clock's present time so the new batch is placed against
                        // it.
                        renderer.seekTo(renderer.getCurrentTime());
                        prepared = true;
                        BarrageRenderer.Callback callback = renderer.getCallback();
                        if (callback != null) {
                            callback.onPrepared();
                        }
                        invalidate();
                        // Starts frames when start was called before parsing finished; otherwise a
                        // later start does it.
                        scheduleFrame();
                    }
                });
            }
        }, "barrage-prepare");
        // One new thread per prepare; an older one still running is not stopped, and the
        // generation check drops its result.
        parser.start();
    }

    public void addBarrages(IBarrages barrages) {
        renderer.addBarrages(barrages);
    }

    public void addBarrage(Barrage barrage) {
        renderer.addBarrage(barrage);
        invalidate();
    }

    /**
     * Runs the clock from time.
     */
    public void start(long time) {
        started = true;
        paused = false;
        // Before the first parse lands this seek and scheduling do not run frames; the post-parse
        // step starts them.
        renderer.seekTo(time);
        scheduleFrame();
    }

    /**
     * Shows the view and runs the clock from time.
     */
    public void showAndResumeDrawTask(long time) {
        // Made visible first, since isRunning requires VISIBLE for scheduleFrame to post.
        setVisibility(VISIBLE);
        renderer.seekTo(time);
        paused = false;
        scheduleFrame();
        invalidate();
    }

    public void seekTo(long time) {
        renderer.seekTo(time);
        invalidate();
    }

    public void pause() {
        // Only the flag changes; the pending frame sees it and ends the chain.
        paused = true;
    }

    public boolean isPaused() {
        return paused;
    }

    public void resume() {
        paused = false;
        scheduleFrame();
    }

    public void hide() {
        // The next frame sees the view as not running and stops; showAndResumeDrawTask starts it
        // again.
        setVisibility(INVISIBLE);
    }

    /**
     * Stops the clock and drops every barrage; the view must be prepared again.
     */
    public void stop() {
        started = false;
        paused = false;
        prepared = false;
        // Makes any parse still in flight stale, so it cannot refill the cleared renderer.
        generation++;
        renderer.clear();
        renderer.seekTo(0);
        invalidate();
    }

    public void release() {
        stop();
    }

    public long getCurrentTime() {
        return renderer.getCurrentTime();
    }

    private boolean isRunning() {
        // All four must hold, e.g. a started, prepared view that is paused or hidden stops
        // advancing.
        return started && prepared && !paused && getVisibility() == VISIBLE;
    }

    private void scheduleFrame() {
        if (frameScheduled || !isRunning()) {
            return;
        }
        frameScheduled = true;
        // Resets the base time so a pause or stall before this call is not counted into the next
        // advance.
        lastFrameTime = SystemClock.uptimeMillis();
        postOnAnimation(frame);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        renderer.setSize(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before the first parse lands or after stop.
        if (prepared) {
            renderer.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // BarrageTouch gets the event first; events it does not handle go to the default View
        // handling.
        return touch.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending frame and clears the flag, so a later resume or start can post again.
        removeCallbacks(frame);
        frameScheduled = false;
    }
}
