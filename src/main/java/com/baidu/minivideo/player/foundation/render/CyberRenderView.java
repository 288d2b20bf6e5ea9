/*
 * A CyberVideoView that can spin its content continuously. A RotationAnimator reports angles, and
 * each one is posted to the main thread. There the view clears its translation, scales by the
 * larger ratio of RotatedBounds' rotated rectangle to the visible size, rotates by the negated
 * angle and tells an optional RotationCallback. Turning rotation off stops the animator and posts
 * a reset of scale and rotation.
 */
package com.baidu.minivideo.player.foundation.render;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.cyberplayer.sdk.CyberVideoView;
import com.baidu.minivideo.player.foundation.ui.RotatedBounds;
import com.baidu.minivideo.player.foundation.ui.RotationAnimator;
import com.baidu.minivideo.player.foundation.ui.SpeedListener;

public class CyberRenderView extends CyberVideoView implements RotationAware {
    private RotationCallback rotationCallback;
    private RotatedBounds rotationHelper;
    private RotationAnimator rotationAnimator;
    /**
     * Bound to the main looper, so view property changes from animator callbacks run on the UI
     * thread whatever thread the listener fires on.
     */
    private Handler mHandler;

    public CyberRenderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CyberRenderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CyberRenderView(Context context, int windowType) {
        super(context, windowType);
        init();
    }

    private void init() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void setRotationCallback(RotationCallback callback) {
        rotationCallback = callback;
    }

    /**
     * Enabling again reuses the existing animator and bounds helper and just calls start once
     * more.
     */
    public void setRotationEnabled(boolean enabled) {
        if (enabled) {
            startRotation();
        } else {
            stopRotation();
        }
    }

    private void startRotation() {
        if (rotationAnimator == null) {
            rotationAnimator = new RotationAnimator();
            rotationAnimator.setListener(new SpeedListener() {
                @Override
                public void onSpeedChanged(final float degrees) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setTranslationX(0);
                            setTranslationY(0);
                            // Width and height are the smaller of the measured size and the video
                            // size. Either is 0 before layout or before the video size is known,
                            // and that frame is then skipped.
                            int width = Math.min(getMeasuredWidth(), getVideoWidth());
                            int height = Math.min(getMeasuredHeight(), getVideoHeight());
                            if (width <= 0 || height <= 0) {
                                return;
                            }
                            // rotationHelper is always set here, because start is called only
                            // after the helper is built below.
                            rotationHelper.setRotation((float) Math.toRadians(-degrees));
                            // For example, a 2000x1000 rotated rectangle over a 1000x1000 visible
                            // area gives max(2, 1) = 2.
                            float scale = Math.max(
                                    rotationHelper.getRotatedRect().width() / width,
                                    rotationHelper.getRotatedRect().height() / height);
                            setScaleX(scale);
                            setScaleY(scale);
                            setRotation(-degrees);
                            if (rotationCallback != null) {
                                rotationCallback.onRotationChanged(-degrees);
                            }
                        }
                    });
                }
            });
        }
        if (rotationHelper == null) {
            // Needs a parent View that has been measured. The helper is sized once from it and not
            // rebuilt if the parent later changes size.
            View parent = (View) getParent();
            int rWidth = parent.getMeasuredWidth();
            int rHeight = parent.getMeasuredHeight();
            rotationHelper = new RotatedBounds(rWidth, rHeight);
        }
        rotationAnimator.start();
    }

    private void stopRotation() {
        if (rotationAnimator != null) {
            rotationAnimator.stop();
        }
        // Posting puts the reset behind angle updates already queued on this handler, so those
        // cannot overwrite it. Translation is left as the last frame set it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setScaleX(1);
                setScaleY(1);
                setRotation(0);
            }
        });
    }
}
