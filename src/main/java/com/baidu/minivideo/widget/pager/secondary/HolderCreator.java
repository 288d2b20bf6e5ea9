package com.baidu.minivideo.widget.pager.secondary;

import android.view.ViewGroup;

/**
 * Creates a FooterHolder under the given parent ViewGroup.
 */
public interface HolderCreator {
    FooterHolder createHolder(ViewGroup parent);
}
