package com.baidu.minivideo.player.foundation.ui;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Turns an angle from 0 to 360 degrees at a steady pace, over and over, and reports each step to
 * its listener. Must be started and stopped on a thread with a Looper.
 */
public class RotationAnimator {
    private static final long TURN_DURATION_MS = 20000L;

    private final ValueAnimator animator;
    private SpeedListener listener;

    public RotationAnimator() {
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(TURN_DURATION_MS);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                SpeedListener l = listener;
                if (l != null) {
                    l.onSpeedChanged((Float) animation.getAnimatedValue());
                }
            }
        });
    }

    public void setListener(SpeedListener listener) {
        this.listener = listener;
    }

    /**
     * Starts from 0 degrees; does nothing while already turning.
     */
    public void start() {
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stop() {
        animator.cancel();
    }
}
