/*
 * Shows the watch history through a FeedContainer that uses a WatchlistFeedConfig template, a
 * DetailFeedController linkage and a WatchFeed loader. It subscribes to EventBus in onCreate. A
 * DetailParam of type 9 only marks a pending refresh, which is applied at the next onResume. A
 * checked MyState reloads the list at once. Each reload first clears three static reload flags on
 * MyHistoryFragment. onDestroy undoes the RefreshManager registration, the linkage, the flags and
 * the subscription.
 */
package com.baidu.drama.app.my;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.drama.app.refresh.RefreshManager;
import com.baidu.drama.app.detail.feed.DetailFeedController;
import com.baidu.drama.app.detail.config.DetailParam;
import com.baidu.drama.app.feed.framework.FeedContainer;
import com.baidu.drama.app.my.loader.WatchFeed;
import com.baidu.drama.app.my.model.MyState;
import com.baidu.drama.app.my.feed.WatchlistFeedConfig;
import com.baidu.drama.app.my.profile.MyHistoryFragment;
import com.baidu.drama.route.DeepLinkAlias;
import com.baidu.drama.infrastructure.activity.BaseSwipeActivity;
import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import common.statusbar.StatusBarStyle;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 观看历史
 */
@DeepLinkAlias(host = "author", path = "/watchHistroy")
@Instrumented
public class HistoryActivity extends BaseSwipeActivity implements View.OnClickListener, StatusBarStyle {

    @InjectView(R.id.root_container)
    private ViewGroup rootContainer;

    @InjectView(R.id.back_view)
    private ImageView backView;

    @InjectView(R.id.title_view)
    private TextView mTitle;

    @InjectView(R.id.feed_container)
    private FeedContainer feedContainer;

    /**
     * Set by a type 9 DetailParam and consumed in onResume. Both run on the main thread, because
     * the subscriber uses ThreadMode.MAIN.
     */
    private boolean pendingRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // Subscribing in onCreate, before setup completes, means events that arrive early can
        // still set pendingRefresh for the first onResume.
        register();
        pageName = "history";
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    @Override
    protected void onResume() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onResume");
        super.onResume();
        feedContainer.resume();
        // A deferred refresh clears the shared fragment flags, resets the container to reload the
        // history, and then drops the mark so it runs once.
        if (pendingRefresh) {
            setRefreshFlags(false);
            if (feedContainer != null) {
                feedContainer.reset();
            }
            pendingRefresh = false;
        }
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onResume");
    }

    @Override
    protected void onPause() {

        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onPause");
        super.onPause();

        feedContainer.pause();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onPause");
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        setPaddingStatusBar(rootContainer);
    }

    @Override
    protected void onSetupComplete() {
        super.onSetupComplete();
        mTitle.setText("看过");
        mTitle.setVisibility(View.VISIBLE);
        mTitle.getPaint().setFakeBoldText(true);

        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);

        WatchlistFeedConfig config = new WatchlistFeedConfig();
        // This activity is handed to the feed action as its log provider.
        feedContainer.getFeedAction().setLogProvider(this);

        feedContainer.setFeedDataLinkage(new DetailFeedController(feedContainer));
        feedContainer.setFeedTemplateRegistry(config);
        feedContainer.setDataLoader(new WatchFeed(feedContainer
                .getFeedAction(), null));
        feedContainer.setLoadingImageResource(R.drawable.mine_historytab_loading_bg);
        feedContainer.setPtrEnabled(false);
        // Registers the container's land data manager with RefreshManager; onDestroy removes it
        // with the same call pair.
        RefreshManager.getInstance().register(feedContainer.getLandDataManage());
    }

    @Override
    protected void onDestroy() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onDestroy");
        super.onDestroy();
        RefreshManager.getInstance().unregister(feedContainer.getLandDataManage());
        feedContainer.unregisterLinkage();
        // Clears the shared MyHistoryFragment flags on exit as well as on each reload.
        setRefreshFlags(false);
        unregister();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onDestroy");
    }

    public void setApplyTintView(View view) {
        setApplyTintViewSelf(view);
    }

    @Override
    public void onClick(View v) {
        XrayTraceInstrument.enterViewOnClick(this,v);
        if (v.getId() == R.id.back_view) {
            finish();
        }
        XrayTraceInstrument.exitViewOnClick();
    }

    public void register() {
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusArrive(DetailParam message) {
        if (message == null) {
            return;
        }
        // Only type 9 is acted on, and only by marking the refresh; the reload itself waits for
        // onResume.
        if (message.type == 9) {
            pendingRefresh = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusArrive(MyState message) {
        // Unlike type 9, a checked MyState reloads immediately, even while the activity is paused.
        if (message.checked) {
            setRefreshFlags(false);
            if (feedContainer != null) {
                feedContainer.reset();
            }
        }
    }

    /**
     * Writes the same value to three static fields of MyHistoryFragment, so the change is visible
     * to every user of that class.
     */
    private void setRefreshFlags(boolean refresh) {
        MyHistoryFragment.sPendingReload = refresh;
        MyHistoryFragment.sPendingWorksReload = refresh;
        MyHistoryFragment.sPendingOtherReload = refresh;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
