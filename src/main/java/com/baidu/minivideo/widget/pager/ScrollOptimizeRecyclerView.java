/*
 * A RecyclerView that decides for itself when a touch move should be intercepted, favouring the
 * axis the finger mostly travels along. It records the tracked pointer and its start point on down
 * and pointer-down. On a move, unless it is already dragging, it only defers to RecyclerView's
 * interception once travel past touch slop clearly dominates on a scrollable axis. All other
 * actions go straight to the superclass.
 */
package com.baidu.minivideo.widget.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollOptimizeRecyclerView extends RecyclerView {

    /**
     * -1 until the first down event records a pointer.
     */
    private int activePointerId = -1;
    private int initialTouchX, initialTouchY;
    private int touchSlop;

    public ScrollOptimizeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Scaled touch slop is the minimum travel, in pixels, before a move counts as a scroll.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public ScrollOptimizeRecyclerView(Context context) {
        this(context, null);
    }

    public ScrollOptimizeRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        final int action = MotionEventCompat.getActionMasked(e);
        final int actionIndex = MotionEventCompat.getActionIndex(e);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(e, 0);
                // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
                // pixel.
                initialTouchX = (int) (e.getX() + 0.5f);
                initialTouchY = (int) (e.getY() + 0.5f);
                return super.onInterceptTouchEvent(e);
            case MotionEvent.ACTION_POINTER_DOWN:
                // The new pointer becomes the tracked one and resets the start point, so distance
                // is measured from where that finger landed.
                activePointerId = MotionEventCompat.getPointerId(e, actionIndex);
                initialTouchX = (int) (MotionEventCompat.getX(e, actionIndex) + 0.5f);
                initialTouchY = (int) (MotionEventCompat.getY(e, actionIndex) + 0.5f);
                return super.onInterceptTouchEvent(e);
            case MotionEvent.ACTION_MOVE:
                final int index = MotionEventCompat.findPointerIndex(e, activePointerId);
                // The tracked pointer is not in this event, so the move is not intercepted.
                if (index < 0) {
                    return false;
                }
                final int x = (int) (MotionEventCompat.getX(e, index) + 0.5f);
                final int y = (int) (MotionEventCompat.getY(e, index) + 0.5f);
                // Once dragging, RecyclerView's own logic keeps the gesture.
                if (getScrollState() == SCROLL_STATE_DRAGGING) {
                    return super.onInterceptTouchEvent(e);
                } else {
                    final int dx = x - initialTouchX;
                    final int dy = y - initialTouchY;
                    final boolean canScrollHorizontally = getLayoutManager().canScrollHorizontally();
                    final boolean canScrollVertically = getLayoutManager().canScrollVertically();
                    boolean startScroll = false;

                    // Horizontal is lenient: |dx| must exceed slop and be at least 0.6 of |dy|.
                    // With slop 8, dx 30 and dy 45 passes, since 30 >= 27.
                    if (canScrollHorizontally && Math.abs(dx) > touchSlop &&
                            Math.abs(dx) >= Math.abs(dy) * 0.6) {
                        startScroll = true;
                    }
                    // Vertical is stricter: |dy| must be at least 1.6 times |dx|. dy 40 with dx 30
                    // fails, since 40 < 48.
                    if (canScrollVertically &&
                            Math.abs(dy) > touchSlop && Math.abs(dy) >= Math.abs(dx) * 1.6) {
                        startScroll = true;
                    }
                    // Because of short-circuiting, super is only consulted when a scroll should
                    // start; otherwise the move is left to child views.
                    return startScroll && super.onInterceptTouchEvent(e);
                }
        }
        return super.onInterceptTouchEvent(e);
    }

}
