/*
 * Frame layout that wraps one content view and turns a leftward drag past the content's right
 * scroll edge into a pull-to-load-more gesture. During the drag the content shifts left and a
 * PullingAnimView on the right edge widens. A load-more view slides in by the same offset, and its
 * tip switches to the release text beyond scanHintWidth. On release a ValueAnimator brings all
 * three back to zero. Its end listener fires RefreshListener only if the release text was showing.
 * Child views are built in a posted runnable, and the static widths and texts are rewritten by
 * each new instance.
 */
package com.baidu.hao123.framework.widget.pullleftrefresh;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.baidu.mv.drama.R;

/**
 * 左滑控件
 */
public class PullLeftRefreshLayout extends FrameLayout {

    //动画视图宽高
    private int animViewWidth, animViewHeight;

    //最大滑动距离
    public static float maxPullWidth;
    /**
     * Shift in pixels (38dp) at which the tip shows the release text, arming refresh on release;
     * being static, it holds the density of the most recently constructed instance.
     */
    public static float scanHintWidth;

    private static String scanMoreText;
    private static String releaseScanMoreText;
    //是否处于刷新状态(回弹动画与刷新回调过程)
    private boolean refreshing = false;
    //是否处于滑动状态
    private boolean scrollState = false;

    /**
     * downX anchors the whole drag from ACTION_DOWN; moveX is only the latest touch position.
     */
    private float downX, moveX;
    private TextView tipText;//提示文本

    /**
     * Factor 10 gives 1-(1-t)^20, which saturates almost at once, so the visible shift stays close
     * to half the finger travel.
     */
    private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(10);
    private static final Interpolator linearInterpolator = new LinearInterpolator();

    private View contentView;
    private PullingAnimView pullingAnimView;
    private PullingAnimView loadMoreAnimView;
    private View loadMoreView;//加载更多视图

    private ValueAnimator restoreAnimator;
    private StateListener scrollListener;
    private RefreshListener refreshListener;

    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Shared end listener for every restore animation, short pulls included; each time it resets
     * the tip text and clears refreshing.
     */
    private class RefreshAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            //触发刷新回调与变更刷新文本
            if (refreshListener != null && refreshing) {
                // onRefresh runs after the content has slid back, not at the moment of release.
                refreshListener.onRefresh();
            }
            tipText.setText(scanMoreText);
            refreshing = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }


    public PullLeftRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullLeftRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources(context, attrs);
    }

    private void initResources(Context context, AttributeSet attrs) {
        scanMoreText = getResources().getString(R.string.scan_more);
        releaseScanMoreText = getResources().getString(R.string.release_scan_more);
        scanHintWidth = dpToPx(context, 38);
        // Caps the shift: finger travel is clamped to twice this value and then halved.
        maxPullWidth = dpToPx(context, 120);
        animViewWidth = dpToPx(context, 20);
        animViewHeight = dpToPx(context, 40);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullLeftToRefreshLayout);
        a.recycle();
        postSetup();
    }

    private void postSetup() {
        // Posted because the XML child is not attached yet during construction; the runnable takes
        // child 0 as content before adding the two helper views, which land at later indices.
        post(new Runnable() {
            @Override
            public void run() {
                contentView = getChildAt(0);
                initPullingView();
                initLoadMoreView();
                initRestoreAnimator();
            }
        });
    }

    private void initPullingView() {
        LayoutParams params;
        // Centres the 40dp view in the 113dp load-more strip: at density 2, topMargin = 226/2 -
        // 80/2 = 73px.
        params = new LayoutParams(animViewWidth, animViewHeight);
        params.gravity = Gravity.RIGHT;
        //根据LoadMore视图高度设置居中
        params.topMargin = dpToPx(getContext(), 113) / 2 - animViewHeight / 2;
        pullingAnimView = new PullingAnimView(getContext());
        pullingAnimView.setLayoutParams(params);
        pullingAnimView.setVisibility(INVISIBLE);
        pullingAnimView.setBezierBackDur(350);
        addInternal(pullingAnimView);
    }

    private void initLoadMoreView() {
        LayoutParams params;
        params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(getContext(), 113));
        params.gravity = Gravity.RIGHT;
        // attachToRoot false, so this layout is used only to resolve params; the view is added
        // through addInternal.
        loadMoreView = LayoutInflater.from(getContext()).inflate(R.layout.item_load_more, this, false);
        loadMoreView.setLayoutParams(params);
        loadMoreView.setVisibility(INVISIBLE);
        tipText = (TextView) loadMoreView.findViewById(R.id.tip_tv);
        loadMoreAnimView = (PullingAnimView) loadMoreView.findViewById(R.id.myAnimView);
        addInternal(loadMoreView);
    }

    private void initRestoreAnimator() {
        // Without content the animator stays null; onTouchEvent returns early on a null
        // contentView before using it.
        if (contentView == null) {
            return;
        }
        // These start values are placeholders; onTouchEvent sets them to the current shift before
        // each start.
        restoreAnimator = ValueAnimator.ofFloat(maxPullWidth, 0.f);
        restoreAnimator.addListener(new RefreshAnimatorListener());
        restoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                // Applies the drag's three updates with v running down to 0, so content, stretch
                // view and load-more view return together.
                pullingAnimView.getLayoutParams().width = (int) (animViewWidth + v);
                pullingAnimView.requestLayout();
                if (contentView != null) {
                    contentView.setTranslationX(-v);
                }
                moveLoadMoreView(v, true);
            }
        });
        restoreAnimator.setDuration(300);
    }

    /**
     * Calls FrameLayout.addView directly, skipping the one-child check below, so the helper views
     * can be added.
     */
    private void addInternal(View child) {
        super.addView(child);
    }

    @Override
    public void addView(View child) {
        // Only this single-argument overload checks the child count; other addView overloads are
        // not overridden here.
        if (getChildCount() >= 1) {
            throw new RuntimeException("you can only attach one child");
        }
        contentView = child;
        super.addView(child);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //处于刷新状态，暂不分发子控件
        if (refreshing) {
            // While refreshing, every event is intercepted, so children get nothing until the
            // restore animation ends.
            return true;
        }

        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Reset on each new gesture so drag distance is measured from this touch.
                downX = ev.getX();
                moveX = downX;
                setScrollState(false);
                break;
        }


       if (action == MotionEvent.ACTION_MOVE) {
            float moveOffset = ev.getX() - downX;
            // Intercepts once the finger is more than 10px left of downX and the content is at its
            // right edge: down at 500, move to 485 gives -15.
            if (moveOffset < -10 && !canContentScrollRight()) {
                setScrollState(true);
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //处于刷新状态，交由父类处理Touch
        if (refreshing) {
            return super.onTouchEvent(event);
        }
        //禁止父控件截断滑动事件
        requestDisallowInterceptTouchEvent(true);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                moveX = event.getX();
                float moveOffset = downX - moveX;
                // Travel to the right of downX clamps to 0, and the event is consumed without
                // moving anything.
                moveOffset = Math.max(0, Math.min(maxPullWidth * 2, moveOffset));
                if (contentView == null || moveOffset <= 0) {
                    return true;
                }
                // Example with maxPullWidth 240px (density 2) and 120px of finger travel: tempX
                // 60, t 0.25, interpolation 1-0.75^20 ≈ 0.997, shift ≈ 59.8px; at 480px or more
                // the shift is exactly 240.
                float tempX = moveOffset / 2;
                float interpolation = decelerateInterpolator.getInterpolation(tempX / maxPullWidth);
                moveOffset = tempX * interpolation;
                //处理内容视图位移
                contentView.setTranslationX(-moveOffset);

                //处理拉伸动画视图
                pullingAnimView.getLayoutParams().width = (int) (animViewWidth + moveOffset);
                pullingAnimView.requestLayout();
                //处理LoadMore视图
                moveLoadMoreView(moveOffset, false);
                // Flips at 38dp of shift, about 76px of finger travel at density 2;
                // isReadyToRefresh reads this text back on release.
                tipText.setText(moveOffset >= scanHintWidth ? releaseScanMoreText : scanMoreText);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (contentView == null) {
                    return true;
                }
                // The current translation, not the finger, seeds the animation, so the slide back
                // starts exactly where the drag left the views.
                final float transX = Math.abs(contentView.getTranslationX());
                // Only shifts of at least animViewWidth (20dp) play the pulling view's back
                // animation; both branches restore the same way. ACTION_CANCEL takes this path
                // too, so a cancelled gesture past the hint can still refresh.
                if (transX >= animViewWidth) {
                    restoreAnimator.setFloatValues(transX, 0.f);
                    restoreAnimator.start();
                    pullingAnimView.startBackAnimation();
                    // Refresh is armed only while the tip text equals the release text. The drag
                    // sets the release text once the shift reaches scanHintWidth.
                    if (isReadyToRefresh()) {
                        //可以进行刷新回调
                        refreshing = true;
                    }
                } else {
                    //尚未达到触发刷新区域
                    restoreAnimator.setFloatValues(transX, 0.f);
                    restoreAnimator.start();
                }
                setScrollState(false);
                break;
            default:
                return super.onTouchEvent(event);
        }
        return true;
    }

    private boolean canContentScrollRight() {
        if (contentView == null) {
            return false;
        }
        // Direction 1 asks whether the content can still scroll to reveal more on its right; the
        // pull takes over only when it cannot.
        return ViewCompat.canScrollHorizontally(contentView, 1);
    }

    private void moveLoadMoreView(float moveOffset, boolean withAnim) {
        loadMoreView.setTranslationX(-moveOffset);
    }

    private boolean isReadyToRefresh() {
        return releaseScanMoreText.equals(tipText.getText().toString());
    }

    private void setScrollState(boolean scrolling) {
        // Notifies only on a real change, so a run of MOVE events reports scrolling once.
        if (scrollState == scrolling) {
            return;
        }
        scrollState = scrolling;
        if (scrollListener != null) {
            scrollListener.onStateChanged(scrolling);
        }
    }

    public void setOnScrollListener(StateListener listener) {
        scrollListener = listener;
    }

    public void setOnRefreshListener(PullLeftRefreshLayout.RefreshListener listener) {
        refreshListener = listener;
    }

    private static int dpToPx(Context context, int dp) {
        // The cast truncates, so fractional pixel sizes are rounded down.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
