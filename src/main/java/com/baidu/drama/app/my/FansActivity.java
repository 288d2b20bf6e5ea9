/*
 * Shows a follower list for the account whose uk arrives in the "fans_info" extra. processIntent
 * keeps the "ext" extra. onSetupComplete reads the uk, sets up the title, back button and header,
 * and picks a page name by comparing the uk with the logged-in user. It then gives the
 * FeedContainer a FollowDelegates registry and a FansFeed loader built from both values, and
 * subscribes to EventBus. DetailParam events of type 1 update the follow state of one matching row
 * in place, and the subscription ends in onDestroy.
 */
package com.baidu.drama.app.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.drama.app.detail.config.DetailParam;
import com.baidu.drama.app.feed.framework.FeedContainer;
import com.baidu.drama.app.feed.framework.FeedDataList;
import com.baidu.drama.app.follow.FollowDelegates;
import com.baidu.drama.app.follow.entity.FollowInfo;
import com.baidu.drama.app.follow.item.FollowItemFactory;
import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.app.my.loader.FansFeed;
import com.baidu.drama.route.DeepLinkAlias;
import com.baidu.drama.infrastructure.activity.BaseSwipeActivity;
import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@DeepLinkAlias(host = "author", path = "/fans")
@Instrumented
public class FansActivity extends BaseSwipeActivity {

    /**
     * Static, so one value is shared by every instance; it reaches the header tips only when
     * non-empty.
     */
    private static String tipsText;

    @InjectView(R.id.root_container)
    private ViewGroup rootContainer;

    @InjectView(R.id.back_view)
    private ImageView backView;

    @InjectView(R.id.title_view)
    private TextView titleView;

    @InjectView(R.id.feed_container)
    private FeedContainer feedContainer;

    @InjectView(R.id.view_feed_container_header)
    private LinearLayout headerContainer;

    @InjectView(R.id.feed_container_header_tips)
    private TextView headerTips;

    /**
     * Holds the entity onEvent inspected last; it keeps pointing at that row after the loop ends.
     */
    private FollowInfo followItem;

    /**
     * Stays null when the launching intent carries no "fans_info" extra.
     */
    private String targetUk;

    /**
     * Starts as an empty string rather than null, so FansFeed receives a non-null value even when
     * no "ext" extra was passed.
     */
    private String extra = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    @Override
    protected void onResume() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onResume");
        super.onResume();
        feedContainer.resume();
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
    protected void processIntent(Intent intent) {
        super.processIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            extra = bundle.getString("ext", "");
        }
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        setPaddingStatusBar(rootContainer);
    }

    @Override
    protected void onSetupComplete() {
        super.onSetupComplete();
        if (getIntent() != null && getIntent().hasExtra("fans_info")) {
            targetUk = getIntent().getStringExtra("fans_info");
        }

        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.fans);

        // The header is hidden here, so the tips text set below is not visible while the container
        // stays GONE.
        headerContainer.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(tipsText)) {
            headerTips.setText(tipsText);
        }

        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                finish();
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        // The own-list page name needs a non-empty uk equal to the logged-in user's uk. A missing
        // extra, or a uk of "123" when the user's is "456", gives "fans_other".
        if (TextUtils.isEmpty(targetUk) || !targetUk.equals(UserEntity.get().uk)) {
            pageName = "fans_other";
        } else {
            pageName = "fans_my";
        }

        FollowDelegates delegates = new FollowDelegates(this);
        feedContainer.setFeedTemplateRegistry(delegates);
        // The loader captures the "ext" value and the target uk, so both must be settled before
        // this call.
        feedContainer.setDataLoader(new FansFeed(extra, targetUk,
                feedContainer.getFeedAction()));
        feedContainer.setPtrEnabled(false);
        // Registering after the container is wired means events delivered to onEvent find a loader
        // and registry already set.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DetailParam event) {
        // Only type 1 events with a non-empty author id are handled; anything else is ignored.
        if (event.type == 1) {
            if (!TextUtils.isEmpty(event.id)) {
                FeedDataList feedList = feedContainer.getDataList();
                if (feedContainer.getDataList() != null) {
                    // Each item is cast to FollowItemModel, so the list must hold only that model;
                    // items with a null entity are skipped.
                    for (int i = 0; i < feedList.size(); i++) {
                        if (((FollowItemFactory.FollowItemModel) feedList.get
                                (i)).entity != null) {
                            followItem = ((FollowItemFactory
                                    .FollowItemModel) feedList
                                    .get(i)).entity;
                            // Rows match on the author's uk string. On a match the fans flag takes
                            // event.enabled, and notifyItemChanged redraws just position i rather
                            // than the whole list.
                            if (followItem.getAuthorInfo().getUk().equals(event
                                    .id)) {
                                followItem.getAuthorInfo().getFollowInfo().setFans(event
                                        .enabled);
                                //局部刷新
                                feedContainer.getFeedAction()
                                        .notifyItemChanged(i);
                                // Stops at the first match, so any later row for the same author
                                // keeps its old state.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onDestroy");
        super.onDestroy();
        // Pairs with the registration at the end of onSetupComplete so the bus stops delivering to
        // this destroyed activity.
        EventBus.getDefault().unregister(this);
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onDestroy");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
