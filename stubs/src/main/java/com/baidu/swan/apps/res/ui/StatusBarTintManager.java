// Stand-in for the mini-app engine's status bar tint (com.baidu.swan, not served): colours the
// status bar of an activity when enabled.
package com.baidu.swan.apps.res.ui;

import android.app.Activity;
import android.graphics.Color;

public class StatusBarTintManager {
    private final Activity activity;
    private final int originalColor;
    private int tintColor = Color.BLACK;

    public StatusBarTintManager(Activity activity) {
        this.activity = activity;
        this.originalColor = activity.getWindow().getStatusBarColor();
    }

    /** With the tint off the status bar keeps the colour it had. */
    public void setStatusBarTintEnabled(boolean enabled) {
        activity.getWindow().setStatusBarColor(enabled ? tintColor : originalColor);
    }
}
