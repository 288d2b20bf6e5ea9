/*
 * Builds a loading row in code: the shorter constructors chain into the three-argument one, which
 * adds one indeterminate ProgressBar sized 32dp, centered, with half that size as top and bottom
 * padding.
 */
package com.baidu.hao123.framework.ptr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A row that shows a spinning progress indicator in its center while something loads.
 */
public class LoadingView extends FrameLayout {

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ProgressBar progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        // Converts 32dp to pixels, rounded to nearest; at density 2.0 this gives 64px, so 32px
        // padding above and below.
        int size = (int) (32 * getResources().getDisplayMetrics().density + 0.5f);
        int padding = size / 2;
        setPadding(0, padding, 0, padding);
        addView(progress, new LayoutParams(size, size, Gravity.CENTER));
    }
}
