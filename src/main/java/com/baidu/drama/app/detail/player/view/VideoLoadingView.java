package com.baidu.drama.app.detail.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.minivideo.player.foundation.dispatch.ShowHideListener;

public class VideoLoadingView extends LottieAnimationView implements ShowHideListener {

    public VideoLoadingView(Context context) {
        this(context, null);
    }

    public VideoLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setAnimation("page_center_loading.json");
        loop(true);
        cancelAnimation();
    }

    /**
     * Keeps the animation tied to visibility. Any value other than VISIBLE, including INVISIBLE,
     * calls cancelAnimation(); only VISIBLE calls playAnimation().
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            cancelAnimation();
        } else {
            playAnimation();
        }
    }

    /**
     * Show and hide go through setVisibility, so the cancelAnimation()/playAnimation() pairing applies to them as well.
     */
    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

}
