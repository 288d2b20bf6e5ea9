/*
 * Wraps a Lottie animation view with a completed flag so that an animation which has been played
 * is not forced to its end frame. setAnimationReset(false) plays and sets the flag,
 * showEndFrame(true) jumps to the last frame only while the flag is clear, and resetState clears
 * the flag and cancels playback.
 */
package com.baidu.drama.app.detail.view;

import com.airbnb.lottie.LottieAnimationView;

public class LottieAnimationWrapper {
    public boolean completed;
    private LottieAnimationView animationView;

    public LottieAnimationWrapper(LottieAnimationView animationView) {
        this.animationView = animationView;
    }

    public void setImageAssetsFolder(String path) {
        animationView.setImageAssetsFolder(path);
    }

    public void setAnimation(String filename) {
        animationView.setAnimation(filename);
    }

    public void cancelAnimation() {
        if (animationView != null && animationView.isAnimating()) {
            animationView.cancelAnimation();
        }
    }

    public void setAnimationReset(boolean playAnimation) {
        // true rewinds to the first frame without playing; false starts playback and sets
        // completed at once, before the animation ends.
        if (animationView != null) {
            if (playAnimation)
                animationView.setProgress(0f);
            else {
                animationView.playAnimation();
                completed = true;
            }
        }
    }

    public void showEndFrame(boolean showEndFrame) {
        if (animationView != null) {
            if (showEndFrame) {
                if (completed)
                    return;
                animationView.setProgress(1f);
            } else {
                animationView.setProgress(0f);
            }
        }
    }

    /**
     * Needs a non-null view, since this method does not check for one.
     */
    public void resetState() {
        completed = false;
        animationView.cancelAnimation();
    }
}
