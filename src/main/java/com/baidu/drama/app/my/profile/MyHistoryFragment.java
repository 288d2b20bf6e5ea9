/*
 * Shows the "history" subpage of the "my" page as a feed: newInstance fills it from a Bundle, the
 * list is loaded by a watch feed controller built from the tab config, and items are rendered with
 * the watchlist template registry. It listens on the default EventBus from onCreate until
 * onDestroy. A DetailParam of type 9 only marks the feed, and the reset happens at the next
 * onResume; a checked MyState resets it at once. Every reset, and the destroy, sets three public
 * static pending-reload flags to false together.
 */
package com.baidu.drama.app.my.profile;

import android.os.Bundle;
import android.util.SparseArray;

import com.baidu.drama.app.detail.config.DetailParam;
import com.baidu.drama.app.feed.framework.FeedContainer;
import com.baidu.drama.app.feed.framework.FeedAction;
import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.app.feed.framework.RefreshTask;
import com.baidu.drama.app.my.info.PopularFeedFactory;
import com.baidu.drama.app.my.loader.WatchFeedFactory;
import com.baidu.drama.app.my.entity.TabConfigInfo;
import com.baidu.drama.app.my.model.MyState;
import com.baidu.drama.app.my.feed.WatchlistFeedConfig;
import com.baidu.drama.app.popular.callback.PopularCallback;
import com.baidu.drama.infrastructure.fragment.FeedFragment;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Instrumented
public class MyHistoryFragment extends FeedFragment {

    private TabConfigInfo tabConfig;
    /**
     * Deferred reload marker, set by a type-9 DetailParam and read and cleared in onResume, so
     * several such events before one resume cause a single reset.
     */
    private boolean reloadOnResume;
    /**
     * Static, so one value is shared by every instance and visible to other classes; in this class
     * they are only ever assigned false, through setPendingReloadFlags.
     */
    public static boolean sPendingReload = false;
    public static boolean sPendingWorksReload = false;
    public static boolean sPendingOtherReload = false;
    private PopularCallback popularCallback;

    private void addWidget(PopularCallback callback) {
        this.popularCallback = callback;
    }

    public void setTabConfig(TabConfigInfo tabConfig) {
        this.tabConfig = tabConfig;
    }

    /**
     * The bundle must be non-null because it is read directly; "tab_config", "prepage" and
     * "presubpage" come back as null when absent, and the callback is kept for createFeedAction.
     */
    public static FeedFragment newInstance(Bundle bundle, PopularCallback callback) {
        MyHistoryFragment fragment = new MyHistoryFragment();
        fragment.setArguments(bundle);
        fragment.addWidget(callback);
        fragment.setTabConfig((TabConfigInfo) bundle.getParcelable("tab_config"));
        fragment.setPreviousPages(bundle.getString("prepage"), bundle.getString
                ("presubpage"));
        return fragment;
    }

    private void setPreviousPages(String page, String subPage) {
        this.prePage = page;
        this.preSubpage = subPage;
    }

    @Override
    protected void onFeedCreated() {
        super.onFeedCreated();
        feedContainer.setLoadNoMoreIsShow(false);
    }

    @Override
    public void onCreate(Bundle bundle) {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onCreate");
        super.onCreate(bundle);
        page = "my";
        subpage = "history";
        register();
        XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onCreate");
    }

    @Override
    public void onResume() {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onResume");
        super.onResume();
        // Flags are cleared and the feed reset before the marker is cleared, so each resume
        // consumes at most one pending reload.
        if (reloadOnResume) {
            setPendingReloadFlags(false);
            resetFeed();
            reloadOnResume = false;
        }
        XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onResume");
    }

    @Override
    protected RefreshTask createFeedController() {
        // Wraps the container's current feed action; tabConfig may be null if the bundle had no
        // "tab_config".
        return WatchFeedFactory.createWatchFeed(feedContainer.getFeedAction(),
                tabConfig);
    }

    @Override
    protected SparseArray<FeedItemFactory> createTemplateRegistry(String tabType) {
        return new WatchlistFeedConfig();
    }

    @Override
    protected FeedAction createFeedAction(String tabType, FeedContainer feedContainer) {
        // Uses the fragment's feedContainer field rather than the parameter, plus the callback
        // captured in newInstance.
        return PopularFeedFactory.createPopularFeed(tabInfo.getTabId(),
                this.feedContainer, popularCallback);
    }

    @Override
    protected void setupFeedEvents() {
        if (feedContainer != null) {
            feedContainer.setLoadingImageResource(R.drawable.mine_historytab_loading_bg);
        }
    }

    @Override
    public void onDestroy() {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onDestroy");
        super.onDestroy();
        feedContainer.unregisterLinkage();
        // Clears the shared static flags on teardown as well as on each reset.
        setPendingReloadFlags(false);
        unregister();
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
        if (param == null) {
            return;
        }
        // Only type 9 is acted on; MySubscribeFragment's type-7 post, for example, is ignored
        // here.
        if (param.type == 9) {
            reloadOnResume = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusArrive(MyState state) {
        // Resets immediately instead of on resume and leaves reloadOnResume untouched, so a type-9
        // event received earlier still triggers a second reset at the next onResume.
        if (state.checked) {
            setPendingReloadFlags(false);
            resetFeed();
        }
    }

    private void setPendingReloadFlags(boolean value) {
        sPendingReload = value;
        sPendingWorksReload = value;
        sPendingOtherReload = value;
    }
}
