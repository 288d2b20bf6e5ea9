// Stand-in for the mini-app engine's status bar helpers (com.baidu.swan, not served).
package com.baidu.swan.apps.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class StatusBarUtils {

    /** The status bar height from the system dimension, or 0 when there is none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Pads the activity's content down by height, so it starts under the status bar. */
    public static void applyStatusBarHeight(Activity activity, int height) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content != null) {
            View root = content;
            root.setPadding(root.getPaddingLeft(), height, root.getPaddingRight(), root.getPaddingBottom());
        }
    }
}
