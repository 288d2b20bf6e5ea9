/*
 * Creates an AbstractPageHolder for a page under the given parent ViewGroup.
 */
package com.baidu.minivideo.widget.pager.secondary;

import android.view.ViewGroup;

import com.baidu.minivideo.widget.pager.AbstractPageHolder;

public interface ViewCreator {
    AbstractPageHolder createView(ViewGroup parent);
}
