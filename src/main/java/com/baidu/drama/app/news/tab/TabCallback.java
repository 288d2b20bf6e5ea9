/*
 * Reports a tab load's result; type is the load mode or an error code.
 */
package com.baidu.drama.app.news.tab;

public interface TabCallback {

    void onError(String msg, int type, String detail);

    void onLoadSuccess(int type);
}
