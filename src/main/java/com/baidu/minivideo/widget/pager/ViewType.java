package com.baidu.minivideo.widget.pager;

/**
 * Immutable wrapper for an int view type; subclasses can add their own state on top.
 */
public class ViewType {

    private final int type;

    public ViewType(int type) {
        this.type = type;
    }

    public final int getType() {
        return type;
    }

}
