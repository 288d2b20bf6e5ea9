/*
 * Drives a single progress value between 0 (closed) and 1 (open), which setSideMenuAnimation turns
 * into translation and scale of both children. An ObjectAnimator drives progress through the
 * "sideMenuAnimation" property, and drags set it directly. Touch handling takes over horizontal
 * swipes that start near the screen's left edge, or on the content while open. On release it
 * chooses between a fling, a drag that settles at the halfway point, or a tap on the content,
 * which closes the menu. Children implementing ProgressListener receive every change, and a
 * SideMenuStateListener hears when an open, close or drag starts.
 */
package com.baidu.drama.infrastructure.widget;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.baidu.drama.infrastructure.utils.DisplayUtils;

/**
 * Holds a menu (first child) and a content view (second child).
 * Opening slides and scales the content aside to reveal the menu.
 */


public class SlideSideMenuTransitionLayout extends FrameLayout {

    private View menuView;

    private View contentView;

    /**
     * When true, open() and close() make no state change and touch falls back to FrameLayout's
     * default handling; the restart branches for an already open or closed menu still run.
     */
    private boolean locked;

    /**
     * When non-null, overrides the percent: the content's left edge moves to width minus this many
     * pixels when open.
     */
    private Integer contentPeekDistanceWidth;

    /**
     * Share of the width the content keeps on screen when open; on a 1080px width, 0.4 gives a
     * translation of 1080 - 432 = 648px.
     */
    private float contentPeekDistancePercent = 0.4f;

    /**
     * Scale of the content when fully open.
     */
    private float contentPeekSizePercent = 0.85f;

    /**
     * Duration in ms of a full 0-to-1 run; partial runs are scaled, so opening from progress 0.25
     * takes 0.75 * 300 = 225ms.
     */
    private float animationDuration = 300;

    /**
     * Scale of the menu when closed; it shrinks to 1.0 as progress reaches 1.
     */
    private float menuSizePercent = 1.1f;

    /**
     * A release within this many ms of the down, with little movement, counts as a tap.
     */
    private long tapDurationLimit = 150;

    /**
     * A release within this many ms that has travelled more than swipeDistance counts as a fling.
     */
    private long swipeDurationLimit = 200;

    private int tapSlop;

    private int horizontalSlop;

    private int verticalSlop;

    /**
     * A down with raw x at or below this value may start an opening swipe; touches use raw
     * coordinates, so the distance is measured from the screen's left edge, not this view's.
     */
    private int edgeWidth;

    private int swipeDistance;

    private int contentTranslation;

    private float contentScaleDelta;

    private float menuScaleDelta;

    /**
     * Reused buffer for getLocationOnScreen, so hit tests allocate nothing per event.
     */
    private int[] contentLocation = new int[2];

    private static final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();

    private static final TimeInterpolator accelerateInterpolator = new AccelerateDecelerateInterpolator();

    private SideMenuStateListener stateListener;

    /**
     * The committed target state, set when an open or close begins rather than when its animation
     * ends, so progress can lag behind it.
     */
    private boolean opened;

    private float progress;

    private ObjectAnimator animator;

    private float downX;

    private float downY;

    private long downTime;

    private boolean maybeSideSwipe;

    private boolean dragging;

    /**
     * Set by a fling so the next animation uses the decelerating interpolator; it is reset on each
     * down.
     */
    private boolean flinging;

    /**
     * Runs from onSizeChanged and from each geometry setter. Setters called before layout pass
     * getWidth() = 0, which gives a translation of 0, or a negative one with a fixed peek, until
     * the first size change recomputes it.
     */
    private void updateGeometry(int width) {
        if (contentPeekDistanceWidth != null) {
            contentTranslation = width - contentPeekDistanceWidth;
        } else {
            contentTranslation = (int) (width - width * contentPeekDistancePercent);
        }
        contentScaleDelta = 1 - contentPeekSizePercent;
        menuScaleDelta = menuSizePercent - 1;
    }

    public SlideSideMenuTransitionLayout(Context context) {
        super(context);
        init(context);
    }

    public SlideSideMenuTransitionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlideSideMenuTransitionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        tapSlop = DisplayUtils.dip2px(context, 13);
        horizontalSlop = DisplayUtils.dip2px(context, 10);
        verticalSlop = DisplayUtils.dip2px(context, 17);
        edgeWidth = DisplayUtils.dip2px(context, 60);
        swipeDistance = DisplayUtils.dip2px(context, 33);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // An empty inflated layout is allowed, so the children can be added later with
        // setMenuLayout and setContentLayout; any count other than 0 or 2 throws.
        final int count = getChildCount();
        if (count == 0) {
            return;
        }
        if (count != 2) {
            throw new RuntimeException("Must contain two children: 1) Menu 2) Content");
        }
        menuView = getChildAt(0);
        contentView = getChildAt(1);

        updateChildren();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    private void updateChildren() {
        // At progress 0 the menu is GONE, so it is neither laid out nor drawn and cannot receive
        // touches while the menu is closed.
        if (progress == 0) {
            menuView.setVisibility(GONE);
        } else {
            menuView.setVisibility(VISIBLE);
        }

        if (contentView instanceof ProgressListener) {
            ((ProgressListener) contentView).onProgressChanged(progress);
        }

        if (menuView instanceof ProgressListener) {
            ((ProgressListener) menuView).onProgressChanged(progress);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateGeometry(w);
    }

    public void setContentPeekDistanceWidthResource(int resid) {
        setContentPeekDistanceWidth(getResources().getDimensionPixelSize(resid));
    }

    public void setContentPeekDistanceWidth(Integer width) {
        contentPeekDistanceWidth = width;
        updateGeometry(getWidth());
    }

    public void setContentPeekDistancePercent(float contentPeekDistancePercent) {
        contentPeekDistanceWidth = null;
        this.contentPeekDistancePercent = contentPeekDistancePercent;
        updateGeometry(getWidth());
    }

    public void setContentPeekSizePercent(float contentW) {
        contentPeekSizePercent = contentW;
        updateGeometry(getWidth());
    }

    public void setMenuSizePercent(float menuW) {
        menuSizePercent = menuW;
        updateGeometry(getWidth());
    }

    public void setMenuLayout(View view) {
        if (menuView != null) {
            removeView(menuView);
            menuView = null;
        }
        // Index 0 keeps the menu below the content, because FrameLayout draws later children on
        // top.
        addView(view, 0);
        menuView = view;
    }

    public void setContentLayout(View view) {
        if (contentView != null) {
            removeView(contentView);
            contentView = null;
        }
        // Added last so the content draws above the menu.
        addView(view, getChildCount());
        contentView = view;
    }

    public void setSideMenuStateListener(SideMenuStateListener listener) {
        stateListener = listener;
    }

    public void setAnimationDuration(long millis) {
        // Only animations started after this call use the new duration; a running animation keeps
        // its own.
        animationDuration = millis;
    }

    public boolean isOpened() {
        return opened;
    }

    public void toggle() {
        if (opened) {
            close();
        } else {
            open();
        }
    }

    /**
     * Returns true only when the state changes from closed to open. When already open, progress is
     * below 1 and no animator is running, it only restarts the animation. Locked blocks the state
     * change.
     */
    public boolean open() {
        if (opened) {
            if (progress < 1 && (animator == null || !animator.isRunning())) {
                startOpenAnimation();
            }
            return false;
        }
        if (locked) {
            return false;
        }

        // A running animation is cancelled before the new one starts, so the two never write
        // progress at the same time; the new one starts from wherever progress was left.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        opened = true;
        startOpenAnimation();
        return true;
    }

    private void startOpenAnimation() {
        // Animates from the current progress, wherever a drag or an interrupted animation left it;
        // ObjectAnimator reaches setSideMenuAnimation through this property name, so the two names
        // must match.
        animator = ObjectAnimator.ofFloat(this, "sideMenuAnimation", progress, 1f);
        animator.setInterpolator(flinging ? decelerateInterpolator : accelerateInterpolator);
        // Example: from progress 0.6 the open takes 0.4 * 300 = 120ms.
        animator.setDuration((long) ((1 - progress) * animationDuration));
        animator.start();
        // onOpenStarted fires for committed opens and for restarts alike.
        if (stateListener != null) {
            stateListener.onOpenStarted();
        }
    }

    /**
     * Mirrors open(): it returns true only on a change from open to closed. When already closed,
     * with progress above 0 and no running animator, it only restarts the close animation. Locked
     * blocks the change.
     */
    public boolean close() {
        if (!opened) {
            if (progress > 0 && (animator == null || !animator.isRunning())) {
                startCloseAnimation();
            }
            return false;
        }
        if (locked) {
            return false;
        }

        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        opened = false;
        startCloseAnimation();
        return true;
    }

    private void startCloseAnimation() {
        animator = ObjectAnimator.ofFloat(this, "sideMenuAnimation", progress, 0f);
        animator.setInterpolator(flinging ? decelerateInterpolator : accelerateInterpolator);
        // Example: from progress 0.6 the close takes 0.6 * 300 = 180ms, so a closed menu with
        // progress 0 finishes at once.
        animator.setDuration((long) (progress * animationDuration));
        animator.start();
        if (stateListener != null) {
            stateListener.onCloseStarted();
        }
    }

    /**
     * Clamps progress to [0,1]. onDragStarted fires only on the step from exactly 0 to above 0,
     * which an opening animation also produces, not just a drag.
     */
    public void setSideMenuAnimation(float progress) {
        if (progress < 0.0f) {
            progress = 0.0f;
        } else if (progress > 1.0f) {
            progress = 1.0f;
        }

        if (this.progress == 0 && progress > 0 && stateListener != null) {
            stateListener.onDragStarted();
        }

        this.progress = progress;

        if (Build.VERSION.SDK_INT >= 21) {
            // Pivot x at 0 keeps the content's left edge fixed while it scales, so the translation
            // alone decides where the content sits.
            contentView.setPivotX(0);
        }
        contentView.setTranslationX(contentTranslation * progress);
        // Example at progress 0.5: the content scales to 1 - 0.15 * 0.5 = 0.925, and the menu
        // scales to 1 + 0.1 * 0.5 = 1.05.
        float scale = 1 - contentScaleDelta * progress;
        contentView.setScaleY(scale);
        contentView.setScaleX(scale);

        scale = 1 + menuScaleDelta * (1 - progress);
        menuView.setScaleY(scale);
        menuView.setScaleX(scale);

        updateChildren();
    }

    /**
     * Takes the gesture from the children in two cases. The first is a down on the content while
     * open, so taps and drags there act on the menu instead of reaching the content. The second is
     * a move from a possible swipe start that passes horizontalSlop before verticalSlop. Vertical
     * travel past verticalSlop rules the swipe out, so vertically scrolling children keep the
     * gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        if (locked) {
            return super.onInterceptTouchEvent(ev);
        }

        final float x = ev.getRawX();
        final float y = ev.getRawY();

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                downX = x;
                downY = y;
                // && binds tighter than ||, so a swipe may begin on the content while open, or
                // within edgeWidth of the screen's left edge whether open or closed.
                maybeSideSwipe =
                        opened && isTouchInContent(x, y) || downX <= edgeWidth;
                dragging = false;
                flinging = false;
                if (opened && isTouchInContent(x, y)) {
                    intercept = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (maybeSideSwipe) {
                    if (Math.abs(y - downY) > verticalSlop) {
                        maybeSideSwipe = false;
                    } else if (Math.abs(x - downX) > horizontalSlop) {
                        intercept = true;
                    }
                }
                break;
        }

        if (intercept || super.onInterceptTouchEvent(ev)) {
            return true;
        }
        return false;
    }

    /**
     * Always returns true, so once this view handles a down or intercepts a gesture, the rest of
     * the gesture comes here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (locked) {
            return super.onTouchEvent(ev);
        }

        final float x = ev.getRawX();
        final float y = ev.getRawY();

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging is decided here rather than in the intercept; until the horizontal slop
                // is passed, nothing moves.
                if (!dragging) {
                    if (!maybeSideSwipe) {
                        break;
                    }
                    if (Math.abs(y - downY) > verticalSlop) {
                        maybeSideSwipe = false;
                        break;
                    }
                    dragging = Math.abs(x - downX) > horizontalSlop;
                }

                if (dragging) {
                    // A drag takes over from any running animation, and progress follows the
                    // finger directly.
                    if (animator != null) {
                        animator.cancel();
                        animator = null;
                    }
                    setSideMenuAnimation(computeProgress(x));
                }
                break;
            case MotionEvent.ACTION_UP:
                final long now = System.currentTimeMillis();
                // Flings are checked first: a quick release that travelled more than swipeDistance
                // in the closing direction (when open) or the opening direction (when closed)
                // commits the change, even during a drag.
                if (now - downTime < swipeDurationLimit) {
                    if (opened) {
                        if (downX - x > swipeDistance) {
                            flinging = true;
                            close();
                            break;
                        }
                    } else {
                        if (x - downX > swipeDistance) {
                            flinging = true;
                            open();
                            break;
                        }
                    }
                }

                // A drag that is not a fling settles by where it ended, closing below half and
                // opening otherwise. When the state already matches, the matching animation starts
                // directly to cover the remaining distance.
                if (dragging) {
                    final float progress = computeProgress(x);

                    if (progress < 0.5f) {
                        if (opened) {
                            close();
                        } else {
                            startCloseAnimation();
                        }
                    } else {
                        if (!opened) {
                            open();
                        } else {
                            startOpenAnimation();
                        }
                    }
                    break;
                }

                if (now - downTime < tapDurationLimit) {
                    // A short, nearly still tap on the content while open closes the menu.
                    if (Math.abs(downX - x) < tapSlop &&
                            Math.abs(downY - y) < tapSlop &&
                            opened && isTouchInContent(x, y)) {
                        close();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag goes back to the committed state instead of settling by
                // position.
                if (dragging) {
                    dragging = false;
                    if (opened) {
                        startOpenAnimation();
                    } else {
                        startCloseAnimation();
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Maps finger travel since the down to progress at 1.2 times the width, so a full change needs
     * about 83% of the width. When open, leftward travel is subtracted from 1. Example: width
     * 1000, closed, 300px to the right gives 300 * 1.2 / 1000 = 0.36. Results outside [0,1] are
     * clamped by setSideMenuAnimation.
     */
    private float computeProgress(float x) {
        final int width = getWidth();
        final float scale = 1.2f;
        final float offset = opened ? downX - x : x - downX;
        final float progress = offset * scale / width;
        return opened ? 1 - progress : progress;
    }

    private boolean isTouchInContent(float x, float y) {
        return isPointInView(contentView, (int) x, (int) y, contentLocation);
    }

    /**
     * Compares raw screen coordinates with the view's on-screen position, matching getRawX and
     * getRawY; points on the edges count as inside, and a null view is never hit.
     */
    private static boolean isPointInView(View v, int x, int y, int[] loc) {
        if (v == null) {
            return false;
        }
        v.getLocationOnScreen(loc);
        final int vx = loc[0];
        final int vy = loc[1];
        final int width = v.getWidth();
        final int height = v.getHeight();
        return x >= vx && x <= vx + width && y >= vy && y <= vy + height;
    }

    /**
     * onOpenStarted and onCloseStarted fire each time an open or close animation starts, restarts
     * included; onDragStarted fires when progress leaves 0.
     */
    public interface SideMenuStateListener {
        void onOpenStarted();

        void onDragStarted();

        void onCloseStarted();
    }

    /**
     * Implemented by either child to receive every clamped progress value, as
     * SlideSideMenuContentCardView does.
     */
    public interface ProgressListener {
        void onProgressChanged(float progress);
    }
}
