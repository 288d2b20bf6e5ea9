/*
 * Lets the user drag an activity's content to the right and release it to close the activity.
 * attachToActivity moves the window's content view into this FrameLayout. dispatchTouchEvent
 * claims a gesture, either from a down in the left edge strip or, with swipe-anywhere on, from a
 * mostly horizontal rightward move past a slop distance, and sets canSwipe. While canSwipe is set,
 * onInterceptTouchEvent takes the event stream and onTouchEvent moves the content. On release,
 * speed or distance picks an animation back to 0 or one to the screen width that finishes the
 * activity.
 */
package com.baidu.drama.app.detail;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.baidu.hao123.framework.utils.UnitUtils;
import com.baidu.hao123.framework.manager.ManagerInitializer;
import com.baidu.mv.drama.R;

public class SwipeLayout extends FrameLayout {

    /**
     * Set in attachToActivity and finished at the end of the close animation. attachToActivity
     * must run before any touch or draw, because it also sets contentView and shadowDrawable.
     */
    private Activity mActivity;
    /**
     * Becomes true just before the close animation calls finish, and only if the activity was not
     * already finishing.
     */
    public boolean finishRequested = false;
    protected boolean swipeEnabled = true;
    protected boolean swipeAnyWhere = false;
    /**
     * True from the moment a gesture is claimed until its up or cancel. While it is true, every
     * event is intercepted and handled in onTouchEvent.
     */
    private boolean canSwipe = false;
    /**
     * Set when a swipe-anywhere gesture turns left or mostly vertical. The rest of that gesture
     * then goes to the children, until up or cancel clears the flag.
     */
    private boolean swipeBlocked = false;
    private float currentX, currentY;
    private float downX, downY;
    private float lastX;
    private int edgeWidthDp = 16;
    /**
     * The pixel defaults here apply only until attachToActivity replaces them with values for the
     * device's density and screen width.
     */
    private int edgeWidth = 72;
    private int screenWidth = 1080;
    private int shadowWidthDp = 30;
    private int touchSlop = 60;
    private boolean firstMoveHandled;
    private View contentView;
    private Drawable shadowDrawable;
    private ObjectAnimator contentAnimator;
    /**
     * Base animation length in ms. It also sets the fling speed threshold and the projection time
     * in handleFling.
     */
    private final int duration = 200;
    private VelocityTracker velocityTracker;
    private Context mContext;

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public SwipeLayout(Context context) {
        super(context);
        mContext = context;
    }

    public void setSwipeAnyWhere(boolean swipeAnyWhere) {
        this.swipeAnyWhere = swipeAnyWhere;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void attachToActivity(Activity activity) {
        shadowDrawable = activity.getResources().getDrawable(R.drawable.swipe_shadow);
        // Converts dp to pixels. At density 3, the slop becomes 30 dp, 90 px, and the edge strip
        // 16 dp, 48 px.
        touchSlop = (int)(shadowWidthDp * activity.getResources().getDisplayMetrics().density);
        edgeWidth = (int)(edgeWidthDp * activity.getResources().getDisplayMetrics().density);
        mActivity = activity;
        screenWidth = ManagerInitializer.getInstance().getScreenWidth();
        setClickable(true);
        // Move the activity content into this layout so it can be dragged horizontally.
        ViewGroup decor = (ViewGroup)activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        contentView = decorChild;
        ViewGroup.LayoutParams lParams = contentView.getLayoutParams();
        ViewGroup.LayoutParams l = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        decor.removeView(contentView);
        addView(contentView, l);
        decor.addView(this, lParams);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        // Draws a 20 dp shadow strip that ends at the content's left edge, so it shows only while
        // the content is shifted right.
        int shadowWidth = UnitUtils.dip2px(mContext, 20);
        int left = (int)getContentX() - shadowWidth;
        shadowDrawable.setBounds(left, child.getTop(), left + shadowWidth, child.getBottom());
        shadowDrawable.draw(canvas);
        shadowDrawable.setAlpha(76);
        return result;
    }

    public void setCanSwipe(boolean canSwipe) {
        this.canSwipe = canSwipe;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Gestures are claimed here only when swiping is enabled, none is active, and the current
        // gesture was not blocked.
        if (swipeEnabled && !canSwipe && !swipeBlocked) {
            if (swipeAnyWhere) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = ev.getX();
                        downY = ev.getY();
                        currentX = downX;
                        currentY = downY;
                        lastX = downX;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = ev.getX() - downX;
                        float dy = ev.getY() - downY;
                        // Any leftward movement blocks the whole gesture.
                        if (dx < 0) {
                            swipeBlocked = true;
                            return super.dispatchTouchEvent(ev);
                        }
                        if (dx * dx + dy * dy > touchSlop * touchSlop) {
                            // The move must be more horizontal than vertical. dx 80 and dy 60 give
                            // a ratio of 1.33 and start a swipe; dx 60 and dy 80 block the
                            // gesture. With dy of 0, the swipe always starts.
                            if (dy != 0 && Math.abs(dx / dy) <= 1) {
                                swipeBlocked = true;
                                return super.dispatchTouchEvent(ev);
                            }
                            // Resets the origin to the current point, so the content starts moving
                            // from here instead of jumping by the slop distance.
                            downX = ev.getX();
                            downY = ev.getY();
                            currentX = downX;
                            currentY = downY;
                            lastX = downX;
                            canSwipe = true;
                            velocityTracker = VelocityTracker.obtain();
                            // Returning true consumes this move. Later events pass the canSwipe
                            // check, go to super and are intercepted.
                            return true;
                        }
                        break;
                }
            } else if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() < edgeWidth) {
                canSwipe = true;
                velocityTracker = VelocityTracker.obtain();
                return true;
            }
        }
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            swipeBlocked = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (canSwipe) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canSwipe) {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    currentX = downX;
                    currentY = downY;
                    lastX = downX;
                    break;
                case MotionEvent.ACTION_MOVE:
                    currentX = event.getX();
                    currentY = event.getY();
                    float moveX = currentX - lastX;
                    // The first nonzero step of a drag becomes moveX / moveX, that is 1 px,
                    // whatever its size or sign. Later steps follow the finger.
                    if (moveX != 0 && !firstMoveHandled) {
                        moveX /= moveX;
                        firstMoveHandled = true;
                    }
                    // Content x never drops below 0, so the content cannot be dragged left of its
                    // rest position.
                    if (getContentX() + moveX < 0) {
                        setContentX(0);
                    } else {
                        setContentX(getContentX() + moveX);
                    }
                    lastX = currentX;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    velocityTracker.computeCurrentVelocity(10000);
                    // Velocity is in px per second, capped at 20000.
                    velocityTracker.computeCurrentVelocity(1000, 1f * 20000);
                    canSwipe = false;
                    firstMoveHandled = false;
                    // Integer math: with a 1080 px screen, 1080 / 200 = 5, then 5 * 1000 = 5000
                    // px/s. A faster release counts as a fling.
                    int jumpStep = screenWidth / duration * 1000;
                    if (Math.abs(velocityTracker.getXVelocity()) > jumpStep) {
                        handleFling(velocityTracker.getXVelocity());
                    } else {
                        // A slow release past a third of the screen closes; with 1080 px that
                        // means past 360 px. Otherwise the content snaps back.
                        if (getContentX() > screenWidth / 3) {
                            animateCloseAndFinish(false);
                        } else {
                            animateSnapBack(false);
                        }
                    }
                    releaseVelocityTracker();
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    private void releaseVelocityTracker() {
        if (null != velocityTracker) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Listeners are removed first because cancel also delivers onAnimationEnd. Without this,
     * cancelling a close animation would still finish the activity.
     */
    public void cancelAnimation() {
        if (null != contentAnimator) {
            contentAnimator.removeAllListeners();
            contentAnimator.cancel();
        }
    }

    // Called through the "contentX" property of the ObjectAnimator.
    @SuppressWarnings("unused")
    public void setContentX(float x) {
        contentView.setX((int) x);
        invalidate();
    }

    public float getContentX() {
        return contentView.getX();
    }

    /**
     * fromVelocity scales the time by the remaining distance. At x 500 on 1080 px, 500 * 200 /
     * 1080 = 92 ms, which is raised to the 100 ms minimum.
     */
    private void animateSnapBack(boolean fromVelocity) {
        cancelAnimation();
        contentAnimator = ObjectAnimator.ofFloat(this, "contentX", getContentX(), 0);
        int duration;
        if (fromVelocity) {
            duration = (int) (getContentX() * this.duration / screenWidth);
        } else {
            duration = this.duration;
        }
        if (duration < 100) {
            duration = 100;
        }
        contentAnimator.setDuration(duration);
        contentAnimator.setInterpolator(new DecelerateInterpolator());
        contentAnimator.start();
    }

    /**
     * The end listener finishes the activity once the content reaches the screen width. With
     * fromVelocity, the time is scaled by the distance still to travel.
     */
    private void animateCloseAndFinish(boolean fromVelocity) {
        cancelAnimation();
        contentAnimator = ObjectAnimator.ofFloat(this, "contentX", getContentX(), screenWidth);
        int duration;
        if (fromVelocity) {
            duration = (int) ((screenWidth - getContentX()) * this.duration / screenWidth);
        } else {
            duration = this.duration;
        }
        if (duration < 100) {
            duration = 100;
        }
        contentAnimator.setDuration(duration);
        contentAnimator.setInterpolator(new DecelerateInterpolator());
        contentAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mActivity.isFinishing()) {
                    finishRequested = true;
                    mActivity.finish();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        contentAnimator.start();
    }

    /**
     * The position is projected over 200 ms of travel. Example, rightward: x 100 at 6000 px/s
     * gives 100 + 1200 = 1300, past 360, so it closes. Leftward: it closes only if both x and the
     * projection stay past a third of the screen. At x 500 and -6000 px/s, the projection is -700,
     * so it snaps back.
     */
    private void handleFling(float velocity) {
        if (velocity > 0) {
            if (getContentX() < screenWidth / 3 && getContentX() + velocity * duration / 1000 < screenWidth / 3) {
                animateSnapBack(false);
            } else {
                animateCloseAndFinish(true);
            }
        } else {
            if (getContentX() > screenWidth / 3 && getContentX() + velocity * duration / 1000 > screenWidth / 3) {
                animateCloseAndFinish(false);
            } else {
                animateSnapBack(true);
            }
        }
    }
}
