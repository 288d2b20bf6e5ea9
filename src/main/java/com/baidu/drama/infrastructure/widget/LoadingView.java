/*
 * A full-cover loading view: init gives it a black background and centred vertical stacking, and
 * onInitView loads the animation JSON asset into the Lottie child. The setVisibility override
 * keeps playback running only while the view is shown. Every instance loads the same asset,
 * because the file name is static.
 */
package com.baidu.drama.infrastructure.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.hao123.framework.widget.layoutview.MLinearLayout;
import com.baidu.mv.drama.R;

public class LoadingView extends MLinearLayout<Void> {
    @InjectView(R.id.loading_animation_view)
    private LottieAnimationView animView;

    public LoadingView(Context mContext) {
        super(mContext);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Asset name passed to setAnimation(String); because it is static, a change affects every view
     * whose onInitView runs afterwards.
     */
    private static String animationFileName = "loading_2.json";

    @Override
    protected int getLayoutResId() {
        return R.layout.widget_loadingview_cover;
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        //首次初始化，加载loading动画的json
        animView.setAnimation(animationFileName);
    }

    @Override
    protected void bindData() {
    }

    @Override
    public void setVisibility(int visibility) {
        // playAnimation() for VISIBLE, cancelAnimation() for INVISIBLE or GONE, then the normal visibility change.
        if (visibility == VISIBLE) {
            animView.playAnimation();
        } else {
            animView.cancelAnimation();
        }
        super.setVisibility(visibility);
    }

    @Override
    protected void init(Context mContext) {
        super.init(mContext);
        // Centring, vertical orientation and the black background are set in code, so the layout
        // XML does not need to supply them.
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.color.black);
        // animView may still be null here, so it is checked before cancelAnimation() is called; cancelAnimation() runs only
        // when an animation is playing.
        if (animView != null && animView.isAnimating()) {
            animView.cancelAnimation();
        }
    }
}
