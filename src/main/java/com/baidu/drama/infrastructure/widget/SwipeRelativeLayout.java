/*
 * A RelativeLayout that watches every touch passing through it and calls SwipeListener.onSwipe
 * when a gesture moves right far enough. The gesture must also stay within a vertical band and
 * keep a low vertical speed. Events are still dispatched to children as usual, so detection does
 * not consume touches. A VelocityTracker lives for one gesture: it is created on the first event
 * and recycled when the gesture ends with ACTION_UP.
 */
package com.baidu.drama.infrastructure.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.RelativeLayout;

import com.baidu.hao123.framework.utils.UnitUtils;

public class SwipeRelativeLayout extends RelativeLayout {

    /**
     * These thresholds are static and shared by every instance. Each is converted from dp to
     * pixels once, using the first instance's context, and reused after that.
     */
    private static int maxFlingVelocity;
    private static int minSwipeDistance;
    private static int maxVerticalOffset;

    private VelocityTracker velocityTracker;

    private float downX;
    private float downY;
    private float currentX;
    private float currentY;

    private SwipeListener swipeListener;
    private boolean swipeFired;

    public SwipeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        if (maxFlingVelocity == 0) {
            maxFlingVelocity = UnitUtils.dip2px(context, 1000);
        }
        if (minSwipeDistance == 0) {
            minSwipeDistance = UnitUtils.dip2px(context, 70);
        }
        if (maxVerticalOffset == 0) {
            maxVerticalOffset = UnitUtils.dip2px(context, 100);
        }
        // Being clickable lets the layout's own touch handling consume the gesture, so later MOVE
        // events keep arriving even when no child claims the touch.
        setClickable(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        trackVelocity(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used, so the offsets do not depend on where the
                // layout or its children are placed.
                downX = event.getRawX();
                downY = event.getRawY();
                // Clearing the flag on each DOWN allows one new swipe per gesture.
                swipeFired = false;
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = event.getRawX();
                currentY = event.getRawY();
                // A positive offsetX means a rightward movement. offsetY must stay strictly
                // between -maxVerticalOffset and +maxVerticalOffset.
                int offsetX = (int) (currentX - downX);
                int offsetY = (int) (currentY - downY);
                // Only the vertical speed is measured, so a fast horizontal swipe still passes
                // this check.
                int velocity = getScrollVelocity();
                // This fires on the first MOVE past the thresholds, so one gesture calls onSwipe
                // at most once.
                if (!swipeFired
                        && offsetX > minSwipeDistance //向右滑
                        && offsetY < maxVerticalOffset //垂直偏移
                        && offsetY > -maxVerticalOffset
                        && velocity < maxFlingVelocity //速度小于阈值
                        && swipeListener != null) {
                    swipeFired = true;
                    swipeListener.onSwipe();
                }
                break;
            case MotionEvent.ACTION_UP:
                resetVelocityTracker();
                break;
        }
        // The event always goes on to normal dispatch, whether or not a swipe fired.
        return super.dispatchTouchEvent(event);
    }

    /**
     * The tracker is created lazily and sees every event, including the DOWN that starts a
     * gesture.
     */
    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * trackVelocity always runs before this in dispatchTouchEvent, so the tracker is never null
     * here. The next gesture obtains a new tracker.
     */
    private void resetVelocityTracker() {
        velocityTracker.recycle();
        velocityTracker = null;
    }

    private int getScrollVelocity() {
        // The 1000 ms unit makes the velocity pixels per second, which is the same unit as
        // maxFlingVelocity.
        velocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) velocityTracker.getYVelocity();
        return Math.abs(velocity);
    }

    public void setSwipeListener(SwipeListener l) {
        swipeListener = l;
    }

    public interface SwipeListener {
        void onSwipe();
    }

}
