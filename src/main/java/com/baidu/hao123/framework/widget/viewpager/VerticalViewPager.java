package com.baidu.hao123.framework.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that pages up and down. Touches are handed to the horizontal pager with x and y
 * swapped, and the pages are moved back into a vertical stack. A page that can still scroll
 * itself in the direction of the drag (a VerticalScrollable) keeps the drag.
 */
public class VerticalViewPager extends ViewPager {

    /**
     * A child that scrolls vertically on its own.
     */
    public interface VerticalScrollable {
        /**
         * Whether the content can scroll further up (direction < 0) or down (direction > 0).
         */
        boolean canChildScrollVertically(int direction);
    }

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Undo the horizontal slide and slide by the same fraction vertically.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        });
    }

    /**
     * The pager hands dx of the swapped event, which is the vertical drag. A drag down (dx > 0)
     * stays with the page while something in it can scroll up, and the other way round. Only the
     * page on screen is asked.
     */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof VerticalScrollable) {
            return checkV && ((VerticalScrollable) v).canChildScrollVertically(-dx);
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int scrollX = getScrollX();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() != VISIBLE) {
                    continue;
                }
                // Pages lie side by side inside the pager; the current one starts at its scroll.
                if (v == this && (child.getLeft() > scrollX || child.getRight() <= scrollX)) {
                    continue;
                }
                if (canScroll(child, true, dx, x, y)) {
                    return true;
                }
            }
        }
        return checkV && v.canScrollVertically(-dx);
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width == 0 || height == 0) {
            return ev;
        }
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Give the children the event as it came.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
