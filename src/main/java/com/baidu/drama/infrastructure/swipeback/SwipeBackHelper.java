package com.baidu.drama.infrastructure.swipeback;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.drama.infrastructure.fragment.swipefragment.SwipeBackLayout;

/**
 * Puts an activity's content into a NewSwipeBackLayout, so that a swipe closes the activity.
 * initialize runs in onCreate, postCreate once the content is set.
 */
public class SwipeBackHelper {

    private final Activity activity;
    private NewSwipeBackLayout swipeBackLayout;

    public SwipeBackHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The window turns transparent, so the page below shows while this one is swiped away.
     */
    public void initialize() {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        activity.getWindow().getDecorView().setBackground(null);
        swipeBackLayout = new NewSwipeBackLayout(activity, null);
        swipeBackLayout.setOnSwipeFinish(new SwipeBackLayout.SwipeFinishListener() {
            @Override
            public void onSwipeFinish() {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        });
    }

    public void postCreate() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (swipeBackLayout.getParent() != null || decor.getChildCount() == 0) {
            return;
        }
        View content = decor.getChildAt(0);
        decor.removeView(content);
        swipeBackLayout.addView(content, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        decor.addView(swipeBackLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View findViewById(int id) {
        return swipeBackLayout == null ? null : swipeBackLayout.findViewById(id);
    }

    public NewSwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }
}
