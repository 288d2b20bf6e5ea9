/*
 * Names each reason a feed load happens, with an integer code and a short string code; INVALID
 * carries -1 and a null string.
 */
package com.baidu.drama.app.feed.framework;

public enum RefreshState {
    CLICK_BOTTOM_BAR(0, "bar"),
    PULL_DOWN(1, "down_glide"),
    PULL_UP(2, "up_glide"),
    CLICK_TOP_BAR(3, "top"),
    AUTO_REFRESH(4, "auto"),
    CLICK_RELOAD(5, "click"),
    INIT_LOAD_NEWS(6, "init"),
    PULL_UP_DETAIL(7, "upglide"),
    // 点击返回时刷新
    BACK_REFRESH(8, "back"),

    LOAD_LOCAL(10, "local"),
    REFRESH_WHOLE(11, "whole"),
    REFRESH_ERROR(12, "error"),
    REFRESH_LOGIN_OUT(13, "login_out"),
    INVALID(-1, null);

    /**
     * Set only by the constructor, so each constant's codes are fixed.
     */
    private int stateValueInt = -1;
    private String stateValueString = null;

    private RefreshState(int valueInt, String valueString) {
        stateValueInt = valueInt;
        stateValueString = valueString;
    }

    public int toIntValue() {
        return stateValueInt;
    }

    public String toStringValue() {
        return stateValueString;
    }
}
