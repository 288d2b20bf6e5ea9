/*
 * Vertical pager activity that plays a single video item opened through a deep link. onCreate
 * parses the launch intent and builds the pager with a callback dispatcher that passes page events
 * to the playback, interaction, controller, logging and pending-action binders. It then fills the
 * single page, either from linked data that RefreshManager already holds or from a
 * VideoDetailLoader request. An unusable intent or a failed load shows the invalid-resource view.
 * Activity lifecycle calls go on to the playback callback, whose visibility check reads a flag
 * that resume and pause keep current, and a connectivity receiver records in DetailUtils when the
 * network leaves Wi-Fi.
 */
package com.baidu.drama.app.dynamics.detail.video;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.baidu.drama.Application;
import com.baidu.drama.app.applog.LogEventBuilder;
import com.baidu.drama.app.refresh.RefreshManager;
import com.baidu.drama.app.refresh.Refreshable;
import com.baidu.drama.app.detail.util.DetailUtils;
import com.baidu.drama.app.detail.view.ResourceInvalidView;
import com.baidu.drama.app.dynamics.detail.video.interaction.InteractionBinder;
import com.baidu.drama.app.dynamics.detail.video.interaction.LogProviderBinder;
import com.baidu.drama.app.dynamics.detail.video.interaction.PendingActionBinder;
import com.baidu.drama.app.dynamics.detail.video.interaction.VideoControllerBinder;
import com.baidu.drama.app.dynamics.entity.DynamicDetailEntity;
import com.baidu.drama.app.dynamics.linkage.VideoDetailLinkageEntity;
import com.baidu.drama.app.dynamics.linkage.VideoDetailLinkageFeed;
import com.baidu.drama.infrastructure.activity.BaseSwipeActivity;
import com.baidu.drama.infrastructure.utils.WindowUtils;
import com.baidu.drama.route.DeepLinkAlias;
import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.hao123.framework.utils.NetworkUtils;
import com.baidu.hao123.framework.net.NetType;
import com.baidu.hao123.framework.receiver.BaseBroadcastReceiver;
import com.baidu.minivideo.widget.container.PageContainer;
import com.baidu.minivideo.widget.pager.VisibilityAware;
import com.baidu.minivideo.widget.pager.adapter.CallbackDispatcher;
import com.baidu.minivideo.widget.pager.adapter.PageSelector;
import com.baidu.minivideo.widget.pager.lifecycle.HolderLifecycleCallback;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import common.log.LogParams;

import java.util.ArrayList;
import java.util.List;

@DeepLinkAlias(host = "miniVideo", path = "/detail")
@Instrumented
public class MiniVideoDetailActivity extends BaseSwipeActivity {

    @InjectView(R.id.page_container)
    private PageContainer pageContainer;
    @InjectView(R.id.resourceInvalidView)
    private ResourceInvalidView resourceInvalidView;

    private VideoPageAdapter pageAdapter;
    private HolderLifecycleCallback playbackController;
    /**
     * Interaction binder that is registered with the page dispatcher; it is kept as a field so
     * onDestroy can clear it.
     */
    private InteractionBinder videoDataCache;
    private AudioManager mAudioManager;
    /**
     * Parsed launch parameters; null when the intent could not be parsed, in which case the
     * activity is already finishing and the invalid-resource view is shown.
     */
    private VideoLaunchParams dynamicEntity;
    /**
     * Linked entry found under the launch's data linkage key; it is held so onDestroy can
     * unregister it from RefreshManager if it is still loading.
     */
    private Refreshable cachedData;
    /**
     * Read by the playback callback's VisibilityAware; it is true from onCreate and from each
     * onResume, and false after onPause.
     */
    private boolean visible;

    /**
     * Registered in onCreate only when the page opens on Wi-Fi and the no-Wi-Fi hint has not been
     * shown yet, so it tracks a later move away from Wi-Fi.
     */
    private BaseBroadcastReceiver networkReceiver = new BaseBroadcastReceiver() {

        @Override
        protected IntentFilter createIntentFilter() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            return filter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any reachable network other than Wi-Fi sets the shared flag; Wi-Fi or no network at
            // all clears it.
            if (NetworkUtils.isNetworkAvailable(mContext) && NetworkUtils.getNetType(mContext) != NetType.Wifi) {
                DetailUtils.setNetworkChangedNoWifi(true);
            } else {
                DetailUtils.setNetworkChangedNoWifi(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_video_detail);
        WindowUtils.setupWindow(getWindow());
        // Set before the pager is built so that the playback callback treats the page as visible
        // from the start.
        visible = true;
        mAudioManager = (AudioManager) Application.getInstance().getSystemService(Context.AUDIO_SERVICE);
        initFromIntent(getIntent());
        initPager();
        // A missing launch or one without a vid leaves the pager empty and shows the
        // invalid-resource view instead of loading anything.
        if (dynamicEntity != null && dynamicEntity.getHasVid()) {
            loadDynamicData();
        } else {
            resourceInvalidView.setVisibility(View.VISIBLE);
        }
        if (!Application.getInstance().isNoWifiHintShown() && NetworkUtils.isNetworkAvailable(mContext)
                && NetworkUtils.getNetType(mContext) == NetType.Wifi) {
            // Registration failures are only printed, so the activity still opens without the
            // receiver.
            try {
                networkReceiver.register(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    /**
     * Copies the page-tracking fields from the launch params into the base activity; if parsing
     * fails it calls finish and returns before touching those fields.
     */
    private void initFromIntent(Intent intent) {
        dynamicEntity = VideoLaunchParams.parse(intent);
        if (dynamicEntity == null) {
            finish();
            return;
        }

        pageName = "play_detail";
        prePage = dynamicEntity.getPrePage();
        preSubPage = dynamicEntity.getPreSubPage();
        pageSource = dynamicEntity.getSource();
    }

    private void initPager() {
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XrayTraceInstrument.enterViewOnClick(this, view);
                // The back click is logged with the vid only when launch params exist; the
                // activity finishes either way.
                if (dynamicEntity != null) {
                    LogEventBuilder.create(MiniVideoDetailActivity.this)
                            .asClick()
                            .withExtra(LogParams.create().withItemId(dynamicEntity.getVid()))
                            .withValue("back")
                            .send("1203");
                }

                finish();
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        pageContainer.setOffscreenPageLimit(1);
        pageContainer.setOrientation(PageContainer.ORIENTATION_VERTICAL);
        pageAdapter = new VideoPageAdapter(this);
        pageContainer.setAdapter(pageAdapter);

        // Page events from the selector are passed through this dispatcher to every callback added
        // below.
        CallbackDispatcher callbackDispatcher = new CallbackDispatcher();
        // The playback callback learns whether the page is visible through the activity's visible
        // flag, which onResume and onPause toggle.
        playbackController = new HolderLifecycleCallback(new VisibilityAware() {
            @Override
            public boolean isVisibleToUser() {
                return visible;
            }
        });
        videoDataCache = new InteractionBinder();
        callbackDispatcher.addCallback(playbackController);
        callbackDispatcher.addCallback(videoDataCache);
        callbackDispatcher.addCallback(new VideoControllerBinder());
        LogProviderBinder logProviderBinder = new LogProviderBinder();
        logProviderBinder.setLogProvider(this);
        callbackDispatcher.addCallback(logProviderBinder);
        // Added only when launch params exist, because the binder is built from their comment
        // input value.
        if (dynamicEntity != null) {
            callbackDispatcher.addCallback(new PendingActionBinder(dynamicEntity.getCommentInput()));
        }

        PageSelector pageSelector = new PageSelector(pageContainer, pageAdapter);
        pageSelector.setCallback(callbackDispatcher);
        pageContainer.addOnPageChangeListener(pageSelector);

        // The Wi-Fi playback check is posted on the container to run 150 ms after setup instead of
        // running inline.
        pageContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                DetailUtils.checkWifiForPlay(mContext);
            }
        }, 150);
    }

    /**
     * Builds a one-item list whose only entity carries just the vid, then fills that same entity
     * from memory or from the network before handing the list to the adapter.
     */
    private void loadDynamicData() {
        cachedData = RefreshManager.getInstance().findByKey(dynamicEntity.getDataLinkageKey());
        final List items = new ArrayList<>(1);
        final DynamicDetailEntity detailEntity = new DynamicDetailEntity();
        detailEntity.setVid(dynamicEntity.getVid());
        items.add(detailEntity);

        // Linked data already in memory: show it without a request
        if (cachedData instanceof VideoDetailLinkageFeed) {
            // Copies the linked entry's title, cover, subtype, content, author, origin, video and
            // stats onto the detail entity, then returns before any loader is created.
            VideoDetailLinkageEntity linkageEntity = ((VideoDetailLinkageFeed) cachedData).getLinkageEntity();
            detailEntity.setTitle(linkageEntity.getTitle());
            detailEntity.setCover(linkageEntity.getLinkUrl());
            detailEntity.setSubtype(linkageEntity.getSubtype());
            detailEntity.setContent(linkageEntity.getContent());
            detailEntity.setAuthorInfo(linkageEntity.getAuthorInfo());
            detailEntity.setOrigin(linkageEntity.getExtraInfo());
            detailEntity.setVideo(linkageEntity.getVideoInfo());
            detailEntity.setStat(linkageEntity.getStatInfo());

            pageAdapter.setItems(items);
            pageAdapter.notifyDataSetChanged();
            return;
        }

        // The loader receives the same detailEntity that already sits in items, so on success the
        // list is handed over unchanged and the adapter shows that entity as the load left it.
        VideoDetailLoader loader = new VideoDetailLoader();
        loader.submitRequest(new VideoDetailLoader.LoadRequest(detailEntity,
                new VideoDetailLoader.LoadCallback() {
                    @Override
                    public void onLoadSuccess() {
                        pageAdapter.setItems(items);
                        pageAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onLoadFailed() {
                        resourceInvalidView.setVisibility(View.VISIBLE);
                    }
                }));
    }

    @Override
    protected void onStart() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onStart");
        super.onStart();
        // Each activity lifecycle step is passed to the playback callback after the super call.
        playbackController.dispatchStart();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onStart");
    }

    @Override
    protected void onResume() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onResume");
        super.onResume();
        // Restored before dispatchResume so that a visibility check made during the resume already
        // reads true.
        visible = true;
        playbackController.dispatchResume();
        // While the activity is resumed, the screen stays on and music-stream audio focus is
        // requested with no change listener; onPause undoes both.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (null != mAudioManager) {
            mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onResume");
    }

    @Override
    protected void onPause() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onPause");
        super.onPause();
        // Cleared before dispatchPause so that a visibility check made during the pause already
        // reads false.
        visible = false;
        playbackController.dispatchPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (null != mAudioManager) {
            mAudioManager.abandonAudioFocus(null);
        }
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onPause");
    }

    @Override
    protected void onStop() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onStop");
        super.onStop();
        playbackController.dispatchStop();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onStop");
    }

    @Override
    protected void onDestroy() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onDestroy");
        super.onDestroy();
        // Resets the shared no-Wi-Fi flag held in DetailUtils, so it does not outlast this page.
        DetailUtils.setNetworkChangedNoWifi(false);
        playbackController.dispatchDestroy();

        // Unregistering is wrapped in the same way as registering, because the receiver was
        // registered only when the page opened on Wi-Fi.
        try {
            networkReceiver.unRegister();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A linked entry is unregistered from RefreshManager only while it is still loading.
        if (cachedData != null && cachedData.isLoading()) {
            RefreshManager.getInstance().unregister(cachedData);
        }
        // Calls clear on the interaction binder as the last teardown step.
        if (videoDataCache != null) {
            videoDataCache.clear();
        }
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onDestroy");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
