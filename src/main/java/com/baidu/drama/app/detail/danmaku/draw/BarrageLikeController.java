/*
 * Shows one like popup for a barrage inside a supplied container and removes it after a configured
 * delay. show removes any popup tagged like_view, adds a new one and posts a single shared dismiss
 * runnable on the handler. A like click reschedules that runnable with a different delay.
 * setContainer must be called first, since show and autoDismiss return early without a container.
 */
package com.baidu.drama.app.detail.danmaku.draw;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.detail.danmaku.model.Danmaku;
import com.baidu.drama.app.detail.config2.DanmakuConfig;

public class BarrageLikeController {
    private ViewGroup container;
    private BarrageLikeView likeView;
    private int dismissSeconds = 5;

    private PageInfoProvider logProvider;

    public void setContainer(ViewGroup viewGroup) {
        container = viewGroup;
    }

    public void setLogProvider(PageInfoProvider provider) {
        logProvider = provider;
    }

    public void show(Danmaku barrage, int groupType, String source, String pos, String ext) {
        if (container == null) {
            return;
        }
        dismissSeconds = DanmakuConfig.getUpPopupDurationSeconds();
        // Cancels the timer of a previous popup so it cannot dismiss the new one early.
        mHandler.removeCallbacks(autoDismissRunnable);
        removeLikeView();
        likeView = new BarrageLikeView(container.getContext(), new BarrageLikeView.LikeClickListener() {
            @Override
            public void onLikeClick(boolean isLiked) {
                mHandler.removeCallbacks(autoDismissRunnable);
                if (isLiked) {
                    // Liking restarts the countdown with the disappear delay, e.g. 2 seconds
                    // becomes 2000 ms; unliking leaves no timer pending, so the popup stays until
                    // dismissed another way.
                    mHandler.postDelayed(autoDismissRunnable, DanmakuConfig.getUpPopupDisappearSeconds() * 1000);
                }
            }
        });
        likeView.bind(logProvider, barrage, groupType, source, pos, ext);
        likeView.setTag("like_view");
        container.addView(likeView);

        mHandler.postDelayed(autoDismissRunnable, dismissSeconds * 1000);
    }

    public boolean dismiss() {
        if (likeView != null) {
            final BarrageLikeView view = likeView;
            view.dismiss();

            view.setOnDismissListener(new BarrageLikeView.OnDismissListener() {
                @Override
                public void onDismiss() {
                    container.removeView(view);
                    // A later show may have replaced likeView before this dismissal finished, so
                    // the field is cleared only if it still points at this view.
                    if (likeView == view) {
                        likeView = null;
                    }
                }
            });
            return true;
        }
        return false;
    }

    public void removeLikeView() {
        View v = container.findViewWithTag("like_view");
        if (v != null) {
            container.removeView(v);
        }
    }

    /**
     * Created on the constructing thread's Looper, so the dismiss runnable runs on that thread.
     */
    private Handler mHandler = new Handler();

    Runnable autoDismissRunnable = new Runnable() {
        @Override
        public void run() {
            autoDismiss();
        }
    };

    public void autoDismiss() {
        if (container == null) {
            return;
        }
        dismiss();
    }
}
