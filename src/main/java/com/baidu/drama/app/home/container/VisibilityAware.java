/*
 * Callbacks a page receives when it is shown, hidden, or reselected while already visible.
 */
package com.baidu.drama.app.home.container;

public interface VisibilityAware {

    void setVisible(boolean visible);

    void onVisible();
}
