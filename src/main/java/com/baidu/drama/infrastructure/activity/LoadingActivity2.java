/*
 * LoadingActivity variant that shows LoadingView2 while loading and answers false to
 * shouldHideContentWhileLoading.
 */
package com.baidu.drama.infrastructure.activity;

import android.view.View;

import com.baidu.drama.infrastructure.widget.LoadingView2;

public abstract class LoadingActivity2 extends LoadingActivity {
    @Override
    protected View getLoadingView() {
        return new LoadingView2(this);
    }

    @Override
    protected boolean shouldHideContentWhileLoading() {
        return false;
    }
}
