package com.baidu.hao123.framework.widget;

import android.content.Intent;
import android.os.Bundle;

/**
 * A widget that follows the lifecycle of the activity or fragment it registered with (through
 * ActivityHost.addListener or FragmentListener.addWidget).
 */
public interface ComponentLifecycle {
    void onStart();

    void onRestart();

    void onNewIntent(Intent intent);

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);
}
