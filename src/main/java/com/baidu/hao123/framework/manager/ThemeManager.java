package com.baidu.hao123.framework.manager;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Applies bound theme resources to views.
 */
public final class ThemeManager {

    private ThemeManager() {
    }

    /**
     * Sets a drawable or color resource as the view's background; 0 removes it.
     */
    public static void applyBackground(View view, int resId) {
        view.setBackgroundResource(resId);
    }

    /**
     * Sets a color (or color state list) resource as the text color; 0 leaves it unchanged.
     */
    public static void applyForeground(TextView view, int resId) {
        if (resId == 0) {
            return;
        }
        ColorStateList colors = ContextCompat.getColorStateList(view.getContext(), resId);
        if (colors != null) {
            view.setTextColor(colors);
        }
    }
}
