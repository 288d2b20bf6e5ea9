/*
 * Shows the home recommendation feed as a CrossPagerContainer inside a pull-to-refresh layout. The
 * constructor configures the pager's loading, error and empty views, page templates and footers,
 * chains lifecycle observers through one CompositePageCallback, and starts the feed's initial
 * load. The loader is only attached on the first setVisible(true). The host drives setVisible,
 * onResume, onPause and onDestroy. isUserVisible and isPaused together decide whether pages count
 * as visible, whether the "stay" ubc flow runs, and whether audio focus is held. The refresh
 * layout's tag carries the reason for the next refresh, and a connectivity receiver flags a move
 * off Wifi.
 */
package com.baidu.drama.app.recommend.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.drama.Application;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.detail.controller.BottomEpisodeController;
import com.baidu.drama.app.detail.controller.DanmakuSelectListener;
import com.baidu.drama.app.detail.controller.DetailGuideController;
import com.baidu.drama.app.detail.controller.EpisodeJumpListener;
import com.baidu.drama.app.detail.controller.EpisodeReporter;
import com.baidu.drama.app.detail.controller.FirstJumpListener;
import com.baidu.drama.app.detail.controller.LogProviderListener;
import com.baidu.drama.app.detail.controller.LongPressSpeedPresenter;
import com.baidu.drama.app.detail.controller.PlayerLogReporter;
import com.baidu.drama.app.detail.controller.PreLoadVideoController;
import com.baidu.drama.app.detail.util.DetailUtils;
import com.baidu.drama.app.detail.page.PrimaryFooterViewHolderFactory;
import com.baidu.drama.app.detail.page.RecommendHolderFactory;
import com.baidu.drama.app.detail.page.RecommendPageFactory;
import com.baidu.drama.app.detail.page.RotatePageTransformer;
import com.baidu.drama.app.detail.page.SecondaryFooterViewHolderFactory;
import com.baidu.drama.app.detail.view.LoadingPlaceholderDrawable;
import com.baidu.drama.app.detail.view.VideoLoadingHeader;
import com.baidu.drama.app.feed.framework.RefreshState;
import com.baidu.drama.app.home.container.PageView;
import com.baidu.drama.app.popular.feed.RefreshTimer;
import com.baidu.drama.app.popular.ubc.DisplayReporter;
import com.baidu.drama.app.popular.ubc.PopularUbcLogger;
import com.baidu.drama.app.popular.ubc.ReportBatch;
import com.baidu.drama.app.recommend.feed.RecommendFeedFragment;
import com.baidu.hao123.framework.utils.NetworkUtils;
import com.baidu.hao123.framework.net.NetType;
import com.baidu.hao123.framework.ptr.PtrFrameLayout;
import com.baidu.hao123.framework.ptr.PtrHandler;
import com.baidu.hao123.framework.receiver.BaseBroadcastReceiver;
import com.baidu.minivideo.player.foundation.preload.PreloadScheduler;
import com.baidu.minivideo.widget.pager.CompositePageCallback;
import com.baidu.minivideo.widget.pager.CrossPagerContainer;
import com.baidu.minivideo.widget.pager.PageHolderFactory;
import com.baidu.minivideo.widget.pager.PageLoader;
import com.baidu.minivideo.widget.pager.VisibilityAware;
import com.baidu.minivideo.widget.pager.lifecycle.HolderLifecycleCallback;
import com.baidu.mv.drama.R;
import com.baidu.ubc.Flow;

import common.log.AccessLogger;
import common.ui.widget.EmptyView;
import common.ui.widget.ErrorView;

/**
 * 首页推荐页面
 */
public class HomeRecommendPageView extends FrameLayout implements PageView {

    private CrossPagerContainer pagerContainer;
    /**
     * Created and loading in the constructor, but handed to the pager only when the page first
     * becomes visible.
     */
    private RecommendFeedFragment recommendLoader;
    /**
     * Its tag is a one-shot slot for the RefreshState that the next refresh should report.
     */
    private PtrFrameLayout refreshLayout;

    private PageInfoProvider logProvider;
    private DetailGuideController resumeObserver;
    private BottomEpisodeController secondaryObserver;
    private LongPressSpeedPresenter touchObserver;
    private PlayerLogReporter loadingObserver;
    private EpisodeReporter sectionObserver;
    private HolderLifecycleCallback visibilityHolder;
    private AudioManager mAudioManager;

    /**
     * Pages count as visible only while this is true and isPaused is false.
     */
    private boolean isUserVisible;
    private boolean isPaused;
    /**
     * Non-null exactly while a stay flow is open; start and stop use it to avoid opening twice or
     * ending twice.
     */
    private Flow ubcFlow;

    /**
     * constructor
     *
     * @param context ctx
     */
    public HomeRecommendPageView(Context context) {
        this(context, null);
    }

    /**
     * constructor
     *
     * @param context ctx
     * @param attrs   attrs
     */
    public HomeRecommendPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * constructor
     *
     * @param context  ctx
     * @param attrs    attrs
     * @param defStyle style
     */
    public HomeRecommendPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.layout_home_recommend_page, this);

        pagerContainer = (CrossPagerContainer) findViewById(R.id.cross_pager_container);
        logProvider = getRecommendLogProvider();

        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(new LoadingPlaceholderDrawable());
        pagerContainer.setLoadingView(imageView);

        ErrorView errorView = new ErrorView(context);
        // Retrying does nothing until a loader has been attached, which happens on the first
        // setVisible(true).
        errorView.setActionCallback(new common.ui.widget.ErrorView.ActionCallback() {
            @Override
            public void onAction(View v) {
                PageLoader loader = pagerContainer.getDataLoader();
                if (loader != null) {
                    loader.refreshWith(RefreshState.REFRESH_ERROR);
                }
            }
        });
        pagerContainer.setErrorView(errorView);
        pagerContainer.setEmptyView(new EmptyView(context));

        // Page template type 1 and type 2 each map to a holder factory; the container has no
        // factory here for any other type.
        SparseArray<PageHolderFactory> supportedTemplateTypes = new SparseArray<>();
        supportedTemplateTypes.put(1, new RecommendHolderFactory());
        supportedTemplateTypes.put(2, new RecommendPageFactory());
        pagerContainer.setPageTemplateRegistry(supportedTemplateTypes);
        pagerContainer.registerPrimaryLoadMore(new PrimaryFooterViewHolderFactory());
        pagerContainer.registerLoadMore(new SecondaryFooterViewHolderFactory());

        // One composite callback fans secondary page holder events out to every observer
        // registered in setupLifecycleObservers.
        CompositePageCallback pageCallback = new CompositePageCallback();
        setupLifecycleObservers(pageCallback);
        pagerContainer.setSecondaryPageHolderLifecycleObserver(pageCallback);
        // The bottom episode controller also observes the secondary container itself, not only its
        // pages.
        pagerContainer.setSecondaryContainerLifecycleObserver(secondaryObserver);
        pagerContainer.setSecondaryPageTransformer(new RotatePageTransformer());

        refreshLayout = (PtrFrameLayout) findViewById(R.id.ptr_layout);

        // The receiver is only registered when the view starts on Wifi before the hint, so it
        // tracks a change away from Wifi.
        if (!Application.getInstance().isNoWifiHintShown()
                && NetworkUtils.isNetworkAvailable(getContext())
                && NetworkUtils.getNetType(getContext()) == NetType.Wifi) {
            // A failed registration is only printed, leaving the page without the Wifi-change
            // flag.
            try {
                networkReceiver.register(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        setupRefresh(refreshLayout);

        mAudioManager = (AudioManager) Application.getInstance()
                .getSystemService(Context.AUDIO_SERVICE);

        recommendLoader = new RecommendFeedFragment();
        recommendLoader.setLogProvider(logProvider);
        recommendLoader.startInitialLoad();
    }

    /**
     * Creates the controllers and reporters, gives them the shared "recommend" log provider and
     * registers eleven observers on the composite callback.
     */
    private void setupLifecycleObservers(CompositePageCallback pageCallback) {
        FirstJumpListener firstJumpListener = new FirstJumpListener();
        firstJumpListener.setLogProvider(logProvider);
        LogProviderListener logProviderListener = new LogProviderListener();
        logProviderListener.setLogProvider(logProvider);
        // The holder callback asks this predicate each time, so it always reflects the current
        // visible and paused fields.
        visibilityHolder = new HolderLifecycleCallback(new VisibilityAware() {
            @Override
            public boolean isVisibleToUser() {
                return isUserVisible && !isPaused;
            }
        });
        resumeObserver = new DetailGuideController();
        resumeObserver.attach(this);
        resumeObserver.setLogProvider(logProvider);
        touchObserver = new LongPressSpeedPresenter();
        touchObserver.setLogProvider(logProvider);
        touchObserver.setContainer(this);
        PreLoadVideoController preloadController = new PreLoadVideoController(pagerContainer);

        secondaryObserver = new BottomEpisodeController();
        secondaryObserver.attachToContainer(pagerContainer);
        secondaryObserver.setLogProvider(logProvider);
        sectionObserver = new EpisodeReporter();
        loadingObserver = new PlayerLogReporter();
        loadingObserver.setLogProvider(logProvider);
        pageCallback.addObserver(new DanmakuSelectListener());
        pageCallback.addObserver(loadingObserver);
        pageCallback.addObserver(sectionObserver);
        pageCallback.addObserver(secondaryObserver);
        pageCallback.addObserver(preloadController);
        pageCallback.addObserver(resumeObserver);
        pageCallback.addObserver(touchObserver);
        pageCallback.addObserver(firstJumpListener);
        pageCallback.addObserver(visibilityHolder);
        pageCallback.addObserver(logProviderListener);
        pageCallback.addObserver(new EpisodeJumpListener());
    }

    private void setupRefresh(final PtrFrameLayout ptrLayout) {
        VideoLoadingHeader header = new VideoLoadingHeader(getContext());
        ptrLayout.setPinContent(true);
        // Tunes the header: a minimum loading time of 500, header height as the refresh trigger,
        // and the header kept pinned while refreshing.
        ptrLayout.setLoadingMinTime(500);
        ptrLayout.setResistance(1.0f);
        ptrLayout.setRatioOfHeaderHeightToRefresh(1.0f);
        ptrLayout.setDurationToClose(200);
        ptrLayout.setDurationToCloseHeader(800);
        ptrLayout.setKeepHeaderWhenRefresh(true);
        ptrLayout.addPtrUIHandler(header);
        ptrLayout.setHeaderView(header);
        ptrLayout.setPullToRefresh(true);
        ptrLayout.setAutoLoadEnabled(true);
        ptrLayout.setReleaseToPullRefresh(true);

        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh is allowed only while the first primary item (index 0) is
                // current.
                return pagerContainer.getCurrentPrimaryItem() == 0;
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Reading then clearing the tag makes a stored reason apply to this one refresh;
                // later pulls fall back to PULL_DOWN.
                final Object tag = frame.getTag();
                frame.setTag(null);
                final PageLoader loader = pagerContainer.getDataLoader();
                // With no loader yet, or a load already running, the header is closed at once
                // instead of starting a second load.
                if (loader != null && !loader.isLoading()) {
                    loader.setRefreshListener(new PageLoader.RefreshListener() {
                        @Override
                        public void onRefreshFinished() {
                            ptrLayout.refreshComplete();
                        }
                    });

                    // Hides the bottom episode card so it does not stay over the feed while it
                    // reloads.
                    if (secondaryObserver.isShowing()) {
                        secondaryObserver.hide();
                    }

                    // Example: a user pull waits 300 before loading, while a programmatic
                    // autoRefresh with no pull loads on the next posted turn with 0.
                    int duration = frame.isPullingDown() ? 300 : 0;
                    frame.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RefreshState refreshState = tag instanceof RefreshState
                                    ? (RefreshState) tag : RefreshState.PULL_DOWN;
                            loader.refreshWith(refreshState);
                        }
                    }, duration);
                } else {
                    frame.refreshComplete();
                }
            }
        });

        // Checks the Wifi play condition once, 1500 after setup, and only if the page is visible
        // by then.
        ptrLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isUserVisible) {
                    DetailUtils.checkWifiForPlay(getContext());
                }
            }
        }, 1500);
    }

    @Override
    public void setVisible(boolean visible) {
        isUserVisible = visible;
        if (isUserVisible) {
            // Attaching the loader on the first visible call also marks the page as just
            // refreshed, so autoRefresh will not reload at once.
            if (pagerContainer.getDataLoader() == null) {
                pagerContainer.setDataLoader(recommendLoader);
                RefreshTimer.markRefreshed(logProvider.getPage());
            }
        } else {
            // Pending episode reports are sent when the page is hidden.
            sectionObserver.flushReport();
        }

        if (isUserVisible) {
            visibilityHolder.dispatchResume();
        } else {
            visibilityHolder.dispatchPause();
        }

        if (isUserVisible) {
            AccessLogger.logAccess(getContext(), logProvider.getPage(), logProvider.getSubpage(),
                    logProvider.getPrepage(), logProvider.getPresubpage());
            onBecomeVisible();
        } else {
            onBecomeHidden();
        }
    }

    @Override
    public void onVisible() {
        // Tagging before autoRefresh makes onRefreshBegin report CLICK_TOP_BAR instead of
        // PULL_DOWN.
        refreshLayout.setTag(RefreshState.CLICK_TOP_BAR);
        refreshLayout.autoRefresh();
    }

    @Override
    public void onResume() {
        isPaused = false;
        if (isUserVisible) {
            visibilityHolder.dispatchResume();
            if (mAudioManager != null) {
                mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
            }
            AccessLogger.logAccess(getContext(), logProvider.getPage(), logProvider.getSubpage(),
                    logProvider.getPrepage(), logProvider.getPresubpage());
            resumeObserver.resume();
            startUbcFlow();
            autoRefresh();
        }
    }

    @Override
    public void onPause() {
        // Set before dispatching, so the visibility predicate already reads false for any observer
        // that checks it during the pause.
        isPaused = true;
        if (isUserVisible) {
            visibilityHolder.dispatchPause();
            if (mAudioManager != null) {
                mAudioManager.abandonAudioFocus(null);
            }
            stopUbcFlow();
            resumeObserver.pause();
        }
        // The "recommend" display reports and the episode reports are flushed on every pause,
        // visible or not.
        ReportBatch report = DisplayReporter.getReportByPage("recommend", "", true);
        if (report != null) {
            report.flushReports();
        }
        sectionObserver.flushReport();
    }

    /**
     * Unregistering a receiver that was never registered throws; the exception is only printed.
     */
    @Override
    public void onDestroy() {
        try {
            networkReceiver.unRegister();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Resets the shared no-Wifi flag and clears the preload scheduler so no state from this
        // page outlives it.
        DetailUtils.setNetworkChangedNoWifi(false);
        visibilityHolder.dispatchDestroy();
        PreloadScheduler.getInstance().clear();
    }

    private void onBecomeVisible() {
        // The context is cast to Activity, so this page must be hosted directly by an Activity.
        Activity activity = (Activity) getContext();
        if (activity != null) {
            if (activity.getWindow() != null) {
                // Clearing before adding leaves exactly one keep-screen-on flag set while the feed
                // is visible; onBecomeHidden clears it.
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        startUbcFlow();
        autoRefresh();
    }

    private void onBecomeHidden() {
        Activity activity = (Activity) getContext();
        if (activity != null) {
            if (activity.getWindow() != null) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        stopUbcFlow();
    }

    /**
     * auto refresh
     */
    public void autoRefresh() {
        // Refreshes only when RefreshTimer reports the "recommend" page as stale, tagging the
        // refresh as AUTO_REFRESH.
        if (RefreshTimer.isRefreshExpired(logProvider.getPage())) {
            refreshLayout.setTag(RefreshState.AUTO_REFRESH);
            refreshLayout.autoRefresh();
        }
    }

    /**
     * ubc start flow
     */
    public void startUbcFlow() {
        // Calling this twice keeps the first flow; a new one opens only after stopUbcFlow.
        if (ubcFlow != null) {
            return;
        }
        ubcFlow = PopularUbcLogger.startNoticeStayFlow(logProvider.getPage(),
                logProvider.getSubpage());
    }

    /**
     * ubc stop flow
     */
    public void stopUbcFlow() {
        if (ubcFlow != null) {
            PopularUbcLogger.endFlow(ubcFlow);
            ubcFlow = null;
        }
    }

    /**
     * Initialized as a field, so it exists before the constructor body registers it.
     */
    private BaseBroadcastReceiver networkReceiver = new BaseBroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Available and not Wifi sets the flag; Wifi, or no network at all, clears it.
            if (NetworkUtils.isNetworkAvailable(getContext())
                    && NetworkUtils.getNetType(getContext()) != NetType.Wifi) {
                DetailUtils.setNetworkChangedNoWifi(true);
            } else {
                DetailUtils.setNetworkChangedNoWifi(false);
            }
        }

        @Override
        protected IntentFilter createIntentFilter() {
            return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        }
    };

    private PageInfoProvider getRecommendLogProvider() {
        // Page is "recommend", and subpage, presubpage, source and prepage are empty strings.
        return new PageInfoProvider() {
            @Override
            public String getPage() {
                return "recommend";
            }

            @Override
            public String getSubpage() {
                return "";
            }

            @Override
            public String getPresubpage() {
                return "";
            }

            @Override
            public String getSource() {
                return "";
            }

            @Override
            public String getPrepage() {
                return "";
            }
        };
    }

    @Override
    public boolean dispatchKey(KeyEvent event) {
        // While the bottom episode card shows, any key goes to the card and is consumed; otherwise
        // the caller keeps handling it.
        if (secondaryObserver.isShowing()) {
            secondaryObserver.onEpisodeCardOperate();
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Lifting or cancelling a touch ends the long-press speed-up, and the event is still
        // dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            touchObserver.cancelSpeed();
        }
        return super.dispatchTouchEvent(ev);
    }

}
