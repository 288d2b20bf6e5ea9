/*
 * Callback that tells a video detail page it was shown or hidden.
 */
package com.baidu.drama.app.dynamics.detail.video;

public interface VideoDetailCallback {

    void onShown();

    void onHidden();

}
