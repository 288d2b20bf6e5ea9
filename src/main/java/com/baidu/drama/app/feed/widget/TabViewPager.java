/*
 * A ViewPager that filters touch input by an allowed swipe direction. ALL passes every event and
 * NONE blocks all. LEFT or RIGHT blocks move events whose horizontal travel from the down point
 * goes in that direction. Blocked events return false from both the touch and intercept handlers,
 * and exceptions from the base pager are printed and treated as unhandled.
 */
package com.baidu.drama.app.feed.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class TabViewPager extends ViewPager {

    public enum SwipeDirection {
        ALL,
        LEFT,
        RIGHT,
        NONE
    }

    private float touchStartX;
    private SwipeDirection swipeDirection;

    public TabViewPager(Context context) {
        super(context);
        // Code-created pagers accept every swipe by default.
        swipeDirection = SwipeDirection.ALL;
    }

    public TabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pagers inflated from layout default to NONE and ignore all swipes until
        // setAllowedSwipeDirection is called.
        swipeDirection = SwipeDirection.NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.shouldAllowTouch(ev)) {
            try {
                return super.onTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.shouldAllowTouch(ev)) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private boolean shouldAllowTouch(final MotionEvent ev) {
        if (swipeDirection == SwipeDirection.ALL) {
            return true;
        }
        if (swipeDirection == SwipeDirection.NONE) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartX = ev.getX();
            return true;
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            try {
                float currentX = ev.getX();
                float diffX = currentX - touchStartX;
                // A positive diffX means the finger moved right of where it went down. For
                // example, down at x 100 and moving to 140 gives 40, which RIGHT blocks.
                if (diffX > 0 && swipeDirection == SwipeDirection.RIGHT) {
                    return false;
                }
                if (diffX < 0 && swipeDirection == SwipeDirection.LEFT) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Up, cancel and all other actions always pass.
        return true;
    }

    public void setAllowedSwipeDirection(SwipeDirection direction) {
        swipeDirection = direction;
    }

}
