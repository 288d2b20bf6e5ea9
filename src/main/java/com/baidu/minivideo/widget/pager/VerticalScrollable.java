package com.baidu.minivideo.widget.pager;

/**
 * Contract for a view whose vertical scrolling can be toggled and whose vertical offset can be
 * read.
 */
public interface VerticalScrollable {
    boolean isScrollEnabled();

    void setVerticalScrollEnable(boolean enable);

    int getVerticalOffset();
}
