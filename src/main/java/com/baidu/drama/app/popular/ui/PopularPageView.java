/*
 * Hosts the popular page: a collapsing app bar with a header and banner, a tab strip bound to a
 * ViewPager of tab fragments, a pull-to-refresh frame, and a loading/error view shown until tab
 * data arrives. initView must run first; it wires the views, then creates the cached tab loader,
 * whose results reach onDataReceived or onFailed through a weak wrapper. onDataReceived parses
 * tabs and banner, stores the default tab's module data in a shared static cache and binds the
 * adapter and pager. Refreshes start from a pull, from finishRefresh (an auto refresh whose state
 * rides in the refresh layout's tag) or from EventBus events. The touching and appBarExpanded
 * flags decide whether pull-to-refresh is enabled.
 */
package com.baidu.drama.app.popular.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.detail.config.DetailParam;
import com.baidu.drama.app.feed.framework.FeedAction;
import com.baidu.drama.app.feed.framework.RefreshState;
import com.baidu.drama.app.feed.template.FeedTemplate;
import com.baidu.drama.app.feed.widget.FeedBannerView;
import com.baidu.drama.app.feed.widget.TabViewPager;
import com.baidu.drama.app.home.tab.TabListener;
import com.baidu.drama.app.refresh.event.KeySubscriber;
import com.baidu.drama.app.popular.adapter.TabPagerAdapter;
import com.baidu.drama.app.popular.callback.PopularCallback;
import com.baidu.drama.app.popular.entity.PopularTabPage;
import com.baidu.drama.app.popular.feed.FeedListCache;
import com.baidu.drama.app.popular.feed.PopularTabUpdater;
import com.baidu.drama.app.popular.fragment.PopularTabFragment;
import com.baidu.drama.app.popular.loader.AbstractPageLoader;
import com.baidu.drama.app.popular.loader.CachedTabLoader;
import com.baidu.drama.app.popular.tabcolor.PopularFeedFactory;
import com.baidu.drama.app.popular.tabcolor.TabColorManager;
import com.baidu.drama.app.popular.ubc.PopularUbcLogger;
import com.baidu.drama.app.popular.view.ptr.PtrHotRefreshFrameLayout;
import com.baidu.drama.app.popular.view.ptr.PtrLoadingHeaderManager;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.drama.infrastructure.utils.ErrorToastUtils;
import com.baidu.drama.infrastructure.widget.ptr.PtrLoadingHeaderLottie;
import com.baidu.drama.infrastructure.widget.tab.fanle.BadgeCountProvider;
import com.baidu.drama.infrastructure.widget.tab.fanle.TabClickListener;
import com.baidu.drama.infrastructure.widget.tab.fanle.TabPageProvider;
import com.baidu.hao123.framework.BaseApplication;
import com.baidu.hao123.framework.ptr.PtrDefaultHandler;
import com.baidu.hao123.framework.ptr.PtrFrameLayout;
import com.baidu.hao123.framework.ptr.PtrHandler;
import com.baidu.hao123.framework.utils.LogUtils;
import com.baidu.hao123.framework.utils.PreferenceUtils;
import com.baidu.mv.drama.R;
import com.google.android.material.appbar.AppBarLayout;

import common.event.CommonEvent;
import common.ui.widget.ErrorView;
import common.ui.widget.PageLoadingView;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

import net.lucode.hackware.magicindicator.ViewPagerHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 热门Tab页的View层, 管理tab频道条/banner/热点Feedflow 生命周期
 */
public class PopularPageView extends LinearLayout implements AbstractPageLoader.LoaderListener {

    /**
     * Static, so every instance shares it; onDataReceived clears it on each load and this class
     * stores only the default tab's module_info under that tab id, so from here it holds at most
     * one entry.
     */
    public static ConcurrentHashMap<String, JSONObject> tabDataCache = new ConcurrentHashMap<>(1);
    private static final String TAG = "PopularPageView";
    private FanleFeedTabView tabLayout;
    private AppBarLayout appBarLayout;
    private FeedBannerView bannerView;
    /**
     * Last parsed tab page; null until the first successful load, and onPageSelected reads it to
     * look up the tab color.
     */
    private PopularTabPage tabList;

    private TabViewPager viewPager;
    private TabPagerAdapter tabAdapter;

    private PageLoadingView loadingView;

    protected CachedTabLoader feedPresenter; // 热点Feed presenter:请求数据，数据解析，视图绑定ViewPage
    private FeedTemplate bannerData;

    private boolean tabSelectedByUser = true; // 滑动切换tab时为true，点击tab切换时为false

    /**
     * Pixel height of the home top bar, used as loading-view padding and header height and
     * subtracted from the error/empty view offsets.
     */
    private int topBarHeight;

    private int currentTabIndex;
    /**
     * Written by the app bar offset listener; when false, the next touch-down disables
     * pull-to-refresh.
     */
    private boolean appBarExpanded;  // true表示当面的mAppBarLayout是展开状态
    /**
     * Default tab id from the latest bind; the pager jumps to the tab with this id.
     */
    private String selectedTabId;
    /**
     * True between ACTION_DOWN and UP/CANCEL; while true, collapsing the app bar turns
     * pull-to-refresh off.
     */
    private boolean touching;
    private float touchSlop = ViewConfiguration.get(BaseApplication.getInstance()).getScaledTouchSlop();

    // header and view pager
    private FrameLayout headerContainer;
    private PtrHotRefreshFrameLayout refreshLayout;
    private CoordinatorLayout coordinatorLayout; // 保存整个页面，有Behavior功能的UI组件
    private NestedScrollView scrollView;
    private PtrLoadingHeaderLottie headerView; // 下拉刷新的自定义头部View
    /**
     * Last applied background resource; setBackgroundRes skips a repeat of it, and 0 means none
     * applied yet.
     */
    private int backgroundResId;
    /**
     * Last applied background color; setBackgroundColorValue skips a repeat of it.
     */
    private int backgroundColor;

    /**
     * Given to the tab adapter; its onRefresh collapses the app bar at once, without animation.
     */
    private PopularCallback appBarCollapseListener = new PopularCallback() {
        @Override
        public void onRefresh() {
            if (appBarLayout != null) {
                appBarLayout.setExpanded(false, false);
            }
        }
    };

    private PageInfoProvider logProvider;

    private TabListener tabListener;

    public PopularPageView(Context context) {
        this(context, null);
    }

    public PopularPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the page layout into this vertical LinearLayout; child views are looked up only in
     * initView, so initView must run before any method that touches them.
     */
    public PopularPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        topBarHeight = getResources().getDimensionPixelSize(R.dimen.home_topbar_height);
        inflate(context, R.layout.hot_page_view, this);
    }

    /**
     * Must be set before initView so initFeedPresenter can hand it on; banner and tab-click
     * logging read the field each time they fire.
     */
    public void setLogProvider(PageInfoProvider logProvider) {
        this.logProvider = logProvider;
    }

    /**
     * Tab fragments are managed through the activity's support fragment manager, which the adapter
     * receives here.
     */
    public void initView(final AppCompatActivity activity) {
        refreshLayout = (PtrHotRefreshFrameLayout) findViewById(R.id.hot_page_Refresh);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.hot_page_coordinator);
        scrollView = (NestedScrollView) findViewById(R.id.nest_scrollview);
        viewPager = (TabViewPager) findViewById(R.id.hot_page_viewpager);
        headerContainer = (FrameLayout) findViewById(R.id.header_container);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        tabLayout = (FanleFeedTabView) findViewById(R.id.hot_page_tabLayout);
        loadingView = (PageLoadingView) findViewById(R.id.load_container);

        // 初始化ViewPage
        tabAdapter = new TabPagerAdapter(activity.getSupportFragmentManager(), appBarCollapseListener);
        viewPager.setAllowedSwipeDirection(TabViewPager.SwipeDirection.ALL); // 允许任意border的滑动
        viewPager.setAdapter(tabAdapter);
        // Keeps two pages on each side of the current one attached, so nearby tab fragments keep
        // their state while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // 绑定FandleTabLayout和ViewPage
        tabLayout.bindWithBadges(new TabPageProvider() {
            @Override
            public int getPageCount() {
                return tabAdapter.getCount();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabAdapter.getPageTitle(position);
            }
        }, new TabClickListener() {
            @Override
            public void onTabClick(int position) {
                // Logs the subpage view before switching pages; the pager's selection listener
                // then updates colors and the fragment.
                PopularUbcLogger.logSubpageShow(logProvider, tabAdapter.getTabId(position));
                viewPager.setCurrentItem(position);

                // 点击进入
                tabSelectedByUser = false;
            }
        }, new BadgeCountProvider() {
            @Override
            public int getBadgeCount(int position) {
                return tabAdapter.getRedCount(position);
            }
        });
        tabLayout.setFadingEdge(DisplayUtils.dip2px(getContext(), 15.0F));

        // Forwards the pager's scroll and selection callbacks to the tab strip so its indicator
        // follows swipes.
        ViewPagerHelper.bind(tabLayout, viewPager);

        // 设置下拉刷新组件
        PtrLoadingHeaderManager.getInstance().setup(getContext(), refreshLayout);
        refreshLayout.setKeepHeaderWhenRefresh(true); // 设置下拉刷新,是否将此帧视图下拉移动一个 header height。如果是 true，刷新时，帧视图将停留在这个高度，否则，帧视图将停留在顶部。
        refreshLayout.setPtrHandler(refreshHandler);
        refreshLayout.setPadding(0, DisplayUtils.getStatusBarHeight(), 0, 0); // 适配沉浸式 switch 加上状态栏高度
        // Always applied on the first call because backgroundResId starts at 0.
        setBackgroundRes(R.color.app_common_bg_normal);
        setupLoadingView();
        setupAppBarListener();

        // Content stays hidden until bindTabData shows the app bar and scroll view after a
        // successful load; only the loading view is visible meanwhile.
        currentTabIndex = 0;
        appBarExpanded = true;
        touching = false;
        appBarLayout.setVisibility(GONE);
        scrollView.setVisibility(GONE);

        //初始化feed注册事件
        initFeedPresenter();
        registerEventBus();
    }

    /**
     * 初始化加载界面
     */
    private void setupLoadingView() {
        loadingView.getErrorView().setShowSettingButton(false);
        loadingView.getErrorView().setActionCallback(new ErrorView.ActionCallback() {
            @Override
            public void onAction(View view) {
                // Retries only while the error view is shown; the retry goes through the loader,
                // not through pull-to-refresh.
                if (loadingView.getErrorView().getVisibility() == View.VISIBLE) {
                    loadingView.setLoadingState(0);
                    refreshWithState(RefreshState.REFRESH_ERROR);
                }
            }
        });
        loadingView.setVisibility(VISIBLE);
        loadingView.setPadding(0, topBarHeight, 0, 0);
        // Places error and empty views a quarter of the screen down, less the top bar; for a 2000
        // px screen and a 150 px bar the offset is 500 - 150 = 350 px.
        loadingView.setErrorViewToTop(DisplayUtils.getScreenHeight(getContext()) / 4 - topBarHeight);
        loadingView.setEmptyViewToTop(DisplayUtils.getScreenHeight(getContext()) / 4 - topBarHeight);
        loadingView.setLoadingImg(R.drawable.hot_page_loading_bg);
        loadingView.startLoading();

        // 35% of screen height, e.g. 700 px on a 2000 px screen.
        int marginTop = (int) (DisplayUtils.getScreenHeight(getContext()) * 0.35);
        loadingView.setCenterAnimationMarginTop(marginTop);

        //初始化刷新Header
        if (headerView == null) {
            headerView = new PtrLoadingHeaderLottie(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, topBarHeight);
            params.gravity = Gravity.START;
            headerContainer.addView(headerView, params);
            headerView.setHeaderBg(R.color.transparent); // 更新默认背景为透明底色
            headerView.changeAnimations("update_tab_pull.json", "update_tab_load.json");
            headerView.setBottomMarginDp(5.0F);
        }
        // Pull progress events from the refresh frame are delivered to headerView.
        refreshLayout.setPtrUiListener(headerView);

        loadingView.setLoadingState(0);
    }


    /**
     * 监听AppBar的状态改变
     */
    private void setupAppBarListener() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // An offset of 0 means fully expanded; any negative offset, even one pixel, counts
                // as collapsed.
                if (verticalOffset >= 0) {
                    if (bannerView != null) {
                        bannerView.startAutoScroll();
                    }
                    appBarExpanded = true; // 表示appBarLayout处于展开状态
                } else {
                    appBarExpanded = false; // 表示appBarLayout不处于展开状态
                    // Collapsing during a touch turns pull-to-refresh off at once; it is
                    // reconsidered on the next ACTION_DOWN.
                    if (touching) {
                        disableRefresh();
                    }
                    // banner scroll is disabled when app bar is collapsed
                    if (bannerView != null) {
                        bannerView.stopAutoScroll();
                    }
                }

                // Alpha and banner visibility are only updated while a tab listener is set.
                if (tabListener != null) {
                    // 计算 banner alpha 值传递给 tab
                    float alpha = 0f;
                    // verticalOffset is negative while collapsing, so this is the part of the
                    // header still showing.
                    int height = headerContainer.getHeight() + verticalOffset;

                    // Example: header 300 px, minimum 100 px. At offset -250 the visible part is
                    // 50 px, so alpha = (100 - 50) / 100 = 0.5 and the banner is hidden; at offset
                    // -100 it is 200 px, alpha stays 0 and the banner shows.
                    if (height <= headerContainer.getMinimumHeight()) {
                        alpha = (headerContainer.getMinimumHeight() - height) / (float) (headerContainer.getMinimumHeight());
                        if (bannerView != null && bannerView.getVisibility() != INVISIBLE) {
                            bannerView.setVisibility(INVISIBLE);
                        }
                    } else {
                        if (bannerView != null && bannerView.getVisibility() != VISIBLE) {
                            bannerView.setVisibility(VISIBLE);
                        }
                    }

                    // Alpha stays 0 until the visible header shrinks to its minimum height, then
                    // grows toward 1 as it reaches zero.
                    tabListener.onTabScrolled("hot", alpha);
                }
            }
        });
    }

    PtrHandler refreshHandler = new PtrDefaultHandler() {

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // With no loader or a load already running, the header is released at once and no
            // request is made.
            if (feedPresenter == null || feedPresenter.isLoading()) {
                frame.refreshComplete();
                return;
            }
            // finishRefresh starts auto refreshes and leaves the wanted state in the tag; an auto
            // refresh without such a tag counts as a top bar click.
            if (frame.isAutoRefresh()) {
                if (refreshLayout.getTag() instanceof RefreshState) {
                    RefreshState state = (RefreshState) refreshLayout.getTag();
                    refreshWithState(state);
                } else {
                    refreshWithState(RefreshState.CLICK_TOP_BAR);
                }
            } else {
                refreshWithState(RefreshState.PULL_DOWN);
            }

            // Clearing the tag keeps a later auto refresh from reusing this state.
            refreshLayout.setTag(null);

        }
    };

    /**
     * A pull-down refreshes only the current tab fragment, and only if it implements
     * TabRefreshable; its callback releases the header. Every other state reloads the whole tab
     * page through the loader, and onDataReceived releases the header.
     */
    private void refreshWithState(RefreshState state) {
        if (feedPresenter.isLoading()) {
            return;
        }

        if (state == RefreshState.PULL_DOWN) {
            Fragment fragment = tabAdapter.getCurrentFragment();
            if (fragment instanceof TabRefreshable) {
                RefreshDoneCallback callback = new RefreshDoneCallback() {
                    @Override
                    public void onRefreshDone() {
                        refreshLayout.refreshComplete();
                    }
                };
                ((TabRefreshable) fragment).requestRefresh(state, callback);
            }
        } else {
            feedPresenter.setRefreshState(state);
            PopularUbcLogger.startFeedFlow();
            feedPresenter.refresh();
        }
    }

    /**
     * Scrolls the current tab back to the top and starts an automatic refresh with the given state.
     */
    public void finishRefresh(RefreshState state) {

        // Ignored while the loader is busy, so repeated events do not stack refreshes.
        if (feedPresenter.isLoading()) {
            return;
        }

        refreshLayout.resetRefreshHeader();
        if (refreshLayout.isRefreshing()) {
            refreshLayout.refreshComplete();
        }

        // Re-enabled because disableRefresh or updateRefreshEnabled may have turned it off.
        refreshLayout.setEnabled(true);

        // Three cases: error shown, reload through the error view; loading view gone, scroll to
        // top, expand and auto refresh; still loading, nothing more.
        if (loadingView.getVisibility() == View.VISIBLE
                && loadingView.getErrorView().getVisibility() == View.VISIBLE) {
            loadingView.getErrorView().notifyReload();
        } else if (loadingView.getVisibility() == View.GONE) {
            if (tabAdapter != null && viewPager != null) {
                Fragment currentFragment = tabAdapter.getCurrentFragment();
                if ((currentFragment instanceof PopularTabFragment)) {
                    PopularTabFragment fragment = (PopularTabFragment) currentFragment;
                    if (!fragment.isAtTop()) {
                        fragment.scrollToPosition(0);
                    }
                }
            }
            if (appBarLayout != null) {
                appBarLayout.setExpanded(true, true);
            }

            // The tag carries the state to refreshHandler.onRefreshBegin, which reads and then
            // clears it.
            refreshLayout.setTag(state);
            refreshLayout.autoRefresh();
        }

    }

    /**
     * 判断当前tab对应fragment内容是否处于最顶部.
     */
    private void updateRefreshEnabled() {
        if (refreshLayout == null) {
            return;
        }
        // Any refresh still running is ended first, so each touch-down also releases the header.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.refreshComplete();
        }
        // Pull is allowed only when the app bar is expanded and the current tab is a
        // PopularTabFragment scrolled to its top; any other case disables it.
        if (!appBarExpanded || tabAdapter == null || viewPager == null) {
            refreshLayout.setEnabled(false);
            return;
        }
        Fragment currentFragment = tabAdapter.getCurrentFragment();
        if ((currentFragment instanceof PopularTabFragment)) {
            PopularTabFragment fragment = (PopularTabFragment) currentFragment;
            if (fragment.isAtTop()) {
                refreshLayout.setEnabled(true);
                LogUtils.d(TAG, "PageRefresh Enabled is < true >");
            } else {
                refreshLayout.setEnabled(false);
            }
        } else {
            refreshLayout.setEnabled(false);
        }
    }

    /**
     * Used when the app bar collapses mid-touch and when a load fails.
     */
    private void disableRefresh() {
        if (refreshLayout == null) {
            return;
        }
        if (refreshLayout.isRefreshing()) {
            refreshLayout.refreshComplete();
        }
        refreshLayout.setEnabled(false);
    }

    /**
     * 设置背景色
     *
     * @param resId 背景色资源ID
     */
    private void setBackgroundRes(int resId) {
        // Skips the call when the same resource is already applied; the page change handler zeroes
        // backgroundResId to force a reapply.
        if (refreshLayout != null && backgroundResId != resId) {
            backgroundResId = resId;
            refreshLayout.setBackgroundResource(backgroundResId);
            if (headerView != null) {
                headerView.setBackgroundResource(backgroundResId);
            }
        }
    }

    /**
     * 设置背景色为颜色值
     */
    private void setBackgroundColorValue(int color) {
        // Same repeat guard as setBackgroundRes, keyed on the color value.
        if (refreshLayout != null && backgroundColor != color) {
            backgroundColor = color;
            refreshLayout.setBackgroundColor(backgroundColor);
            if (headerView != null) {
                headerView.setBackgroundColor(backgroundColor);
            }
        }
    }

    public void setPopularTabListener(TabListener listener) {
        this.tabListener = listener;
    }

    /**
     * 详情页事件：更新tab角标或banner进度
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusArrive(DetailParam event) {
        if (event == null) {
            return;
        }
        if (5 == event.type) {
            PopularTabUpdater.decrementTabCount(event, tabList, tabLayout);
        } else if (3 == event.type) {
            PopularTabUpdater.applyProgress(event, bannerData);
        } else if (6 == event.type) { // 设置角标值
            PopularTabUpdater.setTabCount(event, tabList, tabLayout);
        }
    }

    /**
     * 注册EventBus事件
     */
    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * 解除EventBus事件注册
     */
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus 事件监听通道
     *
     * @param commonEvent 通用的EventBus格式传输数据包
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusArrive(CommonEvent commonEvent) {
        if (commonEvent == null) {
            return;
        }
        if (10009 == commonEvent.type || 10005 == commonEvent.type) {
            // 用户登录退出了,当前Tab如果是收藏/历史对应Tab请求刷新数据
            finishRefresh(RefreshState.REFRESH_LOGIN_OUT);
        } else if (10010 == commonEvent.type) {
            finishRefresh(RefreshState.INIT_LOAD_NEWS);
        }
    }

    /**
     * 选项卡选中监听
     */
    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // setTag stores the selected index on this view itself, separate from the refresh
            // layout's tag.
            currentTabIndex = position;
            setTag(position);

            //注册当前tab选中的状态
            tabSelectedByUser = true;

            // The bounds check covers only the color manager call; an out-of-range position in the
            // lookup below lands in the catch.
            if (tabList.getTabs().size() > position) {
                TabColorManager.instance.setCurrentTab(tabList.getTabs().get(position));
            }

            if (tabListener != null) {
                tabListener.onTabsReady();
            }

            // A tab color string that Color.parseColor cannot read, or any other exception here,
            // falls back to the default background.
            try {
                coordinatorLayout.setBackgroundColor(Color.parseColor(
                        TabColorManager.instance.getTabColor(tabList.getTabs().get(position))));
                setBackgroundColorValue(Color.parseColor(
                        TabColorManager.instance.getTabColor(tabList.getTabs().get(position))));
            } catch (Exception e) {
                coordinatorLayout.setBackgroundResource(R.color.app_common_bg_normal);
                // Zeroing both cached values makes the guards in setBackgroundRes and
                // setBackgroundColorValue pass, so the default is reapplied and the next tab color
                // is applied even if it matches the earlier one.
                backgroundResId = 0;
                backgroundColor = 0;
                setBackgroundRes(R.color.app_common_bg_normal);
            }

            // 调用切换之后的Fragment
            Fragment fragment = tabAdapter.getCurrentFragment();
            if (fragment instanceof PopularTabFragment) {
                Fragment currentFragment = fragment;
                currentFragment.onResume();
            }
        }
    };

    /**
     * banner 展现/点击打点
     */
    private FeedBannerView.BannerChangeListener bannerListener = new FeedBannerView.BannerChangeListener() {
        @Override
        public void onBannerSelected(int position, FeedTemplate.FeedItem item) {
            // Each banner item logs its show event once; setVisible(true) marks it so later
            // selections of the same item skip logging.
            if (item != null && !item.isVisible()) {
                PopularUbcLogger.logAdvertBannerShow(logProvider, String.valueOf(position), item.getCmd(),
                        item.getBannerId(), item.getLogExt());
                item.setVisible(true);
            }
        }

        @Override
        public void onBannerClicked(int position, FeedTemplate.FeedItem item) {
            // Every click is logged, with no once-only check.
            PopularUbcLogger.logAdvertBannerClick(logProvider, String.valueOf(position), item.getCmd(),
                    item.getBannerId(), item.getLogExt());
        }
    };

    /**
     * Resumes or pauses the banner and current fragment, then starts or ends the current tab's log
     * flow.
     */
    public void setUserVisible(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            onResume();
            resumeVisibleTab();
        } else {
            onPause();
            pauseVisibleTab();
        }
    }

    public void resumeVisibleTab() {
        Fragment currentFragment = getVisibleTabFragment();
        if (currentFragment instanceof PopularTabFragment) {
            ((PopularTabFragment) currentFragment).startUbcFlow();
        }
    }

    public void pauseVisibleTab() {
        Fragment currentFragment = getVisibleTabFragment();
        if (currentFragment instanceof PopularTabFragment) {
            PopularTabFragment tabFragment = (PopularTabFragment) currentFragment;
            tabFragment.endPageView();
            tabFragment.endUbcFlow();
        }
    }

    /**
     * Returns null before initView has created the adapter and pager.
     */
    public Fragment getVisibleTabFragment() {
        if (tabAdapter != null && viewPager != null) {
            return tabAdapter.getCurrentFragment();
        }
        return null;
    }

    public void onResume() {
        if (bannerView != null) {
            bannerView.startAutoScroll();
        }
        if (tabAdapter != null && tabAdapter.getCurrentFragment() != null) {
            tabAdapter.getCurrentFragment().onResume();
        }

    }

    public void onPause() {
        if (bannerView != null) {
            bannerView.stopAutoScroll();
        }
        if (tabAdapter != null && tabAdapter.getCurrentFragment() != null) {
            tabAdapter.getCurrentFragment().onPause();
        }

    }


    /**
     * Undoes the EventBus registration done in initView.
     */
    public void onDestroy() {
        unregisterEventBus();
        loadingView.onDestroy();
        if (bannerView != null) {
            bannerView.stopAutoScroll();
        }

    }

    /**
     * 请求Tab数据失败的回调
     *
     * @param code    错误码
     * @param message 错误说明
     */
    @Override
    public void onFailed(int code, String message) {
        // Pull-to-refresh is turned off and the loading view is set to state -1; the network toast
        // only appears when the loading view is not on screen.
        disableRefresh();
        loadingView.setLoadingState(-1);
        if (loadingView.getVisibility() != View.VISIBLE) {
            ErrorToastUtils.showNetworkError();
        }
    }

    /**
     * 请求Tab数据成功的回调
     *
     * @param json Tab 数据
     */
    @Override
    public void onDataReceived(int type, JSONObject json) {
        // Missing keys give null objects, which are passed on to the parsers as they are.
        JSONObject tabInfo = json.optJSONObject("tab_info");
        JSONObject bannerInfo = json.optJSONObject("banner_info");
        JSONObject moduleInfo = json.optJSONObject("module_info");
        PopularTabPage newTabList = PopularTabPage.parseTabPage(tabInfo);

        // Marks the adapter's data changed when any old tab differs from the new tab at the same
        // index in id or background color, stopping at the first difference. An exception while
        // comparing, such as from a shorter new list, also marks it changed.
        if (tabList != null) {
            for (int idx = 0; idx < tabList.getTabs().size(); ++idx) {
                try {
                    if (!tabList.getTabs().get(idx).getTabId().equals(newTabList.getTabs().get(idx).getTabId())
                            || !tabList.getTabs().get(idx).getBgColor().equals(newTabList.getTabs().get(idx).getBgColor())) {
                        tabAdapter.setDataChanged(true);
                        break;
                    }
                } catch (Exception e) {
                    tabAdapter.setDataChanged(true);
                    break;
                }
            }
        }
        tabList = newTabList;
        // Old per-tab feed lists are dropped on each new tab page.
        FeedListCache.INSTANCE.clear();


        bannerData = FeedTemplate.parse(bannerInfo);

        // The cache is rebuilt from scratch and stays empty when there is no default tab or no
        // module_info.
        tabDataCache.clear();
        if (tabList != null && !TextUtils.isEmpty(tabList.getDefaultTab()) && moduleInfo != null) {
            tabDataCache.put(tabList.getDefaultTab(), moduleInfo);
            PreferenceUtils.putString("feed_default_tab", tabList.getDefaultTab());
        }


        // Releases a header still shown by an auto refresh or retry.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.refreshComplete();
        }
        // Types 0 and 1 both bind the tabs; any other type only updates the caches above.
        switch (type) {
            case 0:
                bindTabData(type);
                break;
            case 1:
                bindTabData(type);
                break;
            default:
                break;
        }
    }

    public void initFeedPresenter() {
        new FeedAction(null).setLogProvider(logProvider);
        feedPresenter = PopularFeedFactory.createPopularFeed("HomeHotFeedTab", new WeakHotFeedListener(this));
        // The initial state is set before initialize so the first request carries it.
        feedPresenter.setRefreshState(RefreshState.INIT_LOAD_NEWS);
        PopularUbcLogger.startFeedFlow();
        feedPresenter.initialize();
    }

    /**
     * 绑定数据到Tab界面
     */
    private void bindTabData(int type) {
        // Reveals the content hidden in initView.
        appBarLayout.setVisibility(VISIBLE);
        scrollView.setVisibility(VISIBLE);
        if (tabList != null && tabAdapter != null) {
            tabAdapter.setTabList(tabList);
            tabAdapter.notifyDataSetChanged();

            // The default tab id picks the page; with no default the first page is selected, and
            // an id not found in the list leaves the current page unchanged.
            selectedTabId = tabList.getDefaultTab();
            if (refreshLinkage != null) {
                refreshLinkage.post(new KeySubscriber.KeyedEvent(selectedTabId));
            }
            if (!TextUtils.isEmpty(selectedTabId) && tabList.getTabs() != null) {
                for (int i = 0; i < tabList.getTabs().size(); i++) {
                    if (selectedTabId.equals(tabList.getTabs().get(i).getTabId())) {
                        viewPager.setCurrentItem(i);
                        break;
                    }
                }
            } else {
                viewPager.setCurrentItem(0);
            }
        }

        if (tabLayout != null) {
            tabLayout.notifyDataSetChanged();
        }

        // The loading view gets state 2 whether or not a tab list was bound.
        loadingView.setLoadingState(2);
    }


    /**
     * 本地订阅的信号，用来监听来自联动模块的刷新广播
     */
    private KeySubscriber refreshLinkage = new KeySubscriber() {
        @Override
        public void handle(final KeySubscriber.KeyedEvent msg) {
            LogUtils.d(TAG, "mRefreshLinkage msg = " + msg.key);
        }
    };

    // 弱引用包装加载回调，避免加载器持有页面导致泄漏
    private static class WeakHotFeedListener implements AbstractPageLoader.LoaderListener {
        /**
         * Null-checked in both callbacks; once the page is collected, results are dropped without
         * notice.
         */
        private WeakReference<AbstractPageLoader.LoaderListener> listenerRef;

        private WeakHotFeedListener(AbstractPageLoader.LoaderListener listener) {
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onFailed(int code, String message) {
            if (listenerRef == null) {
                return;
            }
            AbstractPageLoader.LoaderListener loaderListener = listenerRef.get();
            if (loaderListener != null) {
                loaderListener.onFailed(code, message);
            }
        }

        @Override
        public void onDataReceived(int type, JSONObject json) {
            if (listenerRef == null) {
                return;
            }
            AbstractPageLoader.LoaderListener loaderListener = listenerRef.get();
            if (loaderListener != null) {
                loaderListener.onDataReceived(type, json);
            }
        }

    }

    /**
     * 记录手指是否按下，按下时更新下拉刷新是否可用
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only DOWN, UP and CANCEL matter; moves and other actions pass straight through.
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // Each touch-down recomputes whether pull-to-refresh is allowed, before children
                // see the event.
                updateRefreshEnabled();
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
            default:
                break;
        }
        // Always returns the normal dispatch result, so children still get every event.
        return super.dispatchTouchEvent(ev);
    }
}
