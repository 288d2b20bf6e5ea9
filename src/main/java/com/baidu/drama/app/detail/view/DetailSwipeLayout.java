/*
 * Moves its own content by scrolling in response to two gestures. A horizontal drag to the right
 * either springs back or animates off-screen and reports onExit, while a fast leftward fling with
 * no offset reports onPullDown. A short upward pull, capped at 45dp, springs back on release.
 * Horizontal state is swipeOffset, the negative of scrollX, driven by onInterceptTouchEvent,
 * onTouchEvent and a ValueAnimator. Vertical state is verticalScrollOffset, driven from
 * dispatchTouchEvent with a Scroller stepped in computeScroll. While a horizontal swipe is active,
 * dispatchTouchEvent leaves events to the normal path, and a shadow is drawn beside the shifted
 * content.
 */
package com.baidu.drama.app.detail.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.baidu.hao123.framework.utils.UnitUtils;
import com.baidu.mv.drama.R;

/**
 * Layout that can be swiped sideways to exit and pulled up a little when tips are enabled.
 */
public class DetailSwipeLayout extends FrameLayout {
    private SwipeListener swipeListener;
    private boolean swipeEnabled = true;
    private boolean tipsEnabled;
    private Drawable shadowDrawable;
    private Context mContext;
    private int shadowWidth;

    private VelocityTracker velocityTracker;
    private float maxFlingVelocity;
    /**
     * Horizontal travel needed before a move steals the gesture from children: four times the
     * system touch slop.
     */
    private float swipeThreshold;
    private ValueAnimator swipeAnimator;
    /**
     * Milliseconds for a full-width settle; the actual duration scales with swipeOffset as a
     * fraction of the width.
     */
    private float animDurationFactor = 800f;
    private DecelerateInterpolator interpolator;
    private boolean isDragging;
    private float lastTouchX;

    /**
     * How far, in pixels, the content is shifted to the right. It is kept at 0 or above during a
     * drag, and scrollX equals its negative.
     */
    private float swipeOffset;
    private boolean isExiting;

    private Scroller scroller;
    private float touchSlop;
    private float downY;
    private float lastY;
    /**
     * Current upward pull in pixels, clamped to between 0 and maxVerticalScroll before each
     * scrollTo.
     */
    private float verticalScrollOffset;
    private int maxVerticalScroll;
    private boolean isVerticalScrolling;
    /**
     * Set once a gesture first moves downward past the slop, so the rest of that gesture goes
     * through plain dispatch; it is cleared on UP or CANCEL.
     */
    private boolean isIntercepted;

    private boolean forbidPullDown = false;

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Only exit animations report onExit. A canceled animation also reaches onAnimationEnd
            // after onAnimationCancel, and by then isExiting is false, so it reports nothing.
            if (isExiting) {
                if (swipeListener != null) {
                    swipeListener.onExit();
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            isExiting = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animator runs over scrollX values, so swipeOffset is stored as the negative. For
            // example, scrollX -300 gives swipeOffset 300, and a drag that grabs the content
            // mid-animation continues from there.
            int position = (int) animation.getAnimatedValue();
            swipeOffset = -position;
            scrollToX(position);
        }
    };

    public DetailSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DetailSwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setWillNotDraw(false);
        Resources resources = mContext.getResources();
        shadowDrawable = resources.getDrawable(R.drawable.swipe_shadow);
        shadowWidth = UnitUtils.dip2px(mContext, 20);

        ViewConfiguration configuration = ViewConfiguration.get(mContext);
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // Setting swipeThreshold above the plain slop keeps small sideways jitter inside child
        // views.
        swipeThreshold = configuration.getScaledTouchSlop() * 4;

        touchSlop = configuration.getScaledTouchSlop();
        interpolator = new DecelerateInterpolator();
        // Upper bound of the upward pull, 45dp converted to pixels.
        maxVerticalScroll = UnitUtils.dip2px(mContext, 45);

        scroller = new Scroller(mContext);
    }

    public void setListener(SwipeListener listener) {
        swipeListener = listener;
    }

    public void setTipsEnable(boolean enable) {
        tipsEnabled = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When swiping is disabled, no event is intercepted, so children get the whole gesture.
        if (!swipeEnabled) {
            return false;
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = ev.getX();
                // If the content is still shifted, for example during a settle animation, the
                // gesture is taken at DOWN so the user can grab the content immediately.
                if (swipeOffset != 0) {
                    isDragging = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The distance is measured from the DOWN position, in either direction. lastTouchX
                // is reset to the current point so the drag starts here without a jump.
                if (Math.abs(ev.getX() - lastTouchX) > swipeThreshold) {
                    lastTouchX = ev.getX();
                    isDragging = true;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled, every event is consumed and ignored.
        if (!swipeEnabled) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Stopping a running settle leaves the content where it is; isExiting is cleared
                // by the cancel callback.
                cancelSwipeAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                float offset = ev.getX() - lastTouchX;
                lastTouchX = ev.getX();
                swipeOffset += offset;
                // Clamps so the content cannot move left of its rest position. For example, an
                // offset of 10 followed by a move of -30 gives 0, not -20.
                if (swipeOffset < 0) {
                    swipeOffset = 0;
                }
                scrollToX((int) -swipeOffset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float xVelocity = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // The position as a fraction of the width decides the default outcome. For
                // example, 600 of 1080 gives 0.56, which is past half, so the default becomes
                // exit.
                float animateAtPointScale = swipeOffset / getWidth();
                boolean animateToStart = true;
                if (animateAtPointScale > 0.5) {
                    animateToStart = false;
                }
                settle(xVelocity, animateToStart);
                break;
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // An active horizontal drag, any leftover horizontal scroll, or a gesture already passed
        // down skips the vertical handling below.
        if (isIntercepted || isDragging || getScrollX() != 0) {
            if (ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                isIntercepted = false;
            }
            return super.dispatchTouchEvent(ev);
        }

        // With tips disabled, a vertical pull is handled only while an earlier pull has left
        // scrollY above 0; otherwise events pass through untouched.
        if (!tipsEnabled) {
            int offset = getScrollY();
            if (offset > 0) {
                int action = ev.getAction() & MotionEvent.ACTION_MASK;
                float y = ev.getY();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        downY = y;
                        lastY = y;
                        if (!scroller.isFinished()) {
                            scroller.abortAnimation();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dy = lastY - y;
                        lastY = y;
                        verticalScrollOffset += dy;
                        if (verticalScrollOffset < 0) {
                            verticalScrollOffset = 0;
                        } else if (verticalScrollOffset > maxVerticalScroll) {
                            verticalScrollOffset = maxVerticalScroll;
                        }
                        scrollTo(0, (int) verticalScrollOffset);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        int scrollY = getScrollY();
                        if (scrollY > 0) {
                            // Springs back to 0 over 200ms, and computeScroll steps the Scroller
                            // on each frame.
                            scroller.startScroll(0, scrollY, 0, -scrollY, 200);
                        }
                        invalidate();
                        break;
                }

                // Consumed here, so children never see the events while the content is pulled up.
                return true;
            }

            return super.dispatchTouchEvent(ev);
        }


        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                lastY = y;
                isIntercepted = false;
                isVerticalScrolling = false;
                // Starting from the current scroll lets a new touch during spring-back continue
                // from that point instead of jumping to 0.
                verticalScrollOffset = getScrollY();
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is the total movement since downY; positive means the finger moved up.
                float dy = downY - y;
                // A downward move past the slop hands the whole gesture to the children and marks
                // isIntercepted, so the remaining events take the early branch.
                if (!isVerticalScrolling && dy < -touchSlop) {
                    isIntercepted = true;
                    return super.dispatchTouchEvent(ev);
                } else if (!isVerticalScrolling && dy > touchSlop) {
                    isVerticalScrolling = true;
                    downY = y;
                    lastY = y + 1;
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(ev);
                }

                // Content still raised from an earlier pull resumes pulling right away, without
                // waiting for the slop.
                if (!isVerticalScrolling && getScrollY() > 0) {
                    isVerticalScrolling = true;
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(ev);
                }

                // Each step adds the finger's upward movement. For example, an offset of 40 plus
                // 10 would give 50, which the 45dp cap trims to maxVerticalScroll.
                if (isVerticalScrolling) {
                    float offset = lastY - y;
                    lastY = y;
                    verticalScrollOffset += offset;
                    if (verticalScrollOffset < 0) {
                        verticalScrollOffset = 0;
                    } else if (verticalScrollOffset > maxVerticalScroll) {
                        verticalScrollOffset = maxVerticalScroll;
                    }
                    scrollTo(0, (int) verticalScrollOffset);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int offset = getScrollY();
                if (offset > 0) {
                    // On release, any upward pull springs back to 0 over 200ms.
                    scroller.startScroll(0, offset, 0, -offset, 200);
                }
                invalidate();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // The Scroller only drives vertical motion, and each step writes x as 0.
        if (scroller != null && scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            if (!scroller.isFinished()) {
                invalidate();
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The canvas is already shifted by the scroll, so bounds of -shadowWidth to 0 draw the
        // shadow just left of the content's left edge, visible only while shifted right.
        if (swipeOffset > 0) {
            shadowDrawable.setBounds(-shadowWidth, 0, 0, getHeight());
            shadowDrawable.draw(canvas);
        }
        super.draw(canvas);
    }

    private void scrollToX(int x) {
        // Changes only the horizontal scroll and keeps the current vertical pull.
        scrollTo(x, getScrollY());
    }

    /**
     * Velocity is in pixels per second. Below -1000, a fast left fling with no offset reports
     * onPullDown; with an offset it settles by position. Above 1000 it always exits. In between it
     * settles by position.
     */
    private void settle(float xVelocity, boolean animateToStart) {
        if (xVelocity < -1000) {
            if (swipeOffset == 0 && swipeListener != null) {
                swipeListener.onPullDown();
            } else {
                if (swipeOffset > 0) {
                    animateSwipe(!animateToStart);
                }
            }
        } else if (xVelocity > 1000) {
            animateSwipe(true);
        } else {
            animateSwipe(!animateToStart);
        }
    }

    private void animateSwipe(boolean exit) {
        if (!exit) {
            swipeAnimator = ValueAnimator.ofInt(getScrollX(), 0);
            isExiting = false;
        } else {
            swipeAnimator = ValueAnimator.ofInt(getScrollX(), -getWidth());
            isExiting = true;
        }
        swipeAnimator.setInterpolator(interpolator);
        // Duration is the shifted fraction times 800ms, measured before the animation starts. For
        // example, 540 of 1080 gives 400ms, and an offset of 0 gives 0ms.
        int duration = (int) ((swipeOffset / getWidth()) * animDurationFactor);
        swipeAnimator.setDuration(duration);
        // A new animator is built on each settle, so the shared listeners are attached to each
        // one.
        swipeAnimator.addListener(animatorListener);
        swipeAnimator.addUpdateListener(animatorUpdateListener);
        swipeAnimator.start();
    }

    private void cancelSwipeAnimation() {
        if (swipeAnimator != null && swipeAnimator.isRunning()) {
            swipeAnimator.cancel();
        }
    }

    public interface SwipeListener {
        void onPullDown();

        void onExit();
    }

    public void setSwipeEnable(boolean enable) {
        swipeEnabled = enable;
    }

    public void setForbidPullDown(boolean forbidden) {
        forbidPullDown = forbidden;
    }

}
