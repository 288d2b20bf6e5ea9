package com.baidu.minivideo.widget.pager;

import android.view.ViewGroup;

/**
 * Abstract factory for page holders under a parent ViewGroup. It also keeps a container accessor,
 * which is null until setContainer runs, for subclasses to read.
 */
public abstract class PageHolderFactory {
    private PagerContainerAccessor mContainer;

    public final void setContainer(PagerContainerAccessor container) {
        mContainer = container;
    }

    public final PagerContainerAccessor getContainer() {
        return mContainer;
    }

    public abstract PageHolder createViewHolder(ViewGroup parent);
}
