/*
 * Maps a small integer transition code to a pair of enter and exit animations and applies it to an
 * Activity through overridePendingTransition.
 */
package com.baidu.drama.app.webview;

import android.app.Activity;

import com.baidu.mv.drama.R;

public class ActivityTransitions {
    /**
     * These four fields are public and non-final, so a caller can swap the animation resources
     * that every later applyTransition call uses.
     */
    public static int slideInRight = R.anim.in_from_right;
    public static int slideOutRight = R.anim.out_to_right;
    public static int slideInBottom = R.anim.activity_bottom_in;
    public static int slideOutBottom = R.anim.activity_bottom_out;

    private static final int ACTIVITY_TRANSITION_SLIDE_RIGHT = 1;
    private static final int ACTIVITY_TRANSITION_SLIDE_BOTTOM = 2;
    private static final int ACTIVITY_TRANSITION_STAY = 3;

    /**
     * A null activity is ignored. Code 3 passes 0 as the enter animation, so the new screen shows
     * no enter animation while the old one slides out to the bottom. Any unknown code, such as 0,
     * falls back to the slide-right pair.
     */
    public static void applyTransition(Activity activity, int transition) {
        if (null == activity) {
            return;
        }

        switch (transition) {
            case ACTIVITY_TRANSITION_SLIDE_RIGHT:
                activity.overridePendingTransition(slideInRight, slideOutRight);
                break;
            case ACTIVITY_TRANSITION_SLIDE_BOTTOM:
                activity.overridePendingTransition(slideInBottom, slideOutBottom);
                break;
            case ACTIVITY_TRANSITION_STAY:
                activity.overridePendingTransition(0, slideOutBottom);
                break;
            default:
                activity.overridePendingTransition(slideInRight, slideOutRight);
                break;
        }
    }
}
