/*
 * A feed page for one popular tab: it sets up the feed container with this tab's loader,
 * templates, background color and loading image, and writes the tab id as subpage into inserted
 * drama items. On state save, the data list goes into FeedListCache under a timestamped key kept
 * in the Bundle, and onViewStateRestored takes it back out. mIsSynData marks the shown list as
 * stale, mostly after subscription changes that arrive over EventBus. A stale list is reset right
 * away if the page is visible; otherwise it is reset when the page is next shown or resumed. The
 * AutoPlayScrollListener pauses and resumes with the page's visibility and is reset on destroy.
 */
package com.baidu.drama.app.popular.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.drama.app.detail.config.DetailParam;
import com.baidu.drama.app.feed.framework.FeedAction;
import com.baidu.drama.app.feed.framework.FeedContainer;
import com.baidu.drama.app.feed.framework.FeedDataList;
import com.baidu.drama.app.feed.framework.FeedItem;
import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.app.feed.framework.RefreshState;
import com.baidu.drama.app.feed.framework.RefreshTask;
import com.baidu.drama.app.popular.HomePopularPageView;
import com.baidu.drama.app.popular.callback.PopularCallback;
import com.baidu.drama.app.popular.entity.PopularDramaItem;
import com.baidu.drama.app.popular.entity.TabInfo;
import com.baidu.drama.app.popular.entity.template.DramaListEntity;
import com.baidu.drama.app.popular.feed.FeedListCache;
import com.baidu.drama.app.popular.feed.PopularTabUpdater;
import com.baidu.drama.app.popular.loader.TabFeedLoader;
import com.baidu.drama.app.popular.tabcolor.AutoPlayScrollListener;
import com.baidu.drama.app.popular.tabcolor.PopularFeedContainerFactory;
import com.baidu.drama.app.popular.tabcolor.PopularFeedFactory;
import com.baidu.drama.app.popular.tabcolor.PopularFeedLoader;
import com.baidu.drama.app.popular.tabcolor.TabColorManager;
import com.baidu.drama.app.popular.template.FeedTypeConfig;
import com.baidu.drama.app.popular.ui.RefreshDoneCallback;
import com.baidu.drama.app.popular.ui.TabRefreshable;
import com.baidu.drama.app.popular.view.SpacingItemDecoration;
import com.baidu.drama.infrastructure.fragment.FeedFragment;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import common.event.CommonEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered on EventBus in onCreate and unregistered in onDestroy, so the subscriber methods only
 * run between those two calls.
 */
@Instrumented
public class PopularTabFragment extends FeedFragment implements TabRefreshable {

    private PopularCallback listener;
    private RecyclerView.RecycledViewPool recycledViewPool;

    private AutoPlayScrollListener lifecycleHandler;

    /**
     * True means the shown list is out of date and needs resetFeed once the page is visible. It is
     * also saved in the Bundle so it survives recreation.
     */
    private boolean mIsSynData = false;

    /**
     * The pool and listener are set as fields, not arguments, so a fragment recreated by the
     * system from its arguments has neither; onFeedCreated then skips the pool.
     */
    public static Fragment newInstance(TabInfo tab, int position, RecyclerView.RecycledViewPool pool, PopularCallback listener) {
        Fragment fragment;
        Bundle bundle = new Bundle();
        bundle.putParcelable("tab", tab);
        bundle.putInt("position", position);
        fragment = new PopularTabFragment();
        fragment.setArguments(bundle);

        ((PopularTabFragment) fragment).setRecycledViewPool(pool);
        ((PopularTabFragment) fragment).setListener(listener);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        this.page = "hot";
        if (tabInfo != null) {
            this.subpage = tabInfo.getTabId();
        }
        this.feedListening = true;
        // A saved cache key means onViewStateRestored will restore the list, so the initial
        // refresh is turned off.
        if (savedInstanceState != null && savedInstanceState.containsKey("pageDataKey")) {
            this.refreshOnInit = false;
        }
        register();
        XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onCreate");
    }

    @Override
    protected void onFeedCreated() {
        super.onFeedCreated();
        // The offset is twice 221dp in pixels; at density 3 that is about 1326 px.
        feedContainer.setLoadMoreOffset(DisplayUtils.dip2px(getContext(), 221) * 2);
        feedContainer.setHasFixedSize(true);
        if (recycledViewPool != null) {
            feedContainer.setRecycledViewPool(recycledViewPool);
        }
        feedContainer.getDataList().setRemoveRepetitionState(true);
        feedContainer.getRecyclerView()
                .addItemDecoration(new SpacingItemDecoration(DisplayUtils.dip2px(mContext, 17), 0));
        // Each inserted DramaListEntity gets this tab's subpage written into every item's page
        // info, so an item carries the tab it came from. Null items and items without drama info
        // are skipped.
        feedContainer.setInsertPropertyToModelListener(new FeedContainer.InsertListener() {
            @Override
            public void onInsert(FeedItem feedItem) {
                // tab id 注入到列表数据中
                if (feedItem instanceof DramaListEntity) {
                    List<PopularDramaItem> list = ((DramaListEntity) feedItem).getDramaList();
                    for (int i = 0; i < list.size(); i++) {
                        PopularDramaItem dramaItem = list.get(i);
                        if (dramaItem != null && dramaItem.getDramaInfo() != null) {
                            dramaItem.getDramaInfo().getPageInfo().setSubpage(subpage);
                        }
                    }
                }
            }
        });
        updateBackgroundColor();

        lifecycleHandler = new AutoPlayScrollListener(feedContainer, subpage);
        feedContainer.setTipsViewBackgroundResource(R.color.transparent);
        if (feedContainer.getRecyclerView().getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) feedContainer.getRecyclerView().getLayoutManager();
            // When the RecyclerView detaches, its children go back into the pool. This matters
            // because the pool may be shared with other tabs.
            manager.setRecycleChildrenOnDetach(true);
        }
    }

    @Override
    protected void refreshFeedContainer() {
        super.refreshFeedContainer();
        // Re-applied after every refresh, so the background follows TabColorManager's current
        // color for this tab.
        updateBackgroundColor();
    }

    private void updateBackgroundColor() {
        if (rootView != null) {
            try {
                // parseColor throws on a malformed or null color string; any such failure falls
                // back to the common background resource.
                int color = Color.parseColor(TabColorManager.instance.getTabColor(tabInfo));
                rootView.setBackgroundColor(color);
            } catch (Exception e) {
                rootView.setBackgroundResource(R.color.app_common_bg_normal);
            }
        }
    }

    protected void setRecycledViewPool(RecyclerView.RecycledViewPool pool) {
        this.recycledViewPool = pool;
    }

    protected void setListener(PopularCallback listener) {
        this.listener = listener;
    }

    @Override
    protected RefreshTask createFeedController() {
        // Needs tabInfo set, since the loader is keyed by its tab id.
        return PopularFeedFactory.createFeedLoader(tabInfo.getTabId(), feedContainer.getFeedAction());
    }

    @Override
    protected SparseArray<FeedItemFactory> createTemplateRegistry(String key) {
        return new FeedTypeConfig(key);
    }

    @Override
    protected FeedAction createFeedAction(String key, FeedContainer feedContainer) {
        return PopularFeedContainerFactory.createFeed(tabInfo.getTabId(), this.feedContainer, listener);
    }

    @Override
    protected void setupFeedEvents() {
        if (feedContainer != null) {
            // Only the exact color "#10121A" selects the regular loading image; any other value,
            // null included, gets the special-tab one.
            if ("#10121A".equals(TabColorManager.instance.getTabColor(tabInfo))) {
                feedContainer.setLoadingImageResource(R.drawable.hot_tab_loading_bg);
            } else {
                feedContainer.setLoadingImageResource(R.drawable.hot_specialtab_loading_bg);
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            mIsSynData = savedInstanceState.getBoolean("isSynData", false);
            // The cache entry is removed whether or not it is used, so a saved list is restored at
            // most once.
            FeedDataList dataList = FeedListCache.INSTANCE.remove(savedInstanceState.getString("pageDataKey"));
            // The saved flag takes priority: if it is set, or the cached list is itself marked as
            // sync data, the cached list is dropped and the page counts as stale.
            if (mIsSynData || dataList != null && dataList.isSynData()) {//mIsSynData是onSaveInstanceState时候就存完数据了，需要优先级更高
                dataList = null;
                mIsSynData = true;
            }
            // A non-empty list is restored along with hasMore and the loader's page number, so
            // paging continues from where it stopped instead of reloading.
            if (dataList != null && dataList.size() > 0) {
                onDataLoaded(dataList);
                feedContainer.setEntities(savedInstanceState.getBoolean("hasMore"), dataList);
                if (feedController instanceof TabFeedLoader) {
                    int pageNum = savedInstanceState.getInt("pageNum");
                    ((TabFeedLoader) feedController).setPageNum(pageNum);
                }
            } else {
                // With no usable list, a visible page reloads now. A hidden page reloads now only
                // if it is stale; otherwise it clears the list and sets the inherited refresh
                // flags to load later.
                if (!userVisible) {
                    //fallback to initial state
                    if (mIsSynData) {
                        resetFeed();
                    } else {
                        feedContainer.resetList();
                        refreshPending = true;
                        initialLoaded = true;
                        refreshOnInit = true;
                    }
                } else {
                    resetFeed();
                }
                // Cleared in every branch here, since the stale state has just been handled.
                mIsSynData = false;
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key is the tab id followed by the current milliseconds, so repeated saves of one tab
        // use separate cache entries.
        String key = tabId + System.currentTimeMillis();
        outState.putString("pageDataKey", key);
        outState.putBoolean("hasMore", feedContainer.getDataHasMore());
        outState.putBoolean("isSynData", mIsSynData);
        if (feedController instanceof TabFeedLoader) {
            outState.putInt("pageNum", ((TabFeedLoader) feedController).getPageNum());
        }
        super.onSaveInstanceState(outState);
        // Only the key goes into the Bundle; the list itself is stored in FeedListCache, keeping
        // it out of the parcel.
        FeedListCache.INSTANCE.put(key, feedContainer.getDataList(), tabId);
    }

    @Override
    public void onResume() {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onResume");
        super.onResume();
        // Nothing more runs while the popular page is hidden; the trace exit call is made before
        // returning so enter and exit stay paired.
        if (!HomePopularPageView.visible) {
            XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onResume");
            return;
        }

        if (mIsSynData) {
            resetFeed();
            mIsSynData = false;
        }
        // Auto-play resumes only on the page the user is actually seeing.
        if (userVisible && lifecycleHandler != null) {
            lifecycleHandler.onResume();
        }
        XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onResume");
    }

    @Override
    public void onPause() {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onPause");
        super.onPause();

        // Pausing re-enables the feed action that refreshIfSubscribed disables while the page is
        // hidden.
        if (feedContainer.getFeedAction() instanceof PopularFeedLoader) {
            ((PopularFeedLoader) feedContainer.getFeedAction()).setEnabled(true);
        }

        if (lifecycleHandler != null) {
            lifecycleHandler.onPause();
        }
        XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onPause");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A stale page reloads as soon as it becomes visible, and the flag is cleared so the
        // reload is not repeated in onResume.
        if (isVisibleToUser && mIsSynData) {
            resetFeed();
            mIsSynData = false;
        }

        // Auto-play follows visibility: shown resumes it, hidden pauses it.
        if (lifecycleHandler != null) {
            if (isVisibleToUser) {
                lifecycleHandler.onResume();
            } else {
                lifecycleHandler.onPause();
            }
        }
    }

    @Override
    public void onDestroy() {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onDestroy");
        // Unregistered before super.onDestroy, so no events arrive during teardown.
        unregister();
        super.onDestroy();
        if (lifecycleHandler != null) {
            lifecycleHandler.resetPlayer();
        }
        XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onDestroy");
    }

    public void register() {
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    private void refreshIfSubscribed() {
        // Only the subscribe tab reacts, and only once it has data and no refresh is pending. A
        // visible page resets now; a hidden one sets mIsSynData and disables the PopularFeedLoader
        // action until it is shown.
        if (tabId.equals("subscribe") && isDataLoaded() && !isRefreshPending()) {
            if (userVisible) {
                resetFeed();
            } else {
                // fragment不可见时设置一个标志后出现时自动刷新
                mIsSynData = true;
                if (feedContainer.getFeedAction() instanceof PopularFeedLoader) {
                    ((PopularFeedLoader) feedContainer.getFeedAction()).setEnabled(false);
                }
            }
        }
        // Runs for every tab, flagging the cached "subscribe" entry in FeedListCache even when
        // this page is not the subscribe tab.
        FeedListCache.INSTANCE.updateSynData("subscribe", true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusArrive(CommonEvent event) {
        if (event == null) {
            return;
        }
        // subscribe tab
        if (10007 == event.type) {
            refreshIfSubscribed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusArrive(DetailParam param) {
        if (param == null) {
            return;
        }
        // detail更改过tab数据
        if (param.type == 2) {
            refreshIfSubscribed();
            PopularTabUpdater.applyStateUpdate(param, feedContainer);
        } else if (param.type == 3) {
            PopularTabUpdater.applyComments(param, feedContainer);
        } else if (param.type == 4) {
            PopularTabUpdater.applyLikeCount(param, feedContainer);
        } else if (param.type == 7) {
            // Type 7 depends on the id. For another tab, only the cached subscribe entry is
            // flagged. For this tab, a non-empty list resets when enabled is true; otherwise the
            // page is marked stale.
            if (!tabId.equals(param.id)) {
                // 其它tab：更新订阅列表FeedListCache数据
                FeedListCache.INSTANCE.updateSynData("subscribe", true);
            } else if (param.enabled) {
                if (feedContainer.getDataList() != null && feedContainer.getDataList().size() > 0) {
                    resetFeed();
                }
            } else {
                mIsSynData = true;
            }
        }
    }

    @Override
    public void requestRefresh(RefreshState state, RefreshDoneCallback callback) {
        // Only a TabFeedLoader supports outside refreshes; in any other case the call returns and
        // the callback is never invoked.
        if (!(feedController instanceof TabFeedLoader)) {
            return;
        }
        // A request made while loading is dropped, and its callback is not invoked.
        if (feedController.isLoading()) {
            //正在加载中不处理
            return;
        }
        // The callback and state are set before refresh() so this load reports to the caller in
        // the requested state.
        TabFeedLoader loader = (TabFeedLoader) feedController;
        loader.setPopularListener(callback);
        loader.setState(state);
        loader.refresh();
    }

    /**
     * 恢复缓存的列表数据时调用，供子类覆写
     */
    protected void onDataLoaded(ArrayList<FeedItem> itemList) {

    }
}
