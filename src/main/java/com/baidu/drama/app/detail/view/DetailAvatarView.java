/*
 * Adds a follow button and a follow animation to an avatar view, both anchored bottom-center in a
 * FrameLayout root. The first call to addDecorationViews builds both views and stores the button
 * as the container's tag. Later calls that find that tag on contentLayout just show the stored
 * button again instead of adding new children. setFollowState hides the button for fans and shows
 * or builds it otherwise. showAnimView swaps the button for the animation, and a button tap is
 * passed to the registered OnDecorationClickListener.
 */
package com.baidu.drama.app.detail.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.drama.app.detail.entity.FollowInfo;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.drama.infrastructure.widget.AvatarView;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * An avatar view with a follow button at the bottom.
 */
public class DetailAvatarView extends AvatarView {
    private SimpleDraweeView followButton;
    private LottieAnimationView followAnimView;
    private OnDecorationClickListener decorationListener;

    public DetailAvatarView(Context context) {
        super(context);
    }

    public DetailAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFollowState(FollowInfo followInfo) {
        if (followInfo.isFans()) {
            // A non-null tag here is the button stored by addDecorationViews, which creates
            // followAnimView before it sets the tag. A null tag means nothing was ever added, so
            // there is nothing to hide.
            View view = (View) contentLayout.getTag();
            if (view != null) {
                // A follow animation that is still playing stays visible so it can finish; its end
                // listener hides it afterwards.
                if (!followAnimView.isAnimating()) {
                    followAnimView.setVisibility(GONE);
                }
                // The button is set to GONE rather than removed, so a later non-fan state can show
                // it again through the cache path in addDecorationViews.
                view.setVisibility(GONE);
            }
        } else {
            addDecorationViews(contentLayout);
        }
    }

    /**
     * INVISIBLE keeps the animation's layout space, unlike the GONE used everywhere else in this
     * class.
     */
    public void hideAnimView() {
        if (followAnimView != null) {
            followAnimView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Builds the decorations only once. root must be a FrameLayout, and the cache check reads
     * contentLayout's tag, which is the same view when called from setFollowState.
     */
    protected void addDecorationViews(View root) {
        if (contentLayout != null) {
            final View cache = (View) contentLayout.getTag();
            // Reuse path: the button and animation already exist, so the button is shown, the
            // animation is hidden, and the method returns before any duplicate children are added.
            if (cache != null) {
                followAnimView.setVisibility(GONE);
                cache.setVisibility(VISIBLE);
                return;
            }
        }
        FrameLayout container = (FrameLayout) root;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER;
        // The animation gets a fixed 25dp square, while the button wraps its drawable. Both use
        // bottom-center gravity, so they overlap in the same spot.
        int viewSize = DisplayUtils.dip2px(getContext(), 25.0F);
        followButton = new SimpleDraweeView(getContext());
        followButton.setImageResource(R.drawable.btn_follow);
        FrameLayout.LayoutParams vl = new FrameLayout.LayoutParams(viewSize, viewSize);
        vl.gravity = Gravity.BOTTOM | Gravity.CENTER;
        followAnimView = new LottieAnimationView(getContext());
        followAnimView.setImageAssetsFolder("/");
        followAnimView.setAnimation("land_follow_anim.json");
        // The animation is added before the button. FrameLayout draws children in order, so the
        // button sits on top while both are visible.
        container.addView(followAnimView, vl);
        followAnimView.setVisibility(GONE);
        // Hides the animation when playback ends, so after showAnimView neither view shows until
        // the follow state is set again.
        followAnimView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                followAnimView.setVisibility(GONE);
            }
        });
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                if (decorationListener != null) {
                    decorationListener.onDecorationClick();
                }
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        // The tag is what the reuse check at the top of this method reads on later calls.
        container.setTag(followButton);
        container.addView(followButton, lp);
    }

    /**
     * Does nothing until addDecorationViews has created the button; otherwise it hides the button
     * and plays the animation in its place.
     */
    public void showAnimView() {
        if (followButton != null) {
            followButton.setVisibility(GONE);
            followAnimView.setVisibility(VISIBLE);
            followAnimView.playAnimation();
        }
    }

    public void setIOnClickDecoraitionListener(OnDecorationClickListener listener) {
        decorationListener = listener;
    }

    @Override
    protected void setHeadProperty(SimpleDraweeView draweeView) {
        // The head image gets 3dp rounded corners and a 1dp white border.
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setCornersRadius(DisplayUtils.dip2px(getContext(), 3.0F));
        roundingParams.setBorder(getResources().getColor(com.baidu.mv.drama.R.color.white),
                DisplayUtils.dip2px(getContext(), 1.0F));
        setRoundingParams(roundingParams);
    }

    public interface OnDecorationClickListener {
        void onDecorationClick();
    }
}
