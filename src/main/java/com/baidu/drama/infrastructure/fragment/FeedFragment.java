/*
 * Abstract fragment for one feed tab. It inflates a FeedContainer, wires it to actions, templates
 * and a data loader supplied by the subclass, and holds back the first load until the view exists
 * and the tab is visible. onCreate reads the tab and position from the arguments and turns off the
 * base class's AppLog tracking, while createContentView builds and caches the root view and runs
 * init once. Visibility changes drive loadIfReady, page-show reporting and the UBC stay flow, and
 * pause ends both. Linkage events can set refreshPending, which resetFeed consumes when the tab
 * becomes visible, or which the first load drops when refreshOnInit is set.
 */
package com.baidu.drama.infrastructure.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.drama.app.detail.feed.DetailFeedController;
import com.baidu.drama.app.feed.framework.FeedAction;
import com.baidu.drama.app.feed.framework.FeedContainer;
import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.app.feed.framework.RefreshState;
import com.baidu.drama.app.feed.framework.RefreshTask;
import com.baidu.drama.app.refresh.RefreshManager;
import com.baidu.drama.app.refresh.event.EventHub;
import com.baidu.drama.app.refresh.event.KeySubscriber;
import com.baidu.drama.app.popular.entity.TabInfo;
import com.baidu.drama.app.popular.ubc.DisplayReporter;
import com.baidu.drama.app.popular.ubc.PopularUbcLogger;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.mv.drama.R;
import com.baidu.ubc.Flow;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

/** FeedFragment. */
@Instrumented
public abstract class FeedFragment extends BaseFragment {
    /** ubcFlow. */
    private Flow ubcFlow;
    /** feedContainer. @see {@link FeedContainer}. */
    protected FeedContainer feedContainer;
    /** rootView. */
    protected View rootView;
    /** feedController. */
    protected RefreshTask feedController;
    /** position. */
    public int position = -1;
    /** refreshPending. */
    protected boolean refreshPending = false;
    /** initialLoaded. */
    protected boolean initialLoaded = false;
    /** tabId. */
    protected String tabId;
    /** viewCreated. */
    private boolean viewCreated = false;
    /** dataLoaded. */
    private boolean dataLoaded = false;
    /** if ubcEnabled. */
    private boolean ubcEnabled = true;
    /** TabInfo. */
    protected TabInfo tabInfo;
    /** refreshOnInit. */
    protected boolean refreshOnInit = true;

    /** feedListening. */
    protected boolean feedListening = false;

    /** createFeedController. @return RefreshTask. */
    protected abstract RefreshTask createFeedController();

    /** createTemplateRegistry. @param tabId tabId @return SparseArray. */
    protected abstract SparseArray<FeedItemFactory> createTemplateRegistry(String tabId);

    /** Set up feed events. */
    protected abstract void setupFeedEvents();

    /** onFeedCreated. */
    protected void onFeedCreated() {
    }

    /** createFeedAction. @param tabId tabId @param feedContainer feedContainer @return FeedAction. */
    protected abstract FeedAction createFeedAction(String tabId, FeedContainer feedContainer);

    /**
     * Receives every linkage event, including KeyedEvent events, whether or not feedListening is
     * set.
     */
    protected void onFeedEvent(Object event) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        // Resume and pause are not sent to AppLog; this class reports page shows and stay flows
        // through PopularUbcLogger instead.
        trackingEnabled = false;
        readArguments();
        XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onCreate");
    }

    @Override
    protected View createContentView(LayoutInflater inflater,
                                     final ViewGroup container, Bundle savedInstanceState) {

        // Once the view has been inflated, the same view, container and controller are reused, so
        // init and onFeedCreated run only once per fragment instance.
        if (rootView != null) {
            // Reuse the cached root view after detaching it from its old parent
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.hot_tab_root_view, container, false);

        feedContainer = (FeedContainer) rootView.findViewById(R.id.feed_container);

        // init uses feedContainer, so it must come after the findViewById above.
        init();
        onFeedCreated();

        return rootView;
    }

    private void readArguments() {
        Bundle bundle = getArguments();

        // Without arguments, tabInfo and tabId stay null and position stays -1.
        if (bundle == null) {
            return;
        }
        tabInfo = bundle.getParcelable("tab");
        tabId = tabInfo.getTabId();
        position = bundle.getInt("position");
    }

    private void init() {
        // subpage defaults to the tab id only when nothing has set it earlier.
        if (TextUtils.isEmpty(subpage) && !TextUtils.isEmpty(tabId)) {
            subpage = tabInfo.getTabId();
        }
        feedContainer.enableLinkage(6);
        feedContainer.bindLifecycle(this);
        feedContainer.addLinkageListener(new EventHub.EventListener() {

            @Override
            public void onEvent(Object event) {
                // KeyedEvent is ignored until feedListening is true. The feed resets at once only
                // when visible and the key matches this tab. Otherwise the reset waits in
                // refreshPending for setUserVisibleHint.
                if (event instanceof KeySubscriber.KeyedEvent && feedListening) {
                    // The list is reset on every keyed event while listening, even when the full
                    // feed reset is deferred.
                    refreshFeedContainer();
                    if (userVisible && ((KeySubscriber.KeyedEvent) event).key.equals(tabId)) {
                        resetFeed();
                    } else {
                        refreshPending = true;
                    }
                }
                onFeedEvent(event);
            }
        });
        feedContainer.setPtrEnabled(false);
        feedContainer.setFeedAction(createFeedAction(tabId, feedContainer));
        feedContainer.getFeedAction().setLogProvider(this);
        feedContainer.setFeedTemplateRegistry(createTemplateRegistry(tabId));

        feedContainer.setFeedDataLinkage(new DetailFeedController(feedContainer));

        feedContainer.setLoadNoMoreIsShow(true);
        feedContainer.setEmptyViewToTop(DisplayUtils.dip2px(mContext, 30));
        feedContainer.setErrorViewToTop(DisplayUtils.dip2px(mContext, 30));
        feedContainer.setNeedLoginViewToTop(DisplayUtils.dip2px(mContext, 30));

        // refresh news
        feedController = createFeedController();
        // The loader is attached here with refresh false. loadData attaches it again with
        // refreshOnInit once the tab is first visible.
        feedContainer.setDataLoader(feedController, false);
        setupFeedEvents();
        // Both calls return early unless the tab is already visible at this point.
        reportPageView();
        startUbcFlow();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading needs both this flag and userVisible, so whichever of onViewCreated and
        // setUserVisibleHint comes last triggers it.
        viewCreated = true;
        loadIfReady();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The superclass call has just updated userVisible, so it matches isVisibleToUser.
        if (userVisible) {
            loadIfReady();
            // Reporting waits until the view exists and the first load has started. startUbcFlow
            // ignores the call while a flow is already open.
            if (viewCreated && dataLoaded) {
                reportPageView();
                startUbcFlow();
            }
        } else {
            endPageView();
            endUbcFlow();
        }

        // A refresh deferred by a linkage event runs here only after the initial load; before
        // that, loadData decides what happens to it.
        if (refreshPending && isVisibleToUser && initialLoaded) {
            resetFeed();
        }

    }

    protected void reportPageView() {
        if (!ubcEnabled || !userVisible) {
            return;
        }
        PopularUbcLogger.logPageShow(this);
    }

    /** Restore feed container status to from scratch. */
    protected void resetFeed() {
        // The flag is cleared first, so a deferred refresh is consumed even when there is no
        // container.
        refreshPending = false;
        if (feedContainer != null) {
            feedContainer.reset();
        }
    }

    protected void refreshFeedContainer() {
        feedContainer.resetList();
    }

    private void registerLandData() {
        // onDestroy unregisters the same land data object.
        RefreshManager.getInstance().register(feedContainer.getLandDataManage());
    }

    /**
     * The synchronized check of dataLoaded, which is never reset, means the load starts at most
     * once per instance, even if both triggers fire.
     */
    private synchronized void loadIfReady() {
        if (viewCreated && userVisible && !dataLoaded) {
            dataLoaded = true;
            loadData();
        }
    }

    private void loadData() {
        // With no root view nothing loads, and because dataLoaded is already set, loadIfReady will
        // not call this again.
        if (rootView != null) {
            registerLandData();
            initialLoaded = true;
            // A pending refresh is dropped here because refreshOnInit is also the refresh flag
            // given to setDataLoader.
            if (refreshOnInit) {
                refreshPending = false;
            }
            if (feedController != null) {
                // The state is set to INIT_LOAD_NEWS before the loader is attached again with
                // refreshOnInit as its refresh flag.
                feedController.setState(RefreshState.INIT_LOAD_NEWS);
                feedContainer.setDataLoader(feedController, refreshOnInit);
            }
        }
    }

    /** Return whether the feed is at the top. */
    public boolean isAtTop() {
        // A vertical scroll offset of 0 or less counts as being at the top.
        return feedContainer.getRecyclerView().computeVerticalScrollOffset() <= 0;
    }

    /** Scroll the feed to given position. */
    public void scrollToPosition(int position) {
        feedContainer.getRecyclerView().scrollToPosition(position);
    }

    /** Start stay flow. */
    public void startUbcFlow() {
        // At most one stay flow is open at a time. A further start is ignored until endUbcFlow
        // clears the reference.
        if (ubcFlow != null) {
            return;
        }
        // A flow starts only while the tab is visible, the page is non-empty and UBC is on. The
        // page is the class name set in BaseFragment.onCreate.
        if (!userVisible || TextUtils.isEmpty(getPage()) || !ubcEnabled) {
            return;
        }
        ubcFlow = PopularUbcLogger.startNoticeStayFlow(getPage(), getSubpage());
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public boolean isRefreshPending() {
        return refreshPending;
    }

    /** End current stay flow. */
    public void endUbcFlow() {
        if (ubcFlow == null || !ubcEnabled) {
            return;
        }
        PopularUbcLogger.endFlow(ubcFlow);
        // Clearing the reference lets the next startUbcFlow open a new flow.
        ubcFlow = null;
    }

    /** End current page view. */
    public void endPageView() {
        // Flushes the reporter for this page and subpage. It runs on pause and whenever the tab
        // becomes hidden.
        DisplayReporter.getReportByPage(getPage(), getSubpage(), true).flushReports();
    }

    @Override
    public void onResume() {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onResume");
        super.onResume();
        // Resuming a visible tab opens a new stay flow, and onPause closes it.
        startUbcFlow();
        XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onResume");
    }

    @Override
    public void onPause() {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onPause");
        super.onPause();
        endUbcFlow();
        endPageView();
        XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onPause");
    }

    @Override
    public void onDestroy() {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onDestroy");
        // feedContainer is null when createContentView never ran, so there is nothing to
        // unregister.
        if (feedContainer != null) {
            RefreshManager.getInstance().unregister(feedContainer.getLandDataManage());
        }
        super.onDestroy();
        XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onDestroy");
    }
}
