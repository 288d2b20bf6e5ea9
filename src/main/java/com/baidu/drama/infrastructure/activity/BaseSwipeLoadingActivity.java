/*
 * Gives LoadingActivity2 the same anywhere-swipe SwipeLayout as BaseSwipeActivity: created in
 * onCreate, attached in onPostCreate, and checked in finish to choose no transition for a
 * swipe-requested finish or the close-exit animation otherwise.
 */
package com.baidu.drama.infrastructure.activity;

import android.os.Bundle;

import com.baidu.drama.app.detail.SwipeLayout;
import com.baidu.mv.drama.R;

public class BaseSwipeLoadingActivity extends LoadingActivity2 {

    public SwipeLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeLayout = new SwipeLayout(this);
        swipeLayout.setSwipeAnyWhere(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeLayout.attachToActivity(this);
    }

    @Override
    public void finish() {
        if (swipeLayout.finishRequested) {
            super.finish();
            overridePendingTransition(0, 0);
        } else {
            swipeLayout.cancelAnimation();
            super.finish();
            overridePendingTransition(0, R.anim.activity_close_exit);
        }
    }
}
