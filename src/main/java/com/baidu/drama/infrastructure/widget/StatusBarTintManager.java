package com.baidu.drama.infrastructure.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.drama.infrastructure.utils.DisplayUtils;

/**
 * Colors the area behind a translucent status bar. The color goes to a status-bar-sized view on
 * top of the window's decor, or, once setApplyTintView is called, to that view instead.
 */
public class StatusBarTintManager {

    private final View tintView;
    private View applyTintView;
    private int tintColor = Color.TRANSPARENT;

    public StatusBarTintManager(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        tintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getStatusBarHeight());
        params.gravity = Gravity.TOP;
        tintView.setLayoutParams(params);
        tintView.setVisibility(View.GONE);
        decor.addView(tintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        tintView.setVisibility(enabled && applyTintView == null ? View.VISIBLE : View.GONE);
    }

    public void setTintColor(int color) {
        tintColor = color;
        if (applyTintView != null) {
            applyTintView.setBackgroundColor(color);
        } else {
            tintView.setBackgroundColor(color);
        }
    }

    /**
     * The view (for example a top bar under the status bar) takes the tint from now on, and the
     * own tint view is hidden.
     */
    public void setApplyTintView(View view) {
        applyTintView = view;
        tintView.setVisibility(View.GONE);
        view.setBackgroundColor(tintColor);
    }

    /**
     * On a light background the status bar shows dark icons, otherwise light ones.
     */
    public void applyTintMode(boolean lightBackground, Activity activity) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (lightBackground) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
