/*
 * Plays a praise animation at a tapped point and reports the double click to a listener.
 * showPraise notifies the listener first. When animations are enabled, it then takes an idle
 * LottieAnimationView from a pool, or creates and pools a new one, places it over the touch point
 * and plays it. An animator listener hides each view when its animation ends or is cancelled, so
 * the view can be reused. Detaching from the window empties the pool.
 */
package com.baidu.drama.app.detail.view;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.drama.infrastructure.utils.DisplayUtils;

import java.util.ArrayList;

public class DetailPraiseContainer extends FrameLayout {

    private final int defaultSizeDp = 160;
    private final int durationMs = 1000;


    private DoubleClickListener doubleClickListener;
    private int iconSizePx;
    /**
     * Pool of animation views that are already children of this container. It grows only when
     * every pooled view is still animating, so rapid taps overlap instead of restarting one
     * animation.
     */
    private ArrayList<LottieAnimationView> praiseViews = new ArrayList<>();

    /**
     * Only gates the animation: showPraise calls the listener whether this is true or false.
     */
    private boolean animEnabled = true;

    public DetailPraiseContainer(Context context) {
        super(context);
        initSize(context);
    }

    public DetailPraiseContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSize(context);
    }

    public DetailPraiseContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSize(context);
    }

    private void initSize(Context context) {
        // Converts the 160 dp size once per construction; every pooled view uses this square size.
        iconSizePx = DisplayUtils.dip2px(context, defaultSizeDp);
    }

    @Override
    protected void onDetachedFromWindow() {
        // With the pool empty, the next showPraise builds a fresh view.
        praiseViews.clear();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOnDoubleClickListener(DoubleClickListener listener) {
        doubleClickListener = listener;
    }

    public interface DoubleClickListener {
        void onDoubleClick();
    }


    public void setAnimEnable(boolean enable) {
        animEnabled = enable;
    }

    public void showPraise(float x, float y) {
        if (doubleClickListener != null) {
            doubleClickListener.onDoubleClick();
        }
        if (!animEnabled) {
            return;
        }
        // Reuse an animation view that is not currently playing
        LottieAnimationView pv = null;
        for (int i = 0; i < praiseViews.size(); ++i) {
            LottieAnimationView candidate = praiseViews.get(i);
            if (!candidate.isAnimating()) {
                pv = candidate;
                break;
            }
        }

        if (pv == null) {
            pv = new LottieAnimationView(getContext());
            pv.setLayoutParams(new LayoutParams(iconSizePx, iconSizePx,
                    Gravity.FILL));
            final LottieAnimationView target = pv;
            pv.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    target.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    target.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            pv.setImageAssetsFolder("/");
            pv.setAnimation("land_detail_praise.json");
            addView(pv);
            praiseViews.add(pv);
        }

        // Centres the icon horizontally on x and puts its bottom edge at y. For example, with a
        // 480 px icon and a tap at (500, 900), the view is placed at (260, 420).
        float dx = x - iconSizePx / 2;
        float dy = y - iconSizePx;
        pv.setX(dx);
        pv.setY(dy);
        pv.setVisibility(View.VISIBLE);
        // bringToFront keeps the newest praise above older ones that are still playing.
        pv.bringToFront();
        pv.playAnimation();
    }
}
