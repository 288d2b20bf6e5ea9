/*
 * Lottie-based loading header, installed by PtrHeaderManager on API 19 and above. During a drag,
 * onUIPositionChange moves a non-looping pull animation by the fraction of the refresh offset
 * reached. onUIRefreshBegin hides it and plays a looping loading animation, and onUIReset or
 * onUIRefreshPrepare rewinds back to the pull state. The asset pair can be swapped with
 * changeAnimations, and both animations can be lifted with setBottomMarginDp. setTipsText slides a
 * tips line into place over 400ms.
 */
package com.baidu.drama.infrastructure.widget.ptr;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.drama.Application;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.hao123.framework.utils.UnitUtils;
import com.baidu.hao123.framework.ptr.PtrFrameLayout;
import com.baidu.hao123.framework.ptr.indicator.PtrIndicator;
import com.baidu.mv.drama.R;

public class PtrLoadingHeaderLottie extends PtrLoadingAbs {

    @InjectView(R.id.header_container)
    private View headerContainer;

    @InjectView(R.id.ptr_loading_amaze)
    private LinearLayout amazeLayout;

    @InjectView(R.id.ptr_loading_bg_big)
    private RelativeLayout bgBigLayout;

    @InjectView(R.id.ptr_loading_update_text)
    private TextView updateText;

    @InjectView(R.id.animation_view_root)
    private LinearLayout animationRoot;

    @InjectView(R.id.animation_view_pull)
    private LottieAnimationView pullAnimation;
    @InjectView(R.id.animation_view_loading)
    private LottieAnimationView loadingAnimation;

    /**
     * Slides the large background up 60dp; the background itself is hidden in init.
     */
    private ObjectAnimator loadingAnimator;
    private ObjectAnimator updateTextAnimator;

    public PtrLoadingHeaderLottie(Context context) {
        super(context);
        init();
    }

    public PtrLoadingHeaderLottie(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PtrLoadingHeaderLottie(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    @Override
    public void setTipsText(String tips) {
        updateText.setText(tips);
        updateText.setVisibility(VISIBLE);
        // A running tips slide is cancelled and restarted, so repeated calls replay it from 60dp
        // above.
        if (getUpdateTextAnimator().isRunning()) {
            getUpdateTextAnimator().cancel();
        }
        getUpdateTextAnimator().start();
    }


    private void init() {
        // Runs after the superclass constructor and uses the injected views, so they must be bound
        // by then. The large background stays hidden, the pull animation plays once at 4x scale,
        // and the loading animation loops.
        bgBigLayout.setVisibility(GONE);
        pullAnimation.loop(false);
        loadingAnimation.loop(true);
        pullAnimation.setAnimation("news_pull.json");
        loadingAnimation.setAnimation("news_loading.json");
        pullAnimation.setScale(4.0f);
    }

    public void changeAnimations(String animationPull, String animationLoading) {
        // Both names must be non-empty; otherwise neither animation changes, so the pair never
        // mixes an old asset with a new one.
        if (!TextUtils.isEmpty(animationPull) && !TextUtils.isEmpty(animationLoading)) {
            pullAnimation.cancelAnimation();
            pullAnimation.setAnimation(animationPull);
            loadingAnimation.cancelAnimation();
            loadingAnimation.setAnimation(animationLoading);
        }
    }

    public void setBottomMarginDp(float dp) {
        // The cast needs margin-capable layout params from the parent, or it throws
        // ClassCastException; null params are skipped. Both views get the same bottom margin,
        // converted from dp to pixels.
        MarginLayoutParams params = (MarginLayoutParams) pullAnimation.getLayoutParams();
        if(params != null){
            params.bottomMargin = DisplayUtils.dip2px(mContext, dp);
            pullAnimation.setLayoutParams(params);
        }
        MarginLayoutParams loadingParams = (MarginLayoutParams) loadingAnimation.getLayoutParams();
        if(loadingParams != null){
            loadingParams.bottomMargin = DisplayUtils.dip2px(mContext, dp);
            loadingAnimation.setLayoutParams(loadingParams);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_ptr_loading_header;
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
        // Shows the Lottie root in the layout shared with the rotating-image header, which hides
        // it.
        animationRoot.setVisibility(VISIBLE);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        pullAnimation.cancelAnimation();
        pullAnimation.setVisibility(VISIBLE);
        pullAnimation.setProgress(0.0f);
        loadingAnimation.setVisibility(GONE);
        loadingAnimation.cancelAnimation();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        // Prepare also hides any tips text left over from the last refresh, which onUIReset does
        // not.
        updateText.setVisibility(INVISIBLE);
        pullAnimation.cancelAnimation();
        pullAnimation.setVisibility(VISIBLE);
        pullAnimation.setProgress(0.0f);
        loadingAnimation.setVisibility(GONE);
        loadingAnimation.cancelAnimation();
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        // Switches from the drag-driven pull animation to the looping loading one for the duration
        // of the refresh.
        pullAnimation.cancelAnimation();
        pullAnimation.setVisibility(GONE);
        pullAnimation.setProgress(0.0f);
        loadingAnimation.setVisibility(VISIBLE);
        loadingAnimation.playAnimation();

    }

    /**
     * Nothing is hidden on completion; the loading animation keeps looping until onUIReset or
     * onUIRefreshPrepare cancels it.
     */
    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {


    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
                   PtrIndicator ptrIndicator) {
        final int offsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = ptrIndicator.getCurrentPosY();
        final int lastPos = ptrIndicator.getLastPosY();

        // With offsetToRefresh 200, currentPos 50 gives progress 0.25. Moving from 190 to 210 sets
        // 1.0 once, pulling further beyond 200 changes nothing, and a position of exactly 200
        // keeps the last value.
        if (currentPos < offsetToRefresh) {
            pullAnimation.setProgress(currentPos * 1.0f / offsetToRefresh);
        } else if (currentPos > offsetToRefresh && lastPos <= offsetToRefresh) {
            pullAnimation.setProgress(1.0f);
        }
    }

    @Override
    public void setHeaderBg(int drawable) {
        // Takes a drawable or colour resource id; does nothing if the container was not injected.
        if (headerContainer != null) {
            headerContainer.setBackgroundResource(drawable);
        }
    }

    @Override
    public LinearLayout getAmazeParent() {
        return amazeLayout;
    }


    private ObjectAnimator getUpdateTextAnimator() {
        if (updateTextAnimator == null) {
            updateTextAnimator = createTranslationAnimator(updateText, -UnitUtils.dip2px(Application.getInstance(), 60), 0);
        }
        return updateTextAnimator;
    }

    /**
     * Built on first use, with the same 400ms, constant-speed, single-run settings as the tips
     * slide.
     */
    private ObjectAnimator getLoadingAnimator() {
        if (loadingAnimator == null) {
            loadingAnimator = createTranslationAnimator(bgBigLayout, 0, UnitUtils.dip2px(Application.getInstance(), -60));
        }
        return loadingAnimator;
    }

    private ObjectAnimator createTranslationAnimator(View view, int start, int end) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", start, end);
        animator.setDuration(400);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
        return animator;
    }
}
