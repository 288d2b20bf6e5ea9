/*
 * Shows the "work" subpage of another user's page ("my_other"), chosen by the factory when
 * "isMine" is false or absent. It mirrors MyWorksFragment's feed setup with false in place of true
 * for the publish controller and PublishFeedConfig. It also subscribes to EventBus from onCreate
 * until onDestroy and forwards DetailParam types 2, 3 and 4 to PopularTabUpdater so the shown
 * items pick up state, comment and like-count changes.
 */
package com.baidu.drama.app.my.profile;

import android.os.Bundle;
import android.util.SparseArray;

import com.baidu.drama.app.detail.config.DetailParam;
import com.baidu.drama.app.feed.framework.FeedAction;
import com.baidu.drama.app.feed.framework.FeedContainer;
import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.app.feed.framework.RefreshTask;
import com.baidu.drama.app.my.info.PopularFeedFactory;
import com.baidu.drama.app.my.loader.PublishFeedFactory;
import com.baidu.drama.app.my.entity.TabConfigInfo;
import com.baidu.drama.app.my.feed.PublishFeedConfig;
import com.baidu.drama.app.popular.callback.PopularCallback;
import com.baidu.drama.app.popular.feed.PopularTabUpdater;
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
public class OtherUserWorksFragment extends FeedFragment {

    private String userKey;
    private TabConfigInfo tabConfig;
    private PopularCallback popularCallback;

    public void setTabConfig(TabConfigInfo tabConfig) {
        this.tabConfig = tabConfig;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    private void addWidget(PopularCallback callback) {
        this.popularCallback = callback;
    }

    public static FeedFragment newInstance(Bundle bundle, PopularCallback callback) {
        OtherUserWorksFragment fragment = new OtherUserWorksFragment();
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
        feedContainer.getRecyclerView().addItemDecoration(new SpacingItemDecoration(
                DisplayUtils.dip2px(this.mContext, 18.0F),
                DisplayUtils.dip2px(this.mContext, 20.0F)));
    }

    @Override
    public void onCreate(Bundle bundle) {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onCreate");
        super.onCreate(bundle);
        // Page id differs from MyWorksFragment's "my", while the subpage stays "work".
        page = "my_other";
        subpage = "work";
        register();
        XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onCreate");
    }

    @Override
    protected RefreshTask createFeedController() {
        // False here corresponds to the true passed by MyWorksFragment.
        return PublishFeedFactory.createPublishFeed(feedContainer.getFeedAction(),
                userKey, false, tabConfig);
    }

    @Override
    protected SparseArray<FeedItemFactory> createTemplateRegistry(String tabType) {
        return new PublishFeedConfig(tabType, false);
    }

    @Override
    protected FeedAction createFeedAction(String tabType, FeedContainer feedContainer) {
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
        // Unregisters first, before super.onDestroy and unlinking, the same order as
        // MySubscribeFragment.
        unregister();
        super.onDestroy();
        feedContainer.unregisterLinkage();
        XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onDestroy");
    }

    public void register() {
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusArrive(DetailParam param) {
        // Types 2, 3 and 4 each go to one PopularTabUpdater method with the current container; any
        // other type, such as the 7 posted by MySubscribeFragment, is ignored.
        if (param.type == 2) {
            PopularTabUpdater.applyStateUpdate(param, feedContainer);
        } else if (param.type == 3) {
            PopularTabUpdater.applyComments(param, feedContainer);
        } else if (param.type == 4) {
            PopularTabUpdater.applyLikeCount(param, feedContainer);
        }
    }
}
