package com.baidu.drama.infrastructure.utils;

import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Windows that draw under the system bars. Pages that do so pad their top bar by
 * DisplayUtils.getStatusBarHeight().
 */
public class WindowUtils {

    /**
     * The page draws under a transparent status bar.
     */
    public static void setupWindow(Window window) {
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * The splash draws under both system bars, which stay transparent.
     */
    public static void initWindow(Window window) {
        if (window == null) {
            return;
        }
        setupWindow(window);
        window.setNavigationBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /**
     * Keeps the view's content below the status bar of a window set up by initWindow.
     */
    public static void fitView(View view) {
        if (view == null) {
            return;
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + DisplayUtils.getStatusBarHeight(),
                view.getPaddingRight(), view.getPaddingBottom());
    }
}
