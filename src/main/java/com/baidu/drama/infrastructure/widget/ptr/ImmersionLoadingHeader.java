/*
 * Pull-to-refresh header that plays two Lottie animations: a non-looping pull animation driven by
 * drag distance, and a looping loading animation played during refresh. The refresh frame drives
 * it through the PtrUIHandler callbacks. Reset and prepare show the pull animation at its first
 * frame, and position changes advance its progress. Refresh begin swaps in the loading animation,
 * and completion hides both. The content is pushed down by 80dp of top padding.
 */
package com.baidu.drama.infrastructure.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.hao123.framework.utils.UnitUtils;
import com.baidu.hao123.framework.ptr.PtrFrameLayout;
import com.baidu.hao123.framework.ptr.PtrUIHandler;
import com.baidu.hao123.framework.ptr.indicator.PtrIndicator;
import com.baidu.hao123.framework.widget.layoutview.MLinearLayout;
import com.baidu.mv.drama.R;

public class ImmersionLoadingHeader extends MLinearLayout<Void> implements PtrUIHandler {
    @InjectView(R.id.animation_view_pull)
    private LottieAnimationView pullAnimation;
    @InjectView(R.id.animation_view_loading)
    private LottieAnimationView loadingAnimation;

    public ImmersionLoadingHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImmersionLoadingHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs after the superclass constructor and dereferences both injected views, so they must
     * already be bound by then. The pull animation does not loop, so its progress maps directly
     * onto its frames.
     */
    private void init() {
        pullAnimation.loop(false);
        loadingAnimation.loop(true);
        pullAnimation.setAnimation("loading_1.json");
        loadingAnimation.setAnimation("loading_2.json");
        pullAnimation.setScale(4.0f);
        setPadding(0, UnitUtils.dip2px(getContext(), 80), 0, 0);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_ptr_loading_header_immersion;
    }

    @Override
    protected void bindData() {
    }

    @Override
    protected void init(Context context) {
        super.init(context);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        // Stops any playback before rewinding to 0, so the next drag starts from the first frame.
        pullAnimation.cancelAnimation();
        pullAnimation.setVisibility(VISIBLE);
        pullAnimation.setProgress(0.0f);
        loadingAnimation.setVisibility(GONE);
        loadingAnimation.cancelAnimation();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        pullAnimation.cancelAnimation();
        pullAnimation.setVisibility(VISIBLE);
        pullAnimation.setProgress(0.0f);
        loadingAnimation.setVisibility(GONE);
        loadingAnimation.cancelAnimation();
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        pullAnimation.cancelAnimation();
        pullAnimation.setVisibility(GONE);
        pullAnimation.setProgress(0.0f);
        loadingAnimation.setVisibility(VISIBLE);
        loadingAnimation.playAnimation();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        // Both views are hidden here, but neither animation is cancelled or rewound; that happens
        // in onUIReset and onUIRefreshPrepare.
        if (pullAnimation != null && loadingAnimation != null) {
            pullAnimation.setVisibility(GONE);
            loadingAnimation.setVisibility(GONE);
        }
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
                   PtrIndicator ptrIndicator) {
        final int offsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = ptrIndicator.getCurrentPosY();
        final int lastPos = ptrIndicator.getLastPosY();

        // Below the threshold, progress is the fraction of offsetToRefresh pulled: 50 of 200 gives
        // 0.25. Crossing the threshold (last position at most 200, current above it) pins progress
        // to 1.0. A position exactly equal to the threshold leaves progress unchanged.
        if (currentPos < offsetToRefresh) {
            pullAnimation.setProgress(currentPos * 1.0f / offsetToRefresh);
        } else if (currentPos > offsetToRefresh && lastPos <= offsetToRefresh) {
            pullAnimation.setProgress(1.0f);
        }
    }

}
