package com.baidu.minivideo.widget.pager;

/**
 * Lets a component report whether it is currently visible to the user.
 */
public interface VisibilityAware {
    boolean isVisibleToUser();
}
