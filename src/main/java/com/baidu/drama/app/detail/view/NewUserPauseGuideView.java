/*
 * Shows a dimmed overlay with a Lottie animation and a line of text that hints the user can pause.
 * `showGuide` picks the text, tells the listener the guide is shown, and starts the animation.
 * When the animation ends, the overlay hides itself. A tap anywhere on the overlay hides it at
 * once and reports a click. Every constructor runs `init`, which inflates the children and starts
 * the view hidden, so `showGuide` can use them afterwards.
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

public class NewUserPauseGuideView extends RelativeLayout {
    /**
     * Keeps the text picked by the latest `showGuide` call.
     */
    private String guideText;

    public NewUserPauseGuideView(Context context) {
        super(context);
        init(context);
    }

    public NewUserPauseGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewUserPauseGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private LottieAnimationView pauseGuideAnimation;
    private TextView pauseGuideText;
    /**
     * Optional; while it is null, showing and tapping still work but report nothing.
     */
    private UserPauseGuideListener listener;
    /**
     * Kept in a field so the next `showGuide` can remove the previous end listener before adding a
     * new one; without this, each call would leave one more listener on the same animation view.
     */
    private Animator.AnimatorListener guideAnimatorListener;

    public interface UserPauseGuideListener {
        void onShow();
        void onClick();
    }

    public void setUserPauseGuideListner(UserPauseGuideListener listener) {
        this.listener = listener;
    }

    public void showGuide () {
        guideText = GuideConfig.getPauseText();
        // Configured text comes first; an empty value falls back to the bundled pause string
        // resource.
        if (guideText.isEmpty()) {
            guideText = pauseGuideText.getResources().getString(R.string.pause_text);
        }
        // The listener hears `onShow` before the overlay becomes visible and before the animation
        // starts.
        if (listener != null) {
            listener.onShow();
        }
        this.setVisibility(VISIBLE);
        showGuideText(guideText);

    }

    private void showGuideText(String leftText) {
        // Sets the dim background on each show, not once in `init`.
        this.setBackgroundColor(getResources().getColor(R.color.color_black_50_a));
        pauseGuideAnimation.setVisibility(VISIBLE);
        pauseGuideText.setVisibility(VISIBLE);
        pauseGuideText.setText(leftText);
        // Playback starts before the end listener is swapped, so the new listener is attached
        // right after `playAnimation` returns.
        pauseGuideAnimation.playAnimation();
        pauseGuideAnimation.removeAnimatorListener(guideAnimatorListener);
        guideAnimatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Ending hides the animation, the text and the whole overlay, so the guide
                // disappears on its own after one run.
                pauseGuideAnimation.setVisibility(GONE);
                pauseGuideText.setVisibility(GONE);

                NewUserPauseGuideView.this.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        };
        pauseGuideAnimation.addAnimatorListener(guideAnimatorListener);

    }

    private void init(Context context) {
        // Inflates into this layout, so the `findViewById` lookups that follow search the children
        // just added.
        LayoutInflater.from(context).inflate(R.layout.new_user_pause_guide_view, this);
        pauseGuideAnimation = (LottieAnimationView) findViewById(R.id.pause_guide);
        pauseGuideText = (TextView) findViewById(R.id.pause_guide_text);
        // Starts hidden and stopped; the overlay appears only through `showGuide`.
        hideGuide();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                XrayTraceInstrument.enterViewOnClick(this, view);
                // Hides the overlay before telling the listener, so the listener sees the guide
                // already gone.
                hideGuide();
                if (listener != null) {
                    listener.onClick();
                }
                XrayTraceInstrument.exitViewOnClick();
            }
        });

    }


    private void hideGuide() {
        this.setVisibility(GONE);
        // Stops playback as well as hiding, so a tap ends the animation and not only its
        // visibility.
        pauseGuideAnimation.cancelAnimation();
        pauseGuideAnimation.setVisibility(GONE);
        pauseGuideText.setVisibility(GONE);
    }

}
