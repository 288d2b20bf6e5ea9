/*
 * Shows the drama video detail pager. It reads launch parameters from the intent and gives a
 * CrossPagerContainer its loading, error and empty views, its page templates, and a
 * CompositePageCallback that passes pager events to the controllers added to it. Data comes from a
 * cached feed linkage found in RefreshManager by key, or else from a new DetailListLoader.
 * Activity start, resume, pause, stop and destroy are passed on to the holder lifecycle callback,
 * which reads the `visible` flag set in onResume and onPause. Swipe-to-close is switched by page
 * selection and by the bottom episode panel.
 */
package com.baidu.drama.app.detail;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.baidu.drama.Application;
import com.baidu.drama.app.applog.LogEventBuilder;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.refresh.RefreshManager;
import com.baidu.drama.app.detail.activities.ActivitiesManager;
import com.baidu.drama.app.detail.feed.DetailListener;
import com.baidu.drama.app.detail.entity.DetailPageItem;
import com.baidu.drama.app.detail.entity.EpisodeDetail;
import com.baidu.drama.app.detail.controller.BottomEpisodeController;
import com.baidu.drama.app.detail.controller.CommentHighlightListener;
import com.baidu.drama.app.detail.controller.DanmakuSelectListener;
import com.baidu.drama.app.detail.controller.DetailGuideController;
import com.baidu.drama.app.detail.controller.EpisodeJumpListener;
import com.baidu.drama.app.detail.controller.EpisodeReporter;
import com.baidu.drama.app.detail.controller.EpisodeSelectListener;
import com.baidu.drama.app.detail.controller.FirstJumpListener;
import com.baidu.drama.app.detail.controller.LogProviderListener;
import com.baidu.drama.app.detail.controller.LongPressSpeedPresenter;
import com.baidu.drama.app.detail.controller.PlayerLogReporter;
import com.baidu.drama.app.detail.controller.PreLoadVideoController;
import com.baidu.drama.app.detail.loader.DetailListLoader;
import com.baidu.drama.app.detail.loader.DetailPagerLoader;
import com.baidu.drama.app.detail.loader.EpisodeRange;
import com.baidu.drama.app.detail.log.DetailPlayerLogHelper;
import com.baidu.drama.app.detail.page.PrimaryFooterViewHolderFactory;
import com.baidu.drama.app.detail.page.RecommendHolderFactory;
import com.baidu.drama.app.detail.page.RecommendPageFactory;
import com.baidu.drama.app.detail.page.RotatePageTransformer;
import com.baidu.drama.app.detail.page.SecondaryFooterViewHolderFactory;
import com.baidu.drama.app.detail.util.DetailUtils;
import com.baidu.drama.app.detail.view.LoadingPlaceholderDrawable;
import com.baidu.drama.app.popular.ubc.DisplayReporter;
import com.baidu.drama.app.popular.ubc.ReportBatch;
import com.baidu.drama.infrastructure.activity.BaseSwipeActivity;
import com.baidu.drama.infrastructure.utils.WindowUtils;
import com.baidu.drama.route.DeepLinkAlias;
import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.hao123.framework.utils.NetworkUtils;
import com.baidu.hao123.framework.net.NetType;
import com.baidu.hao123.framework.receiver.BaseBroadcastReceiver;
import com.baidu.minivideo.player.foundation.PlayerManager;
import com.baidu.minivideo.player.foundation.preload.PreloadConfig;
import com.baidu.minivideo.player.foundation.preload.PreloadScheduler;
import com.baidu.minivideo.widget.pager.CompositePageCallback;
import com.baidu.minivideo.widget.pager.CrossPagerContainer;
import com.baidu.minivideo.widget.pager.DefaultPageCallback;
import com.baidu.minivideo.widget.pager.PageHolder;
import com.baidu.minivideo.widget.pager.PageHolderFactory;
import com.baidu.minivideo.widget.pager.PageLoader;
import com.baidu.minivideo.widget.pager.VisibilityAware;
import com.baidu.minivideo.widget.pager.lifecycle.HolderLifecycleCallback;
import com.baidu.minivideo.widget.pager.secondary.ContainerModel;
import com.baidu.minivideo.widget.pager.PagerState.ScrollInfo;
import com.baidu.minivideo.widget.pager.ViewType;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;

import java.util.Objects;

import common.log.LogParams;
import common.ui.widget.EmptyView;
import common.ui.widget.ErrorView;

@Instrumented
@DeepLinkAlias(host = "video", path = "/detail")
public class DramaVideoDetailActivity extends BaseSwipeActivity {

    @InjectView(R.id.page_container)
    private CrossPagerContainer pagerContainer;

    @InjectView(R.id.resourceInvalidView)
    View resourceInvalidView;

    /**
     * Null when the intent cannot be parsed. parseIntent then calls finish, but onCreate keeps
     * running, so every later read checks it for null first.
     */
    private DetailParams detailParams;

    /**
     * Passes pager events to every observer added to it. Most are added in addListener;
     * EpisodeSelectListener is added later, in loadDetailData, and only on the cached path.
     */
    private CompositePageCallback pageHolder;

    private ViewType currentEntity;
    private HolderLifecycleCallback pageVisibilityController;
    /**
     * Read through the VisibilityAware given to pageVisibilityController. It is true from onCreate
     * and each onResume, and false after onPause.
     */
    private boolean visible;
    private EpisodeReporter progressRecorder;
    /**
     * The linkage found in RefreshManager for the params' key. It stays null when the page loads
     * its own list.
     */
    private DetailListener cachedDetail;
    private DetailGuideController playerObserver;
    private LongPressSpeedPresenter touchTracker;
    private ErrorView errorView;
    private PlayerLogReporter detailPageObserver;
    private BottomEpisodeController secondaryContainerObserver;
    /**
     * Set only on the cached path. The DetailListLoader path keeps its loader in a local variable,
     * so onDestroy calls onDestroy only on this loader.
     */
    private DetailPagerLoader dataLoader;
    private AudioManager mAudioManager;
    // Keeps the mobile-network flag in sync with connectivity changes.
    private BaseBroadcastReceiver networkReceiver = new BaseBroadcastReceiver() {
        @Override
        protected IntentFilter createIntentFilter() {
            return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Sets the flag to true only when a network is available and it is not Wi-Fi. Being
            // offline or on Wi-Fi sets it to false.
            if (!NetworkUtils.isNetworkAvailable(mContext)
                    || NetworkUtils.getNetType(mContext) == NetType.Wifi) {
                DetailUtils.setNetworkChangedNoWifi(false);
            } else {
                DetailUtils.setNetworkChangedNoWifi(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DetailPlayerLogHelper.Companion.getInstance().startFlow();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drama_video_detail);
        // Swipe-anywhere starts off, so only a drag from the left edge can close the page until
        // PageSelectListener or the episode panel turns it on.
        swipeLayout.setSwipeAnyWhere(false);
        visible = true;
        WindowUtils.setupWindow(getWindow());
        // parseIntent must run before initViews, because addListener reads detailParams for the
        // first-jump log config and the comment target.
        parseIntent(getIntent());
        initViews();
        PreloadConfig.getInstance().updatePreloadAllowed(mContext);

        // Data loads only when a drama id is present and the params mark an episode or periphery
        // item. Otherwise the invalid-resource view is shown and the pager never gets a loader.
        if (detailParams != null && detailParams.hasDramaId()
                && detailParams.isEpisodeOrPeriphery()) {
            loadDetailData();

        } else {
            resourceInvalidView.setVisibility(View.VISIBLE);
        }

        mAudioManager = (AudioManager) Application.getInstance().
                getSystemService(Context.AUDIO_SERVICE);
        // The receiver is registered only before the non-Wi-Fi hint shows, on a connected Wi-Fi
        // network. A launch on mobile data never registers it, so the flag is not updated by it. A
        // failed registration is only logged, so the page still opens.
        if (!Application.getInstance().isNoWifiHintShown() && NetworkUtils.isNetworkAvailable(mContext)
                && NetworkUtils.getNetType(mContext) == NetType.Wifi) {
            try {
                networkReceiver.register(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews() {
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click log depends on the current item. An EpisodeDetail logs its drama,
                // episode and video ids with this activity as log provider. A DetailPageItem logs
                // through appLogProvider with the "play_end" subpage. Any other item logs nothing.
                // Every case then finishes.
                if (currentEntity instanceof EpisodeDetail) {
                    EpisodeDetail detail = (EpisodeDetail) currentEntity;
                    LogEventBuilder.create(DramaVideoDetailActivity.this)
                            .asClick()
                            .withExtra(new LogParams()
                                    .withDramaId(detail.getDramaInfo().getDramaId())
                                    .withEpisodeId(detail.getWatchInfo().getEpisodeId())
                                    .withVid(detail.getVideoInfo().getVid()))
                            .withValue("back")
                            .send("1203");
                } else if (currentEntity instanceof DetailPageItem) {
                    DetailPageItem detail = (DetailPageItem) currentEntity;
                    logBackClick(detail);
                }
                finish();
            }
        });
        ImageView loadingView = new ImageView(this);
        loadingView.setImageDrawable(new LoadingPlaceholderDrawable());
        pagerContainer.setLoadingView(loadingView);

        errorView = new ErrorView(this);
        errorView.setActionCallback(new ErrorView.ActionCallback() {
            @Override
            public void onAction(View view) {
                // Retry refreshes whatever loader the container holds at that moment. Before a
                // loader is set, it only sends the click log.
                LogEventBuilder.create(DramaVideoDetailActivity.this).asClick().withValue("retry").send("1203");
                PageLoader dataLoader = pagerContainer.getDataLoader();
                if (dataLoader != null) {
                    dataLoader.refresh();
                }
            }
        });
        pagerContainer.setErrorView(errorView);
        pagerContainer.setEmptyView(new EmptyView(this));

        // The container picks a page factory by these view-type keys, 1 and 2.
        SparseArray<PageHolderFactory> templates = new SparseArray<>();
        templates.put(1, new RecommendHolderFactory());
        templates.put(2, new RecommendPageFactory());
        pagerContainer.setPageTemplateRegistry(templates);

        pagerContainer.registerPrimaryLoadMore(new PrimaryFooterViewHolderFactory());

        pagerContainer.registerLoadMore(new SecondaryFooterViewHolderFactory());

        // addListener also creates secondaryContainerObserver, so it must run before that field is
        // handed to the container on the next lines; earlier, the field is still null.
        pageHolder = new CompositePageCallback();
        addListener(pageHolder);

        pagerContainer.setSecondaryContainerLifecycleObserver(secondaryContainerObserver);
        pagerContainer.setSecondaryPageHolderLifecycleObserver(pageHolder);

        // The Wi-Fi check for playback is posted to the pager's message queue and runs 150 ms
        // after the views are set up.
        pagerContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                DetailUtils.checkWifiForPlay(mContext);
            }
        }, 150L);

        pagerContainer.setSecondaryPageTransformer(new RotatePageTransformer());
    }

    /**
     * Builds the page controllers, attaches the ones that need the pager container, and adds them
     * all to pageCallback. The comment highlighter is added first, and only when the params carry
     * a comment target.
     */
    private void addListener(CompositePageCallback pageCallback) {
        FirstJumpListener firstJumpListener = new FirstJumpListener();
        firstJumpListener.setLogProvider(this);
        if (detailParams != null) {
            firstJumpListener.setFirstJumpInfo(detailParams.getLogConfig());
        }

        LogProviderListener logProviderListener = new LogProviderListener();
        logProviderListener.setLogProvider(this);

        if (detailParams != null && detailParams.getCommentTarget() != null) {
            CommentHighlightListener highlightListener = new CommentHighlightListener();
            highlightListener.setCommentParam(detailParams.getCommentTarget());
            pageCallback.addObserver(highlightListener);
        }

        pageVisibilityController = new HolderLifecycleCallback(new VisibilityAware() {
            @Override
            public boolean isVisibleToUser() {
                return visible;
            }
        });

        playerObserver = new DetailGuideController();
        playerObserver.attach(pagerContainer);
        playerObserver.setLogProvider(this);

        touchTracker = new LongPressSpeedPresenter();
        touchTracker.setLogProvider(this);
        touchTracker.setContainer(pagerContainer);

        PreLoadVideoController preLoadVideoController = new PreLoadVideoController(pagerContainer);

        secondaryContainerObserver = new BottomEpisodeController();
        secondaryContainerObserver.attachToContainer(pagerContainer);
        secondaryContainerObserver.setLogProvider(this);
        // Showing the bottom episode panel turns swipe-anywhere off. Hiding it turns
        // swipe-anywhere on, whatever the page position, until the next page bind in
        // PageSelectListener sets it again.
        secondaryContainerObserver.setVisibilityListener(new BottomEpisodeController.VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                swipeLayout.setSwipeAnyWhere(!visible);
            }
        });

        DanmakuSelectListener danmakuSelectListener = new DanmakuSelectListener();
        progressRecorder = new EpisodeReporter();
        detailPageObserver = new PlayerLogReporter();
        detailPageObserver.setLogProvider(this);

        pageCallback.addObserver(danmakuSelectListener);
        pageCallback.addObserver(detailPageObserver);
        pageCallback.addObserver(progressRecorder);
        pageCallback.addObserver(secondaryContainerObserver);
        pageCallback.addObserver(playerObserver);
        pageCallback.addObserver(touchTracker);
        pageCallback.addObserver(preLoadVideoController);
        pageCallback.addObserver(pageVisibilityController);
        pageCallback.addObserver(firstJumpListener);
        pageCallback.addObserver(new PageSelectListener());
        pageCallback.addObserver(logProviderListener);
        pageCallback.addObserver(new EpisodeJumpListener());
    }

    private void parseIntent(Intent intent) {
        detailParams = DetailParams.fromIntent(intent);
        if (detailParams == null) {
            finish();
            return;
        }
        // Page name is fixed to "detail". The previous page, subpage and source come from the
        // params for logging, "" when absent (the log provider's values are never null).
        pageName = "detail";
        prePage = Objects.toString(detailParams.getPrePage(), "");
        preSubPage = Objects.toString(detailParams.getPreSubPage(), "");
        pageSource = Objects.toString(detailParams.getSource(), "");
    }

    /**
     * Cached path: the pager loader wraps the linkage, and the linkage is passed to
     * EpisodeSelectListener for both of its arguments. locateEpisode gives two indexes, which
     * become the two scrollToPosition arguments once the loader is set; null leaves the pager at
     * its start.
     */
    private void loadDetailData() {
        cachedDetail = (DetailListener) RefreshManager.getInstance().findByKey(detailParams.getDataLinkageKey());
        if (cachedDetail != null) {
            dataLoader = new DetailPagerLoader(cachedDetail);
            pageHolder.addObserver(new EpisodeSelectListener(cachedDetail, cachedDetail));
            int[] position = dataLoader.locateEpisode(
                    detailParams.getDramaId(),
                    detailParams.getEpisodeId(),
                    detailParams.getFeedTplId());
            pagerContainer.setDataLoader(dataLoader);

            if (position != null) {
                pagerContainer.scrollToPosition(position[0], position[1]);
            }
        } else {
            // Uncached path: the loader gets the target drama and episode ids and the video type.
            // It reports the start range back through the callback, or asks for login, which shows
            // the invalid-resource view.
            DetailListLoader dataLoader = new DetailListLoader();
            dataLoader.setJumpDramaId(detailParams.getDramaId());
            dataLoader.setJumpEpisodeId(detailParams.getEpisodeId());
            dataLoader.setVideoType(detailParams.getVideoType());
            dataLoader.setLoaderCallback(new DetailListLoader.LoaderCallback() {
                @Override
                public void onInitialPosition(EpisodeRange range) {
                    if (range != null) {
                        // The range count (the saved play position in ms) becomes the start
                        // position the page seeks to. A null range changes neither it nor the
                        // pager position.
                        detailParams.getLogConfig().setPlayAtMs(range.getCount());
                        pagerContainer.scrollToPosition(range.getStart(), range.getEnd());
                    }
                }

                @Override
                public void onLoginRequired() {
                    resourceInvalidView.setVisibility(View.VISIBLE);
                }
            });
            pagerContainer.setDataLoader(dataLoader);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        pageVisibilityController.dispatchStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // visible must be true before dispatchResume, because holders ask isVisibleToUser during
        // that dispatch.
        visible = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        if (mAudioManager != null) {
            // Audio focus is requested with a null listener, so later focus changes are not
            // observed here. Focus is given up in onPause.
            mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
        pageVisibilityController.dispatchResume();
        playerObserver.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // visible is cleared before dispatchPause, so holders paused here already see the page as
        // hidden.
        visible = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(null);
        }

        // Flushes pending display reports for this page and subpage on every pause, along with the
        // episode progress report below.
        ReportBatch report = DisplayReporter.getReportByPage(pageName, subPage, true);
        if (report != null) {
            report.flushReports();
        }

        pageVisibilityController.dispatchPause();
        progressRecorder.flushReport();
        playerObserver.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        pageVisibilityController.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered only on some launches (see onCreate). Any exception from
        // unregistering is only logged, so the rest of the teardown still runs.
        try {
            networkReceiver.unRegister();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Resets the shared no-Wi-Fi flag, so it does not carry over past this page.
        DetailUtils.setNetworkChangedNoWifi(false);
        pageVisibilityController.dispatchDestroy();

        // Only a cached linkage that is still loading is unregistered from RefreshManager.
        if (cachedDetail != null && cachedDetail.isLoading()) {
            RefreshManager.getInstance().unregister(cachedDetail);
        }
        // Stops prefetching and clears the preload queue before the player is released on the last
        // line.
        PreloadScheduler.getInstance().stopPrefetch();
        PreloadScheduler.getInstance().clear();
        ActivitiesManager.Companion.getInstance().clearListeners();

        if (dataLoader != null) {
            dataLoader.onDestroy();
        }

        if (errorView != null) {
            errorView.clear();
        }

        PlayerManager.getInstance().release();
    }

    private void logBackClick(DetailPageItem detail) {
        LogEventBuilder.create(appLogProvider)
                .asClick()
                .withExtra(new LogParams()
                        .withDramaId(detail.getDramaId())
                        .withSubpage("play_end"))
                .withValue("back")
                .send("1203");
    }

    /**
     * Log provider for items at the end of play. The subpage is fixed to "play_end". The previous
     * page is the activity's own page, because getPrepage calls this object's getPage. The
     * previous subpage is empty.
     */
    private PageInfoProvider appLogProvider = new PageInfoProvider() {
        @Override
        public String getPage() {
            return DramaVideoDetailActivity.this.getPage();
        }

        @Override
        public String getSubpage() {
            return "play_end";
        }

        @Override
        public String getSource() {
            return DramaVideoDetailActivity.this.getSource();
        }

        @Override
        public String getPrepage() {
            return getPage();
        }

        @Override
        public String getPresubpage() {
            return "";
        }
    };

    // Remembers the current detail item and enables swipe-to-close only at the very first page.
    class PageSelectListener extends DefaultPageCallback {
        @Override
        public void bindPageWithState(int position, int listPos, ScrollInfo scrollInfo, ContainerModel containerModel, PageHolder pageHolder, ViewType viewItem) {
            // Example: at listPos 0, if the loader cannot load earlier items, swipe-anywhere turns
            // on. If earlier items can be loaded, or listPos is above 0, it stays off. Items of
            // other types, such as footers, also turn it off.
            if (viewItem instanceof EpisodeDetail || viewItem instanceof DetailPageItem) {
                currentEntity = viewItem;
                boolean swipeAnywhere = false;
                if (!containerModel.getDataLoader().canLoadPrevious() && listPos == 0) {
                    swipeAnywhere = true;
                }
                swipeLayout.setSwipeAnyWhere(swipeAnywhere);
            } else {
                swipeLayout.setSwipeAnyWhere(false);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_BACK) {
            // While the bottom episode panel shows, Back is passed to the panel and consumed, so
            // the activity does not finish.
            if (secondaryContainerObserver.isShowing()) {
                secondaryContainerObserver.onEpisodeCardOperate();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked before super, so lifting or cancelling a touch always ends long-press speed-up,
        // even when a child view takes the event.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            touchTracker.cancelSpeed();
        }
        return super.dispatchTouchEvent(ev);
    }
}
