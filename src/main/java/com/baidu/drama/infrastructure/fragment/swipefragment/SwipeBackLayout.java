/*
 * A RelativeLayout whose content the user can drag off screen in one configured direction, after
 * which it reports the dismissal. onInterceptTouchEvent records the down point and claims the
 * gesture once movement along the configured axis passes the touch slop and outweighs the other
 * axis. onTouchEvent then scrolls the content to follow the finger. On release it either animates
 * the content fully off screen, when the drag passes a third of the width or an eighth of the
 * height, or animates it back to rest. A shared Scroller drives both animations through
 * computeScroll, which forwards offsets to the scroll listener and hides the layout after a close.
 * Once isClose is set, both touch handlers stop acting on gestures.
 */
package com.baidu.drama.infrastructure.fragment.swipefragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.baidu.hao123.framework.utils.LogUtils;

/**
 * 支持左，右，向上，向下滑动退出的布局
 * 模式：1 向左，2 向右，3 向上，4 向下
 */
public class SwipeBackLayout extends RelativeLayout {

    /**
     * 滑动关闭回调
     */
    public interface SwipeFinishListener {
        /**
         * Called once a release passes the close threshold. In mode 2 the call is delayed; in the
         * other modes it happens at once, while the animation is only starting.
         */
        public void onSwipeFinish();
    }

    /**
     * During a mode 2 drag, x is the drag distance and y is Integer.MAX_VALUE. During animation
     * both values are the negated Scroller position, so rightward or downward displacement is
     * positive.
     */
    public interface SwipeScrollListener {
        public void onScroll(int x, int y);
    }

    /**
     * A full-size transparent ImageView, added as a child in init.
     */
    private ImageView mBackgroundView;
    /**
     * Direction: 1 left, 2 right, 3 up, 4 down. Other values never intercept, and a release
     * handled here simply returns the scroll to rest.
     */
    protected int mModel = 2;
    private Scroller mScroller;

    /**
     * Read once in init and never updated afterwards. Used for the close thresholds and the close
     * scroll distance.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;

    /**
     * Set by onInterceptTouchEvent on ACTION_DOWN; onTouchEvent measures every delta from this
     * point.
     */
    private int mDownX = 0;
    private int mDownY = 0;
    /**
     * Last touch position seen. ACTION_POINTER_UP reuses these values because it does not read the
     * event's own coordinates.
     */
    private int mMoveX;
    private int mMoveY;
    private int mDeltaX;
    private int mDeltaY;
    private int mTouchSlop;
    /**
     * Set when a close starts. It disables touch handling and lets computeScroll hide the view
     * once the animation ends.
     */
    private boolean isClose = false;

    private Context mContext;

    private SwipeFinishListener mSwipeFinishListener;

    private SwipeScrollListener mSwipeScrollListener;

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }



    /**
     * 初始化
     */
    @SuppressLint("NewApi")
    private void init() {
        // The minimum movement in pixels before a drag is intercepted.
        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        mScroller = new Scroller(mContext);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // These are the display metrics at construction time; rotating later does not change the
        // thresholds.
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mScreenHeight = outMetrics.heightPixels;
        mScreenWidth = outMetrics.widthPixels;

        //背景颜色
        mBackgroundView = new ImageView(mContext);
        mBackgroundView.setLayoutParams(
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mBackgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackgroundView.setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
        this.addView(mBackgroundView);
        // A clickable view makes super.onTouchEvent return true, so this layout keeps receiving
        // the MOVE and UP events of a gesture it has taken.
        this.setClickable(true);

        setBackgroundColor(Color.argb(0, 0, 0, 0));
    }

    /**
     * 滑动
     */
    private void startScroll(int startX, int startY, int dx, int dy, int speed) {
        mScroller.startScroll(startX, startY, dx, dy, speed);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // After a close has started, gestures pass straight to the default handling.
        if (isClose) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mMoveX = (int) event.getX();
                mMoveY = (int) event.getY();
                // Example: down at x=100, move to x=250 gives mDeltaX=150, so in mode 2
                // scrollTo(-150,0) shifts the content 150 px right.
                mDeltaX = mMoveX - mDownX;
                mDeltaY = mMoveY - mDownY;
                // Only movement toward the configured direction scrolls. Moving back past the
                // start point leaves the last scroll position in place instead of resetting it.
                if (mModel == 2) {
                    if (mDeltaX > 0) {
                        scrollTo(-mDeltaX, 0);
                        if (mSwipeScrollListener != null) {
                            mSwipeScrollListener.onScroll(mDeltaX, Integer.MAX_VALUE);
                        }
                    }
                } else if (mModel == 4) {
                    if (mDeltaY > 0) {
                        scrollTo(0, -mDeltaY);
                    }
                } else if (mModel == 1) {
                    if (mDeltaX < 0) {
                        scrollTo(-mDeltaX, 0);
                    }
                } else if (mModel == 3) {
                    if (mDeltaY < 0) {
                        scrollTo(0, -mDeltaY);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMoveX = (int) event.getX();
                mMoveY = (int) event.getY();
                mDeltaX = mMoveX - mDownX;
                mDeltaY = mMoveY - mDownY;
                if (mModel == 2) {
                    // On a 1080 px wide screen the drag must exceed 360 px to the right to close.
                    if (Math.abs(mDeltaX) > mScreenWidth / 3 && mDeltaX > 0) {
                        // getScrollX is negative here. Example: scrollX -540 on a 1080 px screen
                        // gives -540*1000/-1080 = 500 ms before the listener fires, while the
                        // animation itself runs 1000 ms and ends one screen width further left of
                        // the current scroll.
                        int speed_time = getScrollX() * 1000 / -mScreenWidth;
                        startScroll(getScrollX(), 0, -mScreenWidth, 0, 1000);
                        isClose = true;
                        this.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mSwipeFinishListener != null) {
                                    mSwipeFinishListener.onSwipeFinish();
                                }
                            }
                        }, speed_time);
                    } else {
                        // Below the threshold, the content slides back to scrollX 0 over 500 ms.
                        startScroll(getScrollX(), 0, -getScrollX(), 0, 500);
                    }
                } else if (mModel == 4 && mDeltaY > 0) {
                    // On a 1920 px tall screen the drag must exceed 240 px down.
                    if (Math.abs(mDeltaY) > mScreenHeight / 8) {
                        startScroll(0, getScrollY(), 0, -mScreenHeight, 1000);
                        isClose = true;
                        if (mSwipeFinishListener != null) {
                            mSwipeFinishListener.onSwipeFinish();
                        }
                    } else {
                        startScroll(0, getScrollY(), 0, -getScrollY(), 500);
                    }
                } else if (mModel == 1 && mDeltaX < 0) {
                    if (Math.abs(mDeltaX) > mScreenWidth / 3) {
                        startScroll(getScrollX(), 0, mScreenWidth, 0, 1000);
                        isClose = true;
                        if (mSwipeFinishListener != null) {
                            mSwipeFinishListener.onSwipeFinish();
                        }
                    } else {
                        startScroll(getScrollX(), 0, -getScrollX(), 0, 500);
                    }
                } else if (mModel == 3 && mDeltaY < 0) {
                    if (Math.abs(mDeltaY) > mScreenHeight / 8) {
                        startScroll(0, getScrollY(), 0, mScreenHeight, 1000);
                        isClose = true;
                        if (mSwipeFinishListener != null) {
                            mSwipeFinishListener.onSwipeFinish();
                        }
                    } else {
                        startScroll(0, getScrollY(), 0, -getScrollY(), 500);
                    }
                } else {
                    startScroll(getScrollX(), getScrollY(), -getScrollX(), -getScrollY(), 500);
                }
                break;
            // Because getAction() keeps the pointer index bits, this case matches only when the
            // lifted pointer has index 0. The deltas come from the previous event's stored
            // position, and the decisions mirror ACTION_UP except that there is no fallback reset.
            case MotionEvent.ACTION_POINTER_UP:
                mDeltaX = mMoveX - mDownX;
                mDeltaY = mMoveY - mDownY;
                if (mModel == 2 && mDeltaX > 0) {
                    if (Math.abs(mDeltaX) > mScreenWidth / 3) {
                        int speed_time = getScrollX() * 1000 / -mScreenWidth;
                        startScroll(getScrollX(), 0, -mScreenWidth, 0, 1000);
                        isClose = true;
                        this.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mSwipeFinishListener != null) {
                                    mSwipeFinishListener.onSwipeFinish();
                                }
                            }
                        }, speed_time);
                    } else {
                        startScroll(getScrollX(), 0, -getScrollX(), 0, 500);
                    }
                } else if (mModel == 4 && mDeltaY > 0) {
                    if (Math.abs(mDeltaY) > mScreenHeight / 8) {
                        startScroll(0, getScrollY(), 0, -mScreenHeight, 1000);
                        isClose = true;
                        if (mSwipeFinishListener != null) {
                            mSwipeFinishListener.onSwipeFinish();
                        }
                    } else {
                        startScroll(0, getScrollY(), 0, -getScrollY(), 500);
                    }
                } else if (mModel == 1 && mDeltaX < 0) {
                    if (Math.abs(mDeltaX) > mScreenWidth / 3) {
                        startScroll(getScrollX(), 0, mScreenWidth, 0, 1000);
                        isClose = true;
                        if (mSwipeFinishListener != null) {
                            mSwipeFinishListener.onSwipeFinish();
                        }
                    } else {
                        startScroll(getScrollX(), 0, -getScrollX(), 0, 500);
                    }
                } else if (mModel == 3 && mDeltaY < 0) {
                    if (Math.abs(mDeltaY) > mScreenHeight / 8) {
                        startScroll(0, getScrollY(), 0, mScreenHeight, 1000);
                        isClose = true;
                        if (mSwipeFinishListener != null) {
                            mSwipeFinishListener.onSwipeFinish();
                        }
                    } else {
                        startScroll(0, getScrollY(), 0, -getScrollY(), 500);
                    }
                }
                break;
        }

        // Returns true because the layout is clickable, so the gesture stays with this view.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled or already closing, children receive every event.
        if (!isEnabled() || isClose) {
            return false;
        }
        float x;
        float y;
        float distanceX;
        float distanceY;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down point is stored here because ACTION_DOWN reaches onInterceptTouchEvent
                // before any move is claimed.
                mDownX = (int) ev.getX();
                mDownY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                x = ev.getX();
                y = ev.getY();
                distanceX = Math.abs(x - mDownX);
                distanceY = Math.abs(y - mDownY);

                if (mModel == 1 || mModel == 2) {
                    // Example with slop 24: moving 30 px across and 10 px down is intercepted in
                    // mode 1 or 2. Returning true sends the rest of the gesture to onTouchEvent.
                    if (distanceX > mTouchSlop && distanceX > distanceY) {
                        return true;
                    }
                } else if (mModel == 3 || mModel == 4) {
                    if (distanceY > mTouchSlop && distanceX < distanceY) {
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public void computeScroll() {
        // Stays true while a startScroll animation is still running.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            LogUtils.info("scroller",
                    "getCurrX()= " + mScroller.getCurrX() + "     getCurrY()=" + mScroller.getCurrY() + "  getFinalY() =  " + mScroller
                            .getFinalY());
            // Schedules another draw so that computeScroll runs again for the next animation step.
            postInvalidate();
            if (mSwipeScrollListener != null) {
                mSwipeScrollListener.onScroll(-mScroller.getCurrX(), -mScroller.getCurrY());
            }
        } else {
            // Runs on the first draw after the close animation ends; the view becomes GONE.
            if (isClose) {
                this.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes effect on the next touch event; the value is not checked.
     */
    public void setModel(int mModel) {
        this.mModel = mModel;
    }

    public void setOnSwipeFinish(SwipeFinishListener l) {
        this.mSwipeFinishListener = l;
    }

    public void setSwipeScrollListener(SwipeScrollListener l) {
        this.mSwipeScrollListener = l;
    }
}
