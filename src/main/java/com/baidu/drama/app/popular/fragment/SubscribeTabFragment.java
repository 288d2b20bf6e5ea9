/*
 * Subscribe-tab version of the popular feed page. It is created without a shared pool and replaces
 * the parent's onFeedCreated without calling it, so there is no auto-play listener, subpage
 * injection or startup background color. Instead it turns on duplicate removal, hides the no-more
 * footer, spaces items 20dp apart and routes feed log events to itself. A login-type event logs
 * the sign-in display, and page views are logged only while the page is visible. Because the
 * auto-play listener stays null, the parent's visibility callbacks skip auto-play.
 */
package com.baidu.drama.app.popular.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.baidu.drama.app.feed.framework.IFeedLogEvent;
import com.baidu.drama.app.popular.callback.PopularCallback;
import com.baidu.drama.app.popular.entity.TabInfo;
import com.baidu.drama.app.popular.ubc.PopularUbcLogger;
import com.baidu.drama.app.popular.view.SpacingItemDecoration;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.mv.drama.R;

public class SubscribeTabFragment extends PopularTabFragment implements IFeedLogEvent {

    public static Fragment createSubscribeFragment(final TabInfo tabInfo, int position, PopularCallback listener) {
        SubscribeTabFragment fragment;
        Bundle bundle = new Bundle();
        bundle.putParcelable("tab", tabInfo);
        bundle.putInt("position", position);
        fragment = new SubscribeTabFragment();
        fragment.setArguments(bundle);

        // Only the listener is set; recycledViewPool stays null, so this tab gets its own pool.
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    protected void onFeedCreated() {
        // No super call here, so none of the parent's container setup runs for this tab.
        feedContainer.getDataList().setRemoveRepetitionState(true);
        feedContainer.setLoadNoMoreIsShow(false);
        feedContainer.getRecyclerView()
                .addItemDecoration(new SpacingItemDecoration(DisplayUtils.dip2px(mContext, 20), 0));

        feedContainer.setFeedLogEventProxy(this);
    }

    @Override
    protected void setupFeedEvents() {
        if (feedContainer != null) {
            feedContainer.setLoadingImageResource(R.drawable.subscrible_drama_loading_bg);
        }
    }

    @Override
    protected void reportPageView() {
        // Logs the login state only when the page is the one the user is seeing.
        if (userVisible) {
            PopularUbcLogger.logLoginState(this);
        }
    }

    @Override
    public void logEvent(LogType type) {
        if (LogType.LOGIN == type) {
            PopularUbcLogger.logSignInShow(this);
        }
    }

}
