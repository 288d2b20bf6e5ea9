/*
 * Full-screen overlay that plays Lottie swipe hints for new users: the left-swipe hint first when
 * requested, then the up-swipe hint, started from the left animation's end callback. Hint texts
 * come from GuideConfig, falling back to string resources when empty, and each hint is recorded in
 * GuideConfig as shown when it starts. UserGuideListener hears onGuideShown at the start and
 * onGuideDismissed when the last animation ends or one is cancelled. It hears onClick when the
 * overlay is tapped, and the tap also resets every part to hidden.
 */
package com.baidu.drama.app.detail.view;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.drama.app.detail.config2.GuideConfig;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

/**
 * 新用户左右滑、上滑提示
 */
public class NewUserGuideView extends RelativeLayout {
    private UserGuideListener guideListener;
    private TextView upSlideText;
    private TextView leftSlideText;
    private LottieAnimationView upSlideView;
    private LottieAnimationView leftSlideView;
    /**
     * Resolved hint texts; set on every showGuide call, and the up text is read again later when
     * the left animation ends.
     */
    private String leftSlideValue;
    private String upSlideValue;

    public NewUserGuideView(Context context) {
        super(context);
        init(context);
    }

    public NewUserGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewUserGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 设置监听事件
     * @param listener 监听器
     */
    public void setUserGuideListner(UserGuideListener listener) {
        this.guideListener = listener;
    }

    /**
     * 展示引导
     * @param showUpGuide 是否展示上滑提示
     * @param showLeftGuide 是否展示左滑提示
     */
    public void showGuide(final boolean showUpGuide, final boolean showLeftGuide) {
        // With neither hint requested, the overlay stays as it is and no listener call is made.
        if (!showUpGuide && !showLeftGuide) {
            return;
        }
        leftSlideValue = GuideConfig.getLeftScrollGuideText();
        upSlideValue = GuideConfig.getUpScrollGuideText();
        if (leftSlideValue.isEmpty()) {
            leftSlideValue = leftSlideText.getResources().getString(R.string.left_slide_text);
        }
        if (upSlideValue.isEmpty()) {
            upSlideValue = upSlideText.getResources().getString(R.string.up_slide_text);
        }
        // The left hint goes first; the up hint, if wanted, waits for the left animation's end.
        if (showLeftGuide) {
            setVisibility(VISIBLE);
            setBackgroundColor(getResources().getColor(R.color.color_black_50_a));
            leftSlideText.setVisibility(VISIBLE);
            leftSlideText.setText(leftSlideValue);
            leftSlideView.setVisibility(VISIBLE);
            leftSlideView.playAnimation();
            // Marked as shown as soon as it starts, so an interrupted guide still counts as seen.
            GuideConfig.setLeftScrollGuideShown();
            if (guideListener != null) {
                guideListener.onGuideShown();
            }
            leftSlideView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    leftSlideText.setVisibility(GONE);
                    leftSlideView.setVisibility(GONE);
                    // The background is cleared before the up hint, which dims it again in
                    // showSlideHint.
                    setBackgroundColor(leftSlideView.getResources().getColor(R.color.transparent));
                    if (showUpGuide) {
                        showSlideHint(upSlideValue);
                        // GuideConfig records the up hint only when the chained hint actually
                        // starts.
                        GuideConfig.setUpScrollGuideShown();
                    } else {
                        if (guideListener != null) {
                            guideListener.onGuideDismissed();
                        }
                        setVisibility(GONE);
                    }
                }

                // A cancel reports dismissal but leaves the overlay's visibility unchanged.
                @Override
                public void onAnimationCancel(Animator animator) {
                    if (guideListener != null) {
                        guideListener.onGuideDismissed();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        } else {
            // The up-only path reports onGuideShown before it makes the overlay visible.
            if (guideListener != null) {
                guideListener.onGuideShown();
            }
            setVisibility(VISIBLE);
            showSlideHint(upSlideValue);
            GuideConfig.setUpScrollGuideShown();
        }
    }

    /**
     * 展示上滑提示
     * @param content 提示文案
     */
    private void showSlideHint(String content) {
        setBackgroundColor(getResources().getColor(R.color.color_black_50_a));
        upSlideView.setVisibility(VISIBLE);
        upSlideText.setVisibility(VISIBLE);
        upSlideText.setText(content);
        upSlideView.playAnimation();
        upSlideView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Ending the up hint hides the whole overlay and then reports dismissal.
                upSlideView.setVisibility(GONE);
                upSlideText.setVisibility(GONE);
                setVisibility(GONE);
                if (guideListener != null) {
                    guideListener.onGuideDismissed();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (guideListener != null) {
                    guideListener.onGuideDismissed();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.new_user_guide_view, this);
        upSlideView = (LottieAnimationView) findViewById(R.id.up_slide);
        leftSlideView = (LottieAnimationView) findViewById(R.id.left_slide);
        upSlideText = (TextView) findViewById(R.id.up_slide_text);
        leftSlideText = (TextView) findViewById(R.id.left_slide_text);
        // The overlay starts hidden, with both animations stopped, until showGuide runs.
        resetViews();
        // A tap anywhere on the overlay resets it and reports onClick; the tap handler itself
        // makes no onGuideDismissed call.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                resetViews();
                if (guideListener != null) {
                    guideListener.onClick();
                }
                XrayTraceInstrument.exitViewOnClick();
            }
        });
    }

    /**
     * 恢复初始状态
     */
    private void resetViews() {
        setVisibility(GONE);
        upSlideView.cancelAnimation();
        upSlideView.setVisibility(GONE);
        leftSlideView.cancelAnimation();
        leftSlideView.setVisibility(GONE);
        upSlideText.setVisibility(GONE);
        leftSlideText.setVisibility(GONE);
    }

    public interface UserGuideListener {
        /**
         * 展示
         */
        void onGuideShown();

        /**
         * 消失
         */
        void onGuideDismissed();

        /**
         * 点击
         */
        void onClick();
    }
}
