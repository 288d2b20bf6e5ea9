/*
 * Shows one drama's detail page, driven by a loader that pages its episodes. The drama id comes
 * from the intent; onInitData sets up the views and the pager adapter, and onSetupComplete creates
 * the loader and resets paging state before starting the first load. Loader results arrive in
 * onDataReceived and onFailed. The first successful response becomes detailInfo and binds the info
 * view, the bottom bar and the counts; later responses only append episodes and update hasMore.
 * Watch and like events from EventBus edit detailInfo in place and set needsRefresh, which
 * onResume consumes to rebind the bottom bar.
 */
package com.baidu.drama.app.dramadetail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.baidu.drama.Application;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.detail.config.DetailInfo;
import com.baidu.drama.app.detail.config.DetailParam;
import com.baidu.drama.app.dramadetail.fragments.EpisodeListFragment.RefreshEvent;
import com.baidu.drama.app.dramadetail.model.DramaDetailData;
import com.baidu.drama.app.dramadetail.model.PlaybackFlags;
import com.baidu.drama.app.dramadetail.pager.DetailPagerAdapter;
import com.baidu.drama.app.dramadetail.request.DramaDetailSource;
import com.baidu.drama.app.dramadetail.request.DramaEpisodeLoader;
import com.baidu.drama.app.dramadetail.view.DramaDetailBottomBar;
import com.baidu.drama.app.dramadetail.view.DramaInfoView;
import com.baidu.drama.app.dramadetail.log.DramaDetailLogger;
import com.baidu.drama.app.feed.framework.RefreshState;
import com.baidu.drama.app.popular.loader.AbstractPageLoader;
import com.baidu.drama.app.popular.ubc.DisplayReporter;
import com.baidu.drama.app.popular.ubc.ReportBatch;
import com.baidu.drama.app.scheme.launcher.SchemeLauncher;
import com.baidu.drama.app.swan.LoadingDialog;
import com.baidu.drama.app.swan.preload.PreloadManager;
import com.baidu.drama.route.DeepLinkAlias;
import com.baidu.drama.infrastructure.activity.BaseSwipeActivity;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.drama.infrastructure.utils.ErrorToastUtils;
import com.baidu.drama.infrastructure.widget.tab.fanle.FanleTabView;
import com.baidu.drama.infrastructure.widget.tab.fanle.TabClickListener;
import com.baidu.drama.infrastructure.widget.tab.fanle.TabPageProvider;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.google.android.material.appbar.AppBarLayout;

import common.statusbar.StatusBarStyle;
import common.ui.widget.ErrorView;
import common.ui.widget.PageLoadingView;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.drama.app.refresh.RefreshManager;

@DeepLinkAlias(host = "drama", path = "/detail")
@Instrumented
public class DramaDetailActivity extends BaseSwipeActivity implements View.OnClickListener, DetailPageCallback,
        AbstractPageLoader.LoaderListener, StatusBarStyle {

    /**
     * When the intent's channel equals this value, scrollToChannel selects tab index 1; no other
     * channel value selects a tab.
     */
    private static final String PERIPHERY_CHANNEL_ID = "periphery";
    /**
     * Intent extra key for the initial channel, read into mChannelId by parseIntent.
     */
    private static final String KEY_CHANNEL_ID = "channel";
    @InjectView(R.id.view_title_bar)
    private RelativeLayout titleBarView;
    @InjectView(R.id.title_bar_bg)
    private ImageView titleBarBg;
    @InjectView(R.id.back_view)
    private ImageView backView;
    @InjectView(R.id.content_container)
    private CoordinatorLayout contentContainer;
    @InjectView(R.id.load_container)
    private PageLoadingView loadContainer;
    @InjectView(R.id.drama_detail_info)
    private DramaInfoView dramaInfoView;
    @InjectView(R.id.app_bar_layout)
    private AppBarLayout appBarLayout;
    @InjectView(R.id.detail_page_viewpager)
    private ViewPager detailViewPager;
    @InjectView(R.id.episode_count)
    private FanleTabView episodeTabView;
    @InjectView(R.id.drama_detail_like)
    private TextView likeView;
    @InjectView(R.id.drama_detail_watch)
    private TextView watchView;
    @InjectView(R.id.detail_bottom_bar)
    private DramaDetailBottomBar bottomBar;
    private DetailPagerAdapter pagerAdapter;
    /**
     * Drives the tab indicator animation for episodeTabView; onCreate configures it with an
     * overshoot of 0.5 and a 300 ms duration, and tab clicks call handlePageSelected on it.
     */
    private FragmentContainerHelper magicIndicator;
    /**
     * Shared with the pages through getPlaybackFlags. A successful response sets hasPre from
     * hasMore, and a failure on portal 2 sets hasMore to true. It is null until onSetupComplete
     * runs.
     */
    private PlaybackFlags playbackFlags;
    /**
     * Stays null until the first response is received. onFailed, showContent and every event
     * handler use null to mean that nothing has loaded yet, and later responses merge into this
     * object instead of replacing it.
     */
    private DramaDetailData detailInfo;
    /**
     * Created in onSetupComplete with this activity as its listener; loadData, retryLoad, onPullUp
     * and onReload all drive it, each setting a refresh state before the call.
     */
    private DramaEpisodeLoader dataLoader;
    /**
     * Registered with RefreshManager in loadData and unregistered in onDestroy. Each response
     * points it at detailInfo, and its key is passed to the bottom bar and the pager adapter.
     */
    private DramaDetailSource feedCallback;

    /**
     * pendingItems, playbackFlags, hasMore and loadFailed are reset in onSetupComplete before the
     * first load.
     */
    private List<Object> pendingItems;
    /**
     * Required: parseIntent calls finish() when this is null or empty.
     */
    private String dramaId;
    /**
     * Set from the latest response's hasMore field and checked by onPullUp before it asks for
     * another page.
     */
    private boolean hasMore;
    private boolean loadFailed;
    /**
     * Set by the watch and like handlers and cleared by onResume after it rebinds the bottom bar.
     */
    private boolean needsRefresh;
    /**
     * Guards loadData. Nothing in this class sets it back to false, so only the first loadData
     * call starts a load; retries go through retryLoad instead.
     */
    private boolean dataLoading = false;
    /**
     * Cleared to an empty string by the first scrollToChannel call that has data, so the tab jump
     * happens only once.
     */
    private String mChannelId;
    /**
     * Shown while a novel scheme launches with preloading off, reused across clicks, and dropped
     * in onStop.
     */
    private LoadingDialog switchDialog;

    /**
     * Handles only the remark and novel buttons; TYPE_CONTINUE_CLICK reaches this listener and
     * does nothing.
     */
    private DetailClickListener clickListener = new DetailClickListener() {
        @Override
        public void onButtonClick(ButtonType buttonType) {
            if (buttonType == ButtonType.TYPE_REMARK_CLICK) {
                openRemarkPage();
            } else if (buttonType == ButtonType.TYPE_NOVEL_DETAIL) {
                openNovelDetail();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The trace enter and exit calls bracket the lifecycle body; an early return added between
        // them would skip the exit call.
        XrayTraceInstrument.enterActivityLifecycleMethod(this,"onCreate");
        super.onCreate(savedInstanceState);
        // pageName is sent as prepage when the remark page opens.
        pageName = "episode";
        logEnabled = false;
        // If parseIntent calls finish(), onCreate still runs to the end, because finish() only
        // schedules the close.
        parseIntent(getIntent());
        setContentView(R.layout.activity_drama_detail);
        magicIndicator = new FragmentContainerHelper(episodeTabView);
        magicIndicator.setInterpolator(new OvershootInterpolator(0.5F));
        magicIndicator.setDuration(300);

        // Pairs with unregister() in onDestroy; the activity must be subscribed before watch and
        // like events can reach onEventBusArrive.
        register();
        swipeLayout.setSwipeAnyWhere(false);
        XrayTraceInstrument.exitActivityLifecycleMethod(this,"onCreate");
    }

    /**
     * A null intent leaves dramaId null, so the emptiness check below also finishes the activity.
     * mChannelId is read from getIntent(), which is the same object onCreate passes in.
     */
    private void parseIntent(Intent intent) {
        if (intent != null) {
            dramaId = intent.getStringExtra("drama_id");
            prePage = intent.getStringExtra("prepage");
            preSubPage = intent.getStringExtra("presubpage");
            mChannelId = getIntent().getStringExtra(KEY_CHANNEL_ID);
        }

        if (TextUtils.isEmpty(dramaId)) {
            finish();
        }
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        ViewGroup.LayoutParams layoutParams = titleBarView.getLayoutParams();
        if (layoutParams != null) {
            // The bar's height is the status bar height plus the title bar dimension, for example
            // 24 + 48 = 72 px, so the bar reaches under the status bar.
            layoutParams.height = DisplayUtils.getStatusBarHeight() + Application.getInstance()
                    .getResources().getDimensionPixelSize(R.dimen.widget_titlebar_height);
            titleBarView.setLayoutParams(layoutParams);
        }
        // The bottom bar and the content stay hidden until data arrives: onDataReceived shows the
        // bar, and showContent shows the content.
        bottomBar.setVisibility(View.GONE);
        bottomBar.setLogProvider(this);
        backView.setOnClickListener(this);
        titleBarView.setOnClickListener(this);
        dramaInfoView.setLogProvider(this);
        contentContainer.setVisibility(View.GONE);
        pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager());
        detailViewPager.setAdapter(pagerAdapter);
        dramaInfoView.setClickListener(clickListener);
        showLoading();
        setupAppBarListener();
    }

    /**
     * The loading view starts in state 0. showContent moves it to 2, onFailed with no data moves
     * it to -1, and the error view's action calls retryLoad, which resets it to 0.
     */
    private void showLoading() {
        loadContainer.setVisibility(View.VISIBLE);
        loadContainer.getErrorView().setShowSettingButton(false);
        loadContainer.getErrorView().setActionCallback(new ErrorView.ActionCallback() {
            @Override
            public void onAction(View v) {
                retryLoad();
            }
        });
        // The error and empty views are placed a quarter of the screen height from the top, for
        // example 600 px on a 2400 px screen.
        loadContainer.setErrorViewToTop(DisplayUtils.getScreenHeight(this) / 4);
        loadContainer.setEmptyViewToTop(DisplayUtils.getScreenHeight(this) / 4);
        loadContainer.setLoadingImg(R.drawable.drama_detail_loading_bg);
        loadContainer.startLoading();
        loadContainer.setLoadingState(0);
    }

    /**
     * The title bar background starts fully transparent and becomes opaque as the app bar scrolls
     * away.
     */
    private void setupAppBarListener() {
        titleBarBg.setAlpha(0.0f);
        final int titleBarHeight =  DisplayUtils.getStatusBarHeight() + Application.getInstance()
                .getResources().getDimensionPixelSize(R.dimen.widget_titlebar_height);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // Fade the title bar background in as the app bar collapses
                float ratio = (float) Math.abs(i) / titleBarHeight;
                // The offset is 0 or negative as the bar collapses. With a 72 px title bar, an
                // offset of -36 gives alpha 0.5; any offset past -72 is clamped to 1.
                if (ratio > 1) {
                    titleBarBg.setAlpha(1.0f);
                } else {
                    titleBarBg.setAlpha(ratio);
                }
            }
        });
    }

    @Override
    protected void onSetupComplete() {
        super.onSetupComplete();
        // The activity itself is the loader's listener, so results come back through
        // onDataReceived and onFailed.
        dataLoader = new DramaEpisodeLoader(dramaId, this, 20);
        feedCallback = new DramaDetailSource();
        playbackFlags = new PlaybackFlags();
        pendingItems = new ArrayList<>();
        hasMore = false;
        loadFailed = false;
        needsRefresh = false;
        loadData();
    }

    /**
     * synchronized together with dataLoading makes concurrent or repeated calls start at most one
     * initial load. feedCallback is registered before initialize() so that it is in place when the
     * first data comes back.
     */
    private synchronized void loadData() {
        if (!dataLoading) {
            dataLoading = true;
            registerDataObserver();
            if (dataLoader != null) {
                dataLoader.setRefreshState(RefreshState.INIT_LOAD_NEWS);
                dataLoader.initialize();
            }
        }
    }

    /**
     * Unlike loadData, this skips the dataLoading guard and does not register feedCallback again;
     * it only resets the loading view and starts the initial load again.
     */
    private void retryLoad(){
        loadContainer.setLoadingState(0);
        if (dataLoader != null) {
            dataLoader.setRefreshState(RefreshState.INIT_LOAD_NEWS);
            dataLoader.initialize();
        }
    }

    private void registerDataObserver() {
        RefreshManager.getInstance().register(feedCallback);
    }

    /**
     * titleBarView also uses this listener, but only back_view clicks do anything; clicks on the
     * title bar fall through.
     */
    @Override
    public void onClick(View view) {
        XrayTraceInstrument.enterViewOnClick(this,view);
        if (view.getId() == R.id.back_view) {
            finish();
        }
        XrayTraceInstrument.exitViewOnClick();
    }

    /**
     * The content stays hidden and the loading view keeps its state until a response carries drama
     * info.
     */
    private void showContent() {
        if (detailInfo != null && detailInfo.getDramaInfo() != null) {
            contentContainer.setVisibility(View.VISIBLE);
            loadContainer.setLoadingState(2);
        }
    }

    /**
     * Does nothing without extInfo, since the remark command comes from it. The event is logged
     * only when drama info exists. The remark page receives this page's name as prepage and the
     * page this one was opened from as presubpage.
     */
    private void openRemarkPage() {
        if (detailInfo == null || detailInfo.getExtInfo() == null) {
            return;
        }
        if (detailInfo.getDramaInfo() != null) {
            // The score flag is true only for a non-null remark rank above 0.
            DramaDetailLogger.logReviewEntranceClick(this,
                    detailInfo.getDramaInfo().getDramaId(),
                    detailInfo.getDramaInfo().getRemarkRank() != null && detailInfo.getDramaInfo().getRemarkRank().doubleValue() > 0);
        }
        Bundle params = new Bundle();
        params.putString("prepage", pageName);
        params.putString("presubpage", prePage);
        SchemeLauncher.launchSchemeWithExtras(getBaseContext(), detailInfo.getExtInfo().getRemarkCmd(), params);
    }

    /**
     * Needs drama info, novel info and a non-empty novel command. When preloading is off, a
     * loading dialog is shown; an existing dialog is dismissed and shown again rather than created
     * anew. onStop turns preloading back on if that dialog is still showing.
     */
    private void openNovelDetail() {
        if (detailInfo == null || detailInfo.getDramaInfo() == null || detailInfo.getNovelInfo() == null
                || TextUtils.isEmpty(detailInfo.getNovelInfo().getCmd())) {
            return;
        }
        if (!PreloadManager.getInstance().isPreloadEnabled()){
            if (switchDialog == null){
                switchDialog = new LoadingDialog(mContext);
            }else {
                switchDialog.dismiss();
            }
            switchDialog.show();
        }
        if (!TextUtils.isEmpty(detailInfo.getNovelInfo().getCmd())) {
            DramaDetailLogger.logNovelGuideClick(getLogProvider(), detailInfo.getNovelInfo().getBookId(), detailInfo.getDramaInfo().getDramaId());
            SchemeLauncher.launchScheme(mContext, detailInfo.getNovelInfo().getCmd());
        }
    }

    public void register() {
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. Type 3 goes to the watch handler, type 4 goes to the like
     * handler, and all other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusArrive(DetailParam arg) {
        if (arg == null) {
            return;
        }

        if (arg.type == 3) {
            handleWatchEvent(arg);
        } else if (arg.type == 4) {
            handleLikeEvent(arg);
        }
    }

    @Override
    public void onResume() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this,"onResume");
        // Events only change detailInfo; the bottom bar sees those changes when it is rebound
        // here, once per batch of events.
        if (needsRefresh) {
            needsRefresh = false;
            if (bottomBar != null) {
                bottomBar.setDataSource(detailInfo);
            }
        }
        super.onResume();
        XrayTraceInstrument.exitActivityLifecycleMethod(this,"onResume");
    }

    @Override
    protected void onPause() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this,"onPause");
        super.onPause();
        // Flushes any batched display reports for this page when it leaves the foreground; the
        // report is removed for good in onDestroy.
        ReportBatch report = DisplayReporter.getReport(getLogProvider(), true);
        if (report != null) {
            report.flushReports();
        }
        XrayTraceInstrument.exitActivityLifecycleMethod(this,"onPause");
    }

    @Override
    protected void onStop() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this,"onStop");
        super.onStop();
        // If the novel dialog is still up when the activity stops, preloading is turned back on
        // and the dialog is released, so the next openNovelDetail call creates a new one.
        if (switchDialog != null && switchDialog.isShowing()){
            PreloadManager.getInstance().setPreloadEnabled(true);
            switchDialog.dismiss();
            switchDialog = null;
        }
        XrayTraceInstrument.exitActivityLifecycleMethod(this,"onStop");
    }

    @Override
    public void onDestroy() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this,"onDestroy");
        // Undoes, in order, the RefreshManager registration from loadData and the EventBus
        // subscription from onCreate, then releases view resources and the display report.
        RefreshManager.getInstance().unregister(feedCallback);
        unregister();
        loadContainer.onDestroy();
        dramaInfoView.onDestroy();
        DisplayReporter.removeReport(getLogProvider());
        super.onDestroy();
        XrayTraceInstrument.exitActivityLifecycleMethod(this,"onDestroy");
    }

    private void handleWatchEvent(DetailParam arg) {
        if (arg.type != 3 || !(arg.extra instanceof DetailInfo)) {
            return;
        }

        DetailInfo info = (DetailInfo) arg.extra;
        // The event's title field is compared with the drama id; events for another drama, or any
        // event that arrives before data has loaded, are dropped.
        if (TextUtils.isEmpty(info.title) || detailInfo == null || detailInfo.getDramaInfo() == null || !info.title.equals(detailInfo.getDramaInfo().getDramaId())) {
            return;
        }
        if (info.owner == null) {
            return;
        }
        // Only the data changes here; the UI picks it up in the next onResume.
        needsRefresh = true;
        detailInfo.setWatchInfo(info.owner);
    }

    private void handleLikeEvent(DetailParam arg) {
        if (arg.type != 4) {
            return;
        }

        // Events for another drama, or any event that arrives before a like count exists, are
        // ignored. Because null is ruled out here, unboxing the count below cannot throw.
        if (TextUtils.isEmpty(arg.id) || detailInfo == null || detailInfo.getDramaInfo() == null || !arg.id.equals(detailInfo.getDramaInfo().getDramaId())
                || detailInfo.getDramaInfo().getInteractInfo() == null || detailInfo.getDramaInfo().getInteractInfo().getLikeCount() == null) {
            return;
        }
        needsRefresh = true;
        int likeCount = detailInfo.getDramaInfo().getInteractInfo().getLikeCount();
        // A like adds one. An unlike removes one but never goes below zero: 5 becomes 4, while 0
        // stays 0.
        if (arg.enabled) {
            likeCount++;
        } else if (likeCount > 0) {
            likeCount--;
        }
        detailInfo.getDramaInfo().getInteractInfo().setLikeCount(likeCount);
    }

    @Override
    public void onFailed(int portal, String message) {
        loadFailed = true;
        // With no data yet, the full-page error view with its retry action is shown. Once data
        // exists, a failure only shows a network toast and keeps the loaded content.
        if (detailInfo == null) {
            loadContainer.setLoadingState(-1);
        } else {
            ErrorToastUtils.showNetworkError();
            // A failure on portal 2 sets hasMore on playbackFlags, the episode list's footer, and
            // refreshes the list so that the footer offers a retry.
            if (portal == 2 && playbackFlags != null) {
                playbackFlags.setHasMore(true);
                EventBus.getDefault().post(new RefreshEvent());
            }
        }
    }

    @Override
    public void onDataReceived(int portal, JSONObject data) {
        // Each response is parsed into a new object, but only the first one is kept whole. Later
        // responses add their episodes and hasMore to detailInfo, and their other fields are
        // dropped.
        DramaDetailData newDetail = new DramaDetailData();
        newDetail.parse(data);
        if (detailInfo == null) {
            detailInfo = newDetail;
            bottomBar.setDataSource(detailInfo);
            dramaInfoView.setDataSource(detailInfo);
            // The like and play counts are bound only from the first response; later pages do not
            // change them.
            bindStats(detailInfo);
        } else {
            detailInfo.getEpisodes().addAll(newDetail.getEpisodes());
            detailInfo.setHasMore(newDetail.getHasMore());
        }
        // The bottom bar becomes visible even when the response has no drama info, while the
        // content stays hidden.
        bottomBar.setVisibility(View.VISIBLE);

        feedCallback.setProvider(detailInfo);
        bottomBar.setDataLinkageKey(feedCallback.getKey());
        if (detailInfo != null && detailInfo.getDramaInfo() != null) {
            // For example, a hasMore of 1 enables onPullUp, and any other value, such as 0, stops
            // further pages.
            hasMore = detailInfo.getHasMore() == 1;
            loadFailed = false;
            playbackFlags.setHasPre(hasMore);
        }
        // Runs on every response, so the tabs and pager are rebound after each page of episodes.
        bindTabs();
        showContent();
    }

    /**
     * Depends on pagerAdapter from onInitData. It pushes detailInfo, the linkage key and the
     * source page into the adapter, refreshes it, and posts a RefreshEvent so the episode list
     * reloads from the shared data.
     */
    private void bindTabs() {
        if (detailInfo != null && detailInfo.getDramaInfo() != null) {
            pagerAdapter.setDramaData(detailInfo);
            pagerAdapter.setLinkage(feedCallback.getKey());
            pagerAdapter.setPreInfo(getPrepage(), getPresubpage());
            pagerAdapter.setPageData(this);
            pagerAdapter.notifyDataSetChanged();
            EventBus.getDefault().post(new RefreshEvent());

            // The tab view reads its page count and titles from the adapter on each query. A tab
            // click moves the indicator and the pager together.
            episodeTabView.bind(new TabPageProvider() {
                @Override
                public int getPageCount() {
                    return pagerAdapter.getCount();
                }

                @Override
                public CharSequence getPageTitle(int page) {
                    return pagerAdapter.getPageTitle(page);
                }
            }, new TabClickListener() {
                @Override
                public void onTabClick(int index) {
                    magicIndicator.handlePageSelected(index);
                    detailViewPager.setCurrentItem(index);
                }
            });

            if (episodeTabView != null) {
                episodeTabView.notifyDataSetChanged();
            }
            scrollToChannel();
        }
        // Runs even without drama info, linking pager swipes to the tab indicator.
        ViewPagerHelper.bind(episodeTabView, detailViewPager);
    }

    /**
     * Only "periphery" maps to a position (1), and that tab is selected only when the adapter has
     * more than one page, for example 2 pages selects index 1. Any other channel selects nothing
     * but is still cleared.
     */
    private void scrollToChannel() {
        if (!TextUtils.isEmpty(mChannelId) && detailInfo != null) {
            int channelPosition = -1;
            if (PERIPHERY_CHANNEL_ID.equals(mChannelId)) {
                channelPosition = 1;
            }

            if (channelPosition >= 0 && pagerAdapter.getCount() > channelPosition) {
                episodeTabView.selectTab(channelPosition);
            }
            mChannelId = "";
        }
    }

    /**
     * The parameter shadows the field of the same name; the method returns early unless both drama
     * info and interaction info are present.
     */
    private void bindStats(DramaDetailData detailInfo) {
        if (detailInfo.getDramaInfo() == null || detailInfo.getDramaInfo().getInteractInfo() == null) {
            return;
        }
        setTextOrHide(likeView, detailInfo.getDramaInfo().getInteractInfo().getLikeCountStr());
        setTextOrHide(watchView, detailInfo.getDramaInfo().getInteractInfo().getPlayCountStr());
    }

    /**
     * A null or empty text hides the view; otherwise the view is shown with that text.
     */
    private void setTextOrHide(TextView v, String text) {
        if (TextUtils.isEmpty(text)) {
            v.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
            v.setText(text);
        }
    }

    @Override
    public void onPullUp() {
        // Does nothing while the last response reported no more pages.
        if (dataLoader != null && hasMore) {
            dataLoader.setRefreshState(com.baidu.drama.app.feed.framework.RefreshState.PULL_UP);
            dataLoader.loadMore();
        }
    }

    @Override
    public void onReload() {
        // Unlike onPullUp, this ignores hasMore and always asks the loader for the next page with
        // the CLICK_RELOAD state.
        if (dataLoader != null) {
            dataLoader.setRefreshState(com.baidu.drama.app.feed.framework.RefreshState.CLICK_RELOAD);
            dataLoader.loadMore();
        }
    }

    /**
     * Returns null until onSetupComplete has run.
     */
    public PlaybackFlags getPlaybackFlags() {
        return playbackFlags;
    }

    public void setApplyTintView(View view) {
        setApplyTintViewSelf(view);
    }

    public PageInfoProvider getLogProvider() {
        return this;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this,hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
