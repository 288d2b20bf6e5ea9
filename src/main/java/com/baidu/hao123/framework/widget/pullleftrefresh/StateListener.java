/*
 * Callback told whether something is now shown or hidden.
 */
package com.baidu.hao123.framework.widget.pullleftrefresh;

public interface StateListener {

    void onStateChanged(boolean isShow);
}
