/*
 * Replaces the SeekBar's own touch handling with a relative drag. A press only records where it
 * started; once a move passes the touch slop, the bar enters a dragging state, shows its thumb and
 * shifts progress by the horizontal distance from the press point. The listener set through
 * setOnFanleSeekBarChangeListener gets start and stop calls from the drag code. It gets progress
 * calls through an inner listener that onFinishInflate installs, so progress forwarding exists
 * only after inflation from XML.
 */
package com.baidu.drama.app.detail.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.baidu.xray.agent.instrument.XrayTraceInstrument;

/**
 * 1. 点击不会改变进度
 * 2. 只在拖动进度条的时候显示滑块
 */

public class FanleSeekBar extends AppCompatSeekBar {

    /**
     * Copy of the minimum set through setMin; it stays 0 unless setMin is called, and it is used
     * to compute the drag range.
     */
    private int minValue;
    // used to judge if action down as scrolling action
    private float downX;
    private float downY;
    // used to judge action move as scrolling action
    private int touchSlop;
    /**
     * Progress at the moment of the press; each drag update adds its delta to this anchor rather
     * than to the current progress.
     */
    private int startProgress;
    /**
     * True from the moment the slop is crossed until release or cancel.
     */
    private boolean dragging;
    private SeekBar.OnSeekBarChangeListener seekBarListener;

    public FanleSeekBar(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public FanleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public FanleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        touchSlop = viewConfiguration.getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                XrayTraceInstrument.enterSeekBarOnProgressChanged(seekBar, progress, fromUser);
                if (seekBarListener != null) {
                    // dragging is passed as fromUser, so progress set from code while no drag is
                    // running reports false.
                    seekBarListener.onProgressChanged(seekBar, progress, dragging);
                }
                XrayTraceInstrument.exitSeekBarOnProgressChanged();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                XrayTraceInstrument.enterSeekBarOnStartTrackingTouch(seekBar);
                XrayTraceInstrument.exitSeekBarOnStartTrackingTouch();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                XrayTraceInstrument.enterSeekBarOnStopTrackingTouch(seekBar);
                XrayTraceInstrument.exitSeekBarOnStopTrackingTouch();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event while the bar is enabled, so the stock SeekBar never sees
        // the touch and cannot jump to a tapped position.
        return handleTouchEvent(event);
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        // The thumb starts invisible; handleTouchEvent raises its alpha to 255 only while
        // dragging.
        thumb.setAlpha(0);
    }

    @Override
    public synchronized void setMin(int min) {
        super.setMin(min);
        this.minValue = min;
    }

    private boolean handleTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press changes nothing, so a tap that never crosses the slop leaves progress as
                // it was.
                startProgress = getProgress();
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    updateProgress(event);
                    notifyStopTracking();
                    setPressed(false);
                    getThumb().setAlpha(0);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                float offsetX = event.getX() - downX;
                float offsetY = event.getY() - downY;

                // The offsets are truncated before the comparison: with a slop of 8, an offset of
                // 8.9 counts as 8 and does not start a drag, while 9.2 does.
                if ((Math.abs((int) offsetX) > touchSlop
                        || Math.abs((int) offsetY) > touchSlop)
                        && !dragging) {
                    setPressed(true);
                    getThumb().setAlpha(255);
                    notifyStartTracking();
                    // Keeps a scrolling parent from taking over the rest of the gesture once a
                    // drag has begun.
                    requestParentDisallowIntercept(true);
                    invalidate();
                    dragging = true;
                }

                if (dragging) {
                    updateProgress(event);
                }
                break;
            // A cancel ends the drag without a final update, keeping the progress from the last
            // move.
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    getThumb().setAlpha(0);
                    notifyStopTracking();
                    setPressed(false);
                }
                invalidate();
                break;
        }

        return true;
    }

    private void notifyStartTracking() {
        if (null != seekBarListener) {
            seekBarListener.onStartTrackingTouch(this);
        }
    }

    private void notifyStopTracking() {
        // The drag anchor and state are cleared before the listener is called.
        startProgress = 0;
        dragging = false;
        if (null != seekBarListener) {
            seekBarListener.onStopTrackingTouch(this);
        }
    }

    private void requestParentDisallowIntercept(boolean disallowIntercept) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    private void updateProgress(MotionEvent event) {
        int paddingLeft = super.getPaddingLeft();
        int paddingRight = super.getPaddingRight();
        int width = getWidth();
        int touchX = Math.round(event.getX());
        int seekbarWidth = width - paddingLeft - paddingRight;
        int max = getMax();
        int range = max - this.minValue;
        float distanceX = touchX - downX;
        // Example: width 400 with 20 padding on each side gives 360; with max 100 and min 0 the
        // range is 100, so a move from x 100 to 190 adds 90 / 360 × 100 = 25, taking a start of 40
        // to 65. The float is truncated, and setProgress keeps the result within min and max.
        float moveProgressNum = distanceX / seekbarWidth * range;
        float currentProgress = startProgress + moveProgressNum;
        setProgress((int) currentProgress);
    }

    /**
     * 对外提供回调作为监听
     *
     * @param onSeekBarChangeListener 监听事件
     */

    public void setOnFanleSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        // This listener receives the callbacks, because the stock setOnSeekBarChangeListener slot
        // is taken by the inner forwarding listener.
        this.seekBarListener = onSeekBarChangeListener;
    }
}
