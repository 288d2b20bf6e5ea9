/*
 * A switchable page that also receives lifecycle callbacks and key events.
 */
package com.baidu.drama.app.home.container;

import android.view.KeyEvent;

public interface PageView extends VisibilityAware {

    void onPause();

    void onResume();

    void onDestroy();

    boolean dispatchKey(KeyEvent event);
}
