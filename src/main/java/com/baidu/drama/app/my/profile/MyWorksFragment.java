/*
 * Shows the "work" subpage of the "my" page, the variant the factory picks when the bundle's
 * "isMine" flag is true. It reads a user key and tab config from the bundle and passes true to
 * both the publish feed controller and PublishFeedConfig, where OtherUserWorksFragment passes
 * false. It does not subscribe to EventBus, so DetailParam events do not reach it.
 */
package com.baidu.drama.app.my.profile;

import android.os.Bundle;
import android.util.SparseArray;

import com.baidu.drama.app.feed.framework.FeedContainer;
import com.baidu.drama.app.feed.framework.FeedAction;
import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.app.feed.framework.RefreshTask;
import com.baidu.drama.app.my.info.PopularFeedFactory;
import com.baidu.drama.app.my.loader.PublishFeedFactory;
import com.baidu.drama.app.my.entity.TabConfigInfo;
import com.baidu.drama.app.my.feed.PublishFeedConfig;
import com.baidu.drama.app.popular.callback.PopularCallback;
import com.baidu.drama.app.popular.view.SpacingItemDecoration;
import com.baidu.drama.infrastructure.fragment.FeedFragment;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
public class MyWorksFragment extends FeedFragment {

    private String userKey;
    private TabConfigInfo tabConfig;
    private PopularCallback popularCallback;

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public void setTabConfig(TabConfigInfo tabConfig) {
        this.tabConfig = tabConfig;
    }

    private void addWidget(PopularCallback callback) {
        this.popularCallback = callback;
    }

    /**
     * "uk" and "tab_config" are read from the same bundle that becomes the arguments; either is
     * null when absent.
     */
    public static FeedFragment newInstance(Bundle bundle, PopularCallback callback) {
        MyWorksFragment fragment = new MyWorksFragment();
        fragment.setArguments(bundle);
        fragment.setUserKey(bundle.getString("uk"));
        fragment.setTabConfig((TabConfigInfo) bundle.getParcelable("tab_config"));
        fragment.addWidget(callback);
        return fragment;
    }


    @Override
    protected void onFeedCreated() {
        super.onFeedCreated();
        feedContainer.setLoadNoMoreIsShow(false);
        // Uses the same 18 and 20 spacing values as OtherUserWorksFragment, converted through
        // dip2px.
        feedContainer.getRecyclerView().addItemDecoration(new SpacingItemDecoration(
                DisplayUtils.dip2px(this.mContext, 18.0F),
                DisplayUtils.dip2px(this.mContext, 20.0F)));
    }

    @Override
    public void onCreate(Bundle bundle) {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onCreate");
        super.onCreate(bundle);
        page = "my";
        subpage = "work";
        XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onCreate");
    }

    @Override
    protected RefreshTask createFeedController() {
        // True is the flag that separates this feed from OtherUserWorksFragment's, which passes
        // false with the same other arguments.
        return PublishFeedFactory.createPublishFeed(feedContainer.getFeedAction(),
                userKey, true, tabConfig);
    }

    @Override
    protected SparseArray<FeedItemFactory> createTemplateRegistry(String tabType) {
        return new PublishFeedConfig(tabType, true);
    }

    @Override
    protected FeedAction createFeedAction(String tabType, FeedContainer feedContainer) {
        // Uses the feedContainer field rather than the parameter, plus the callback set in
        // newInstance.
        return PopularFeedFactory.createPopularFeed(tabInfo.getTabId(),
                this.feedContainer, popularCallback);
    }

    @Override
    protected void setupFeedEvents() {
        if (feedContainer != null) {
            feedContainer.setLoadingImageResource(R.drawable.works_tab_loading_bg);
        }
    }

    @Override
    public void onDestroy() {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onDestroy");
        super.onDestroy();

        // Unlinks the container after super.onDestroy has run.
        feedContainer.unregisterLinkage();
        XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onDestroy");
    }
}
