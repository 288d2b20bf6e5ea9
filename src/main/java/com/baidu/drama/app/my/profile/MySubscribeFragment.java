/*
 * Shows the "follow" subpage of the "my" page: a subscribe feed is built for the user key from the
 * bundle, rendered with the subscribe template registry and spaced by an item decoration. onCreate
 * posts a type-7 DetailParam and then subscribes to EventBus until onDestroy. A type-2 event
 * disables the PopularFeedLoader and resets the feed, and a type-3 event patches one matching item
 * in place. onPause enables the loader again, so a type-2 disable holds only until the next pause.
 */
package com.baidu.drama.app.my.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.baidu.drama.app.detail.config.DetailInfo;
import com.baidu.drama.app.detail.config.DetailParam;
import com.baidu.drama.app.feed.framework.FeedAction;
import com.baidu.drama.app.feed.framework.FeedContainer;
import com.baidu.drama.app.feed.framework.FeedDataList;
import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.app.feed.framework.RefreshTask;
import com.baidu.drama.app.my.info.PopularFeedFactory;
import com.baidu.drama.app.my.loader.SubscribeFactory;
import com.baidu.drama.app.my.feed.SubscribeFeedConfig;
import com.baidu.drama.app.popular.tabcolor.PopularFeedLoader;
import com.baidu.drama.app.popular.callback.PopularCallback;
import com.baidu.drama.app.popular.entity.PopularContinueItem;
import com.baidu.drama.app.popular.view.SpacingItemDecoration;
import com.baidu.drama.infrastructure.fragment.FeedFragment;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Instrumented
public class MySubscribeFragment extends FeedFragment {

    private String userKey;
    private PopularCallback popularCallback;

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    private void addWidget(PopularCallback popularCallback) {
        this.popularCallback = popularCallback;
    }

    public static FeedFragment newInstance(Bundle bundle, PopularCallback callback) {
        MySubscribeFragment fragment = new MySubscribeFragment();
        fragment.setArguments(bundle);
        fragment.setUserKey(bundle.getString("uk"));
        fragment.addWidget(callback);
        return fragment;
    }

    @Override
    protected void onFeedCreated() {
        super.onFeedCreated();

        // The spacing values are given as 20 and 0 and passed through dip2px with the fragment's
        // context before reaching SpacingItemDecoration.
        feedContainer.getRecyclerView().addItemDecoration(new SpacingItemDecoration(
                DisplayUtils.dip2px(this.mContext, 20.0F),
                DisplayUtils.dip2px(this.mContext, 0.0F)));
        feedContainer.setLoadNoMoreIsShow(false);
    }

    @Override
    protected RefreshTask createFeedController() {
        // userKey is null when the bundle had no "uk" entry.
        return SubscribeFactory.createSubscribeFeed(feedContainer.getFeedAction(), userKey);
    }

    @Override
    protected SparseArray<FeedItemFactory> createTemplateRegistry(String tabType) {
        return new SubscribeFeedConfig(tabType);
    }

    @Override
    protected FeedAction createFeedAction(String tabType, FeedContainer feedContainer) {
        return PopularFeedFactory.createPopularFeed(tabInfo.getTabId(),
                this.feedContainer, popularCallback);
    }

    @Override
    protected void setupFeedEvents() {
        if (feedContainer != null) {
            feedContainer.setLoadingImageResource(R.drawable.subscrible_drama_loading_bg);
        }
    }

    @Override
    public void onResume() {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onResume");
        super.onResume();
        XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onResume");
    }

    @Override
    public void onPause() {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onPause");
        super.onPause();
        // Counterpart of setEnabled(false) in the type-2 handler; only applies when the feed
        // action is a PopularFeedLoader.
        if (feedContainer.getFeedAction() instanceof PopularFeedLoader) {
            ((PopularFeedLoader) feedContainer.getFeedAction()).setEnabled(true);
        }
        XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onPause");
    }

    @Override
    public void onCreate(Bundle bundle) {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onCreate");
        super.onCreate(bundle);
        page = "my";
        subpage = "follow";
        // Posted from onCreate before register(), so this instance is not yet a subscriber when
        // EventBus dispatches its own event.
        EventBus.getDefault().post(new DetailParam(7, "subscribe", true));
        register();
        XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onCreate");
    }

    public void register() {
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusArrive(DetailParam param) {
        if (param == null) {
            return;
        }
        // Type 2 resets only when the action is a PopularFeedLoader; otherwise the event has no
        // effect.
        if (param.type == 2) {
            if (feedContainer.getFeedAction() instanceof PopularFeedLoader) {
                ((PopularFeedLoader) feedContainer.getFeedAction()).setEnabled(false);
                resetFeed();
            }
        } else if (param.type == 3) {
            DetailInfo item = null;
            // Type 3 needs a DetailInfo in extra; a null or different extra ends handling.
            if (param.extra instanceof DetailInfo) {
                item = (DetailInfo) param.extra;
            }
            if (item == null) {
                return;
            }
            FeedDataList dataList = feedContainer.getDataList();
            // Linear scan; the cast requires every entry in the list to be a PopularContinueItem.
            for (int i = 0; i < dataList.size(); i++) {
                PopularContinueItem continueItem = (PopularContinueItem) dataList.get(i);
                // Matches by exact title; an empty title or null owner never matches, and the
                // break means only the first match is updated, e.g. with two items titled the
                // same, only the lower index changes.
                if (!TextUtils.isEmpty(item.title) && continueItem != null
                        && continueItem.getDramaInfo() != null
                        && item.title.equals(continueItem.getDramaInfo().getTitle())
                        && item.owner != null) {
                    // Applies the watch info, clears the red mark, rebinds the player, then
                    // refreshes just position i rather than the whole list.
                    continueItem.setWatchInfo(item.owner);
                    if (continueItem.isRed()) {
                        continueItem.setRed(false);
                    }
                    continueItem.bindPlayer();
                    feedContainer.getFeedAction().notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onDestroy");
        // Unregisters before unlinking and super.onDestroy, the reverse of MyHistoryFragment's
        // order.
        unregister();
        feedContainer.unregisterLinkage();
        super.onDestroy();
        XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onDestroy");
    }
}
