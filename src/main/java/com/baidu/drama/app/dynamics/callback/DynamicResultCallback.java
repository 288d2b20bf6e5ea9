package com.baidu.drama.app.dynamics.callback;

/**
 * Result of a dynamic operation. onFail carries a message.
 */
public interface DynamicResultCallback {

    void onSuccess();

    void onFail(String msg);

    /** The like count changed locally; countText is the formatted count or the praise label. */
    void onPraiseCountChanged(String countText);

}
