/*
 * A pull-to-refresh header with two Lottie animations. One is a pull animation scrubbed by the
 * drag distance; the other is a looping loading animation shown during the refresh. The
 * `PtrUIHandler` callbacks switch between them: reset and prepare show the pull animation at frame
 * 0, begin swaps in the looping loader, and complete hides both. `init` uses the injected views
 * right after `super(...)`, so they must already be bound by the superclass constructor.
 */
package com.baidu.drama.app.detail.view;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.hao123.framework.ptr.PtrFrameLayout;
import com.baidu.hao123.framework.ptr.PtrUIHandler;
import com.baidu.hao123.framework.ptr.indicator.PtrIndicator;
import com.baidu.hao123.framework.utils.UnitUtils;
import com.baidu.hao123.framework.widget.layoutview.MLinearLayout;
import com.baidu.mv.drama.R;

/**
 * 视频详情页loading
 */
public class VideoLoadingHeader extends MLinearLayout<Void> implements PtrUIHandler {

    @InjectView(R.id.animation_view_pull)
    private LottieAnimationView pullAnimationView;

    @InjectView(R.id.animation_view_loading)
    private LottieAnimationView loadingAnimationView;

    public VideoLoadingHeader(Context context) {
        super(context);
        init();
    }

    public VideoLoadingHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoLoadingHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The pull animation plays once and is driven by position; the loading animation loops
        // until cancelled.
        pullAnimationView.loop(false);
        loadingAnimationView.loop(true);
        pullAnimationView.setAnimation("recommend_pull.json");
        loadingAnimationView.setAnimation("recommend_loading.json");
        pullAnimationView.setScale(4f);
        // Adds 80dp of top padding above the animations.
        setPadding(0, UnitUtils.dip2px(getContext(),80), 0, 0);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_ptr_loading_header_recommend;
    }

    @Override
    protected void onInitView() {
        super.onInitView();
    }

    @Override
    protected void bindData() {
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        // Same state as `onUIRefreshPrepare`: pull visible at frame 0, loading hidden and stopped.
        pullAnimationView.cancelAnimation();
        pullAnimationView.setVisibility(VISIBLE);
        pullAnimationView.setProgress(0);
        loadingAnimationView.setVisibility(GONE);
        loadingAnimationView.cancelAnimation();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        pullAnimationView.cancelAnimation();
        pullAnimationView.setVisibility(VISIBLE);
        pullAnimationView.setProgress(0);
        loadingAnimationView.setVisibility(GONE);
        loadingAnimationView.cancelAnimation();
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        // Hides and rewinds the pull animation and starts the looping loader.
        pullAnimationView.cancelAnimation();
        pullAnimationView.setVisibility(GONE);
        pullAnimationView.setProgress(0);

        loadingAnimationView.setVisibility(VISIBLE);
        loadingAnimationView.playAnimation();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        // Only hides the views; the loader keeps running until `onUIReset` cancels it.
        if (pullAnimationView != null && loadingAnimationView != null) {
            pullAnimationView.setVisibility(GONE);
            loadingAnimationView.setVisibility(GONE);
        }
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
                  PtrIndicator indicator) {
        // Pull progress is the current offset divided by the refresh threshold; for example,
        // threshold 200 at position 50 gives 0.25.
        final int mOffsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = indicator.getCurrentPosY();
        final int lastPos = indicator.getLastPosY();

        if (currentPos < mOffsetToRefresh) {
            pullAnimationView.setProgress(1.0f * currentPos / mOffsetToRefresh);
        } else if (currentPos > mOffsetToRefresh && lastPos <= mOffsetToRefresh) {
            pullAnimationView.setProgress(1.0f);
        }
    }
}
