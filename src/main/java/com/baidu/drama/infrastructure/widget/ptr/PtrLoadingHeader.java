/*
 * Loading header for devices below API 19 that uses view animators instead of Lottie. A centre
 * image rotates endlessly while the header is attached. Prepare shows the still centre image,
 * refresh begin swaps in the rotating one, and a position change during a running slide snaps the
 * background to its end value. setTipsText slides a tips line down from 60dp above its place. It
 * shares its layout with the Lottie header but hides the Lottie root and shows the amaze
 * container.
 */
package com.baidu.drama.infrastructure.widget.ptr;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.drama.Application;
import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.hao123.framework.utils.UnitUtils;
import com.baidu.hao123.framework.ptr.PtrFrameLayout;
import com.baidu.hao123.framework.ptr.indicator.PtrIndicator;
import com.baidu.mv.drama.R;

public class PtrLoadingHeader extends PtrLoadingAbs {

    @InjectView(R.id.header_container)
    private View headerContainer;

    @InjectView(R.id.ptr_loading_amaze)
    private LinearLayout amazeLayout;

    @InjectView(R.id.ptr_loading_bg_big)
    private RelativeLayout bgBigLayout;

    @InjectView(R.id.ptr_loading_center_anim)
    private ImageView centerAnim;

    @InjectView(R.id.ptr_loading_center)
    private ImageView centerImage;

    @InjectView(R.id.ptr_loading_update_text)
    private TextView updateText;

    @InjectView(R.id.animation_view_root)
    private LinearLayout animationRoot;

    /**
     * Slides the large background up by 60dp in 400ms; built lazily by getLoadingAnimator.
     */
    private ObjectAnimator loadingAnimator;
    /**
     * Slides the tips text from 60dp above into place in 400ms; built lazily.
     */
    private ObjectAnimator updateTextAnimator;
    /**
     * Endless rotation of the centre image, started in init(Context) and cancelled while detached.
     */
    private ObjectAnimator rotateAnimator;

    public PtrLoadingHeader(Context context) {
        super(context);
        init();
    }

    public PtrLoadingHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PtrLoadingHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    @Override
    public void setTipsText(String tips) {
        // Stops the background slide first; cancel leaves the background wherever the slide had
        // reached.
        if (getLoadingAnimator().isRunning()) {
            getLoadingAnimator().cancel();
        }
        updateText.setText(tips);
        updateText.setVisibility(VISIBLE);
        // Cancelling and restarting makes repeated calls replay the tips slide from 60dp above.
        if (getUpdateTextAnimator().isRunning()) {
            getUpdateTextAnimator().cancel();
        }
        getUpdateTextAnimator().start();
    }


    private void init() {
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
        // Ends at 359 rather than 360, so the 0-degree frame is not shown twice on each loop. One
        // turn takes 800ms, at constant speed, while the header is attached to a window.
        ObjectAnimator animation = ObjectAnimator.ofFloat(centerAnim, "rotation", 0, 359);
        animation.setDuration(800);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(ValueAnimator.INFINITE);
        animation.start();
        rotateAnimator = animation;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the rotation cancelled in onDetachedFromWindow; the isStarted check avoids a
        // second start while it still runs.
        if (rotateAnimator != null && !rotateAnimator.isStarted()) {
            rotateAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled before the superclass detach, so the endless animator stops updating a view
        // that has left the window.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        // Same layout as the Lottie header, but this variant hides the Lottie animation root and
        // shows the amaze container instead.
        animationRoot.setVisibility(GONE);
        amazeLayout.setVisibility(VISIBLE);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        updateText.setVisibility(INVISIBLE);
        // Setting both ends to 0 and then calling end() jumps the background's translationY to 0
        // at once, wherever the slide had reached.
        getLoadingAnimator().setFloatValues(0, 0);
        getLoadingAnimator().end();
        centerAnim.setVisibility(INVISIBLE);
        centerImage.setVisibility(VISIBLE);


    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        updateText.setVisibility(INVISIBLE);
        getLoadingAnimator().setFloatValues(0, 0);
        getLoadingAnimator().end();
        // The rotating image replaces the still one that prepare had shown.
        centerAnim.setVisibility(VISIBLE);
        centerImage.setVisibility(INVISIBLE);


    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {


    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
                   PtrIndicator ptrIndicator) {
        final int offsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = ptrIndicator.getCurrentPosY();
        final int lastPos = ptrIndicator.getLastPosY();

        // Reacts only while the background slide runs: end() jumps it to its current end value,
        // and the still centre image is shown again.
        if (getLoadingAnimator().isRunning()) {
            getLoadingAnimator().end();
            centerAnim.setVisibility(INVISIBLE);
            centerImage.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setHeaderBg(int drawable) {
        if (headerContainer != null) {
            headerContainer.setBackgroundResource(drawable);
        }
    }

    @Override
    public LinearLayout getAmazeParent() {
        return amazeLayout;
    }


    /**
     * Built on first use and reused afterwards, so cancel and restart act on one animator.
     */
    private ObjectAnimator getUpdateTextAnimator() {
        if (updateTextAnimator == null) {
            updateTextAnimator = createTranslationAnimator(updateText, -UnitUtils.dip2px(Application.getInstance(), 60), 0);
        }
        return updateTextAnimator;
    }

    private ObjectAnimator getLoadingAnimator() {
        if (loadingAnimator == null) {
            loadingAnimator = createTranslationAnimator(bgBigLayout, 0, UnitUtils.dip2px(Application.getInstance(), -60));
        }
        return loadingAnimator;
    }

    /**
     * Every slide lasts 400ms at constant speed and runs once, with no repeat.
     */
    private ObjectAnimator createTranslationAnimator(View view, int start, int end) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", start, end);
        animator.setDuration(400);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
        return animator;
    }
}
