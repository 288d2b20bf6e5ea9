package com.baidu.drama.app.detail.controller;

/**
 * A listener interface for action results
 */

public interface ActionListener {

    /**
     * Called when the action completes.
     */
    void onAction();
}
