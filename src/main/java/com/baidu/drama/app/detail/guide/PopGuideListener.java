package com.baidu.drama.app.detail.guide;

/**
 * Listener for popup guide lifecycle.
 */

public interface PopGuideListener {

    /**
     * Called when the guide is to be displayed.
     */
    void show();
}
