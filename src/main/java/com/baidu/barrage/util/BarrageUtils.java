package com.baidu.barrage.util;

import android.content.Context;

import com.baidu.barrage.model.Barrage;

/**
 * Helpers of the barrage engine.
 */
public final class BarrageUtils {

    private BarrageUtils() {
    }

    public static int dp2px(Context context, double dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A click may change what a barrage shows: its drawing is dropped, so it is measured and drawn
     * again on the next frame.
     */
    public static void handleClick(Barrage barrage) {
        if (barrage == null) {
            return;
        }
        barrage.cache = null;
        barrage.width = 0;
    }
}
