/*
 * Fulfils the StatusView show and hide calls by switching its own visibility, and draws nothing
 * besides its background.
 */
package com.baidu.drama.app.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bare view for StatusViewController; hide uses GONE, so it also leaves layout.
 */
public class FlipperMaskView extends View implements StatusViewController.StatusView {

    public FlipperMaskView(Context context) {
        // The shorter constructors chain down to the three-argument one, filling in null
        // attributes and a default style of 0.
        this(context, null);
    }

    public FlipperMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlipperMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }
}
