/*
 * Callbacks for a panel being shown, hidden, or toggled to a given visibility.
 */
package com.baidu.drama.app.detail.view;

public interface PanelStateCallback {
    void onPanelShow();

    void onPanelHide();

    void onPanelToggle(boolean visible);
}
