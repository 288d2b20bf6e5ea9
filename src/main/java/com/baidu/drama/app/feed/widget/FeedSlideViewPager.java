/*
 * Pages forward on a timer and pauses while touched, with an adapter that repeats a view list
 * endlessly. startAutoScroll creates a helper with the current interval and queues a tick, and
 * each tick advances one page and queues the next. stopAutoScroll cancels the tick and discards
 * the helper, so an interval changed in between takes effect on the next start.
 */
package com.baidu.drama.app.feed.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * 用户自动滑动的ViewPager
 */

public class FeedSlideViewPager extends ViewPager {

    private AutoScrollHandler autoScrollHandler;
    /**
     * Defaults to 2 seconds and is read only when a new scroll helper is created.
     */
    private long intervalMillis = 2 * 1000;

    private boolean slideable = true;

    public FeedSlideViewPager(Context context) {
        this(context, null);
    }

    public FeedSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    class AutoScrollHandler {
        private static final int TICK = 100;
        private int currentPosition;
        private ViewPager viewPager;
        private long intervalMillis;

        AutoScrollHandler(ViewPager viewPager, long interval) {
            this.viewPager = viewPager;
            this.intervalMillis = interval;
        }

        /**
         * A Handler built with no arguments delivers ticks on the looper of the thread that
         * constructs it.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.what == TICK) {
                    // The live current item is read on every tick, so a manual swipe sets where
                    // the next advance starts; setCurrentItem animates the move.
                    currentPosition = viewPager.getCurrentItem();
                    currentPosition++;
                    viewPager.setCurrentItem(currentPosition);
                    scheduleNext();
                }
            }
        };

        private void scheduleNext() {
            // Clearing the queue before sending leaves at most one pending tick, however often
            // start is called.
            mHandler.removeMessages(TICK);
            mHandler.sendEmptyMessageDelayed(TICK, intervalMillis);
        }

        private void cancel() {
            mHandler.removeMessages(TICK);
        }
    }

    public void startAutoScroll() {
        // When the pager is not slideable nothing is scheduled, including the restarts that come
        // from touch release.
        if (slideable) {
            if (autoScrollHandler == null) {
                autoScrollHandler = new AutoScrollHandler(this, intervalMillis);
            }
            autoScrollHandler.scheduleNext();
        }
    }

    public void stopAutoScroll() {
        if (autoScrollHandler != null) {
            autoScrollHandler.cancel();
        }
        // The helper is dropped so the next start uses the latest intervalMillis.
        autoScrollHandler = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finger down pauses scrolling and a release or cancel resumes it, so the timer never
        // moves the page under a touch.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopAutoScroll();
                break;
            case MotionEvent.ACTION_UP:
                startAutoScroll();
                break;
            case MotionEvent.ACTION_CANCEL:
                startAutoScroll();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
    }

    public long getInterval() {
        return intervalMillis;
    }

    public void setInterval(long millis) {
        // Zero or negative values are ignored.
        if (millis > 0) {
            intervalMillis = millis;
        }
    }

    public void setIsSlideable(boolean isSlideable) {
        slideable = isSlideable;
    }

    public static class LoopPagerAdapter extends PagerAdapter {
        List<View> views;

        public LoopPagerAdapter(List<View> viewList) {
            super();
            this.views = viewList;
        }

        public void setViews(List<View> viewList) {
            this.views = viewList;
        }

        @Override
        public int getCount() {
            // With two or more views the count is effectively endless so the pager can loop. One
            // view yields a single page and zero views yield none.
            if (getRealCount() > 1) {
                // An effectively endless count lets the pager keep advancing; getRealPosition maps
                // each position back to a view.
                return Integer.MAX_VALUE;
            }
            return getRealCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int realPosition = getRealPosition(position);
            // The same View object is reused for every position with the same real index, and a
            // view can have only one parent. It is detached from its old parent before being added
            // here.
            View v = views.get(realPosition);
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
            container.addView(v);
            return v;
        }

        public int getRealCount() {
            return views.size();
        }

        public final int getRealPosition(int position) {
            int realCount = getRealCount();
            // With no views the position is returned unchanged, which avoids a modulo by zero.
            return realCount > 0 ? position % realCount : position;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 此处不移除，view 在 instantiateItem 时从原父容器中移除
        }
    }
}
