/*
 * Lets a single-finger vertical drag move the picture and decides on release whether it was a
 * swipe. onInterceptTouchEvent takes the gesture away from the child once it is clearly vertical,
 * and onTouchEvent then moves the layout with setTranslationY and reports each offset. finishSwipe
 * ends the gesture. downX, downY and dragging are shared by both touch methods and reset on every
 * ACTION_DOWN.
 */
package com.pridatec.imagebrowser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds the browsed picture and lets the user swipe it up or down to close the browser. The
 * layout takes a vertical drag only while the picture is not zoomed, follows the finger, and on
 * release either reports a swipe (past a fifth of its height) or springs back.
 */
public class GestureViewLayout extends FrameLayout {

    private static final int SPRING_BACK_DURATION = 200;

    /**
     * The platform's minimum move, scaled to the screen density, before a touch counts as a drag.
     */
    private final int touchSlop;
    private OnGestureListener gestureListener;
    private OnSwipeListener swipeListener;

    /**
     * These are raw screen coordinates, so moving this layout with setTranslationY does not shift
     * the point that offsets are measured from.
     */
    private float downX;
    private float downY;
    private boolean dragging;

    public GestureViewLayout(Context context) {
        this(context, null);
    }

    public GestureViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnGestureListener(OnGestureListener listener) {
        gestureListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        swipeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Two or more fingers, such as a pinch zoom, stay with the child.
                if (ev.getPointerCount() > 1) {
                    break;
                }
                float dx = Math.abs(ev.getRawX() - downX);
                float dy = Math.abs(ev.getRawY() - downY);
                boolean normalScale = gestureListener == null || gestureListener.isAtNormalScale();
                // The drag must be taller than it is wide. For example, with a slop of 24 px, dx 5
                // and dy 30 is intercepted, while dx 40 and dy 30 is not.
                if (normalScale && dy > touchSlop && dy > dx) {
                    dragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                // Returning true when no child took the down keeps the rest of the gesture coming
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    // Here only the vertical distance is checked, not the zoom or the direction.
                    dragging = Math.abs(event.getRawY() - downY) > touchSlop;
                }
                if (dragging) {
                    float offset = event.getRawY() - downY;
                    setTranslationY(offset);
                    if (swipeListener != null) {
                        swipeListener.onSwipeProgress(offset);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    finishSwipe(event.getRawY() - downY);
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void finishSwipe(float offset) {
        // The threshold is a fifth of the height. With a height of 1000, an offset of -250 passes
        // 200 and reports onSwipeUp. The picture keeps its offset and the listener decides what
        // follows. Without a swipe listener it always springs back.
        if (Math.abs(offset) > getHeight() / 5f && swipeListener != null) {
            if (offset < 0) {
                swipeListener.onSwipeUp();
            } else {
                swipeListener.onSwipeDown();
            }
            return;
        }
        animate().translationY(0).setDuration(SPRING_BACK_DURATION).start();
        if (swipeListener != null) {
            swipeListener.onSwipeCancel();
        }
    }

    public interface OnGestureListener {
        /**
         * Only an unzoomed picture can be swiped away.
         */
        boolean isAtNormalScale();
    }

    public interface OnSwipeListener {
        void onSwipeUp();

        void onSwipeDown();

        /**
         * The swipe was too short; the picture springs back.
         */
        void onSwipeCancel();

        /**
         * The finger moved the picture by offset pixels (negative upwards).
         */
        void onSwipeProgress(float offset);
    }
}
