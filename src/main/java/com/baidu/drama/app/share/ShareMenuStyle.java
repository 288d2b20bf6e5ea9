package com.baidu.drama.app.share;

import android.view.ViewGroup;

/**
 * Style hook applied to the share menu container.
 */
public abstract class ShareMenuStyle {

    public abstract void apply(ViewGroup viewGroup);

    /**
     * The no-op style ShareDialog uses when it is given no style.
     */
    public static class Default extends ShareMenuStyle {

        @Override
        public void apply(ViewGroup viewGroup) {

        }

    }
}
