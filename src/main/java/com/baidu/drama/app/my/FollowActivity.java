/*
 * Shows the list of accounts followed by the user whose uk arrives in the "follow_info" extra.
 * processIntent keeps the "ext" extra. onSetupComplete then sets a bold fixed title and the back
 * button, derives the page name from whether the uk is the logged-in user's, and wires one
 * FollowDelegates instance into both the container and a FollowFeed loader. A DetailParam event of
 * type 1 rewrites the follow state of the first row whose author uk matches and redraws only that
 * row. The EventBus subscription spans onSetupComplete to onDestroy.
 */
package com.baidu.drama.app.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.drama.app.detail.config.DetailParam;
import com.baidu.drama.app.feed.framework.FeedContainer;
import com.baidu.drama.app.feed.framework.FeedDataList;
import com.baidu.drama.app.follow.FollowDelegates;
import com.baidu.drama.app.follow.entity.FollowInfo;
import com.baidu.drama.app.follow.item.FollowItemFactory;
import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.app.my.loader.FollowFeed;
import com.baidu.drama.route.DeepLinkAlias;
import com.baidu.drama.infrastructure.activity.BaseSwipeActivity;
import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@DeepLinkAlias(host = "author", path = "/follows")
@Instrumented
public class FollowActivity extends BaseSwipeActivity implements View.OnClickListener {

    @InjectView(R.id.root_container)
    private ViewGroup rootContainer;

    @InjectView(R.id.back_view)
    private ImageView backView;

    @InjectView(R.id.title_view)
    private TextView mTitle;

    @InjectView(R.id.feed_container)
    private FeedContainer feedContainer;

    /**
     * Working reference set on each loop step of onEvent; it outlives the call and points at the
     * last row checked.
     */
    private FollowInfo followItem;

    private String targetUk;

    /**
     * Defaults to an empty string so FollowFeed is never handed null for it.
     */
    private String extra = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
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
    protected void onInitData() {
        super.onInitData();
        setPaddingStatusBar(rootContainer);
    }

    @Override
    protected void onSetupComplete() {
        super.onSetupComplete();
        if (getIntent() != null && getIntent().hasExtra("follow_info")) {
            // Without this extra, targetUk stays null and the page counts as another user's list.
            targetUk = getIntent().getStringExtra("follow_info");
        }

        mTitle.setText("在粉");
        mTitle.setVisibility(View.VISIBLE);
        // Fake bold draws the title's glyphs thicker through the paint, without needing a bold
        // typeface.
        mTitle.getPaint().setFakeBoldText(true);

        backView.setVisibility(View.VISIBLE);
        // Clicks arrive at this activity's onClick, which filters on the back view id.
        backView.setOnClickListener(this);

        // "follow_my" needs the uk to be present and equal to the logged-in user's uk; a null or
        // empty uk, or any other uk, gives "follow_other".
        if (TextUtils.isEmpty(targetUk) || !targetUk.equals(UserEntity.get().uk)) {
            pageName = "follow_other";
        } else {
            pageName = "follow_my";
        }

        FollowDelegates delegates = new FollowDelegates(this);
        feedContainer.setFeedTemplateRegistry(delegates);
        // The same delegates object that renders the rows is also passed to the loader, along with
        // "ext" and the target uk.
        feedContainer.setDataLoader(new FollowFeed(extra, delegates,
                targetUk,
                feedContainer.getFeedAction()));
        feedContainer.setPtrEnabled(false);
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DetailParam event) {
        // Events of other types, or with an empty id, leave the list untouched.
        if (event.type == 1) {
            if (!TextUtils.isEmpty(event.id)) {
                FeedDataList feedList = feedContainer.getDataList();
                if (feedContainer.getDataList() != null) {
                    // Every item is cast to FollowItemModel before its entity is checked, so the
                    // list must contain only that model.
                    for (int i = 0; i < feedList.size(); i++) {
                        if (((FollowItemFactory.FollowItemModel) feedList.get
                                (i)).entity != null) {
                            followItem = ((FollowItemFactory
                                    .FollowItemModel) feedList
                                    .get(i)).entity;
                            // When the author uk equals the event id, the row's fans flag is set
                            // from event.enabled and only that position is rebound.
                            if (followItem.getAuthorInfo().getUk().equals(event
                                    .id)) {
                                followItem.getAuthorInfo().getFollowInfo().setFans(event
                                        .enabled);
                                //局部刷新
                                feedContainer.getFeedAction()
                                        .notifyItemChanged(i);
                                // Only the first matching row is updated.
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
        EventBus.getDefault().unregister(this);
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onDestroy");
    }

    @Override
    protected void processIntent(Intent intent) {
        super.processIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Passing "" as the default keeps extra non-null when the bundle lacks "ext".
            extra = bundle.getString("ext", "");
        }
    }

    @Override
    public void onClick(View v) {
        XrayTraceInstrument.enterViewOnClick(this,v);
        // The id check lets this one listener serve more views, though only the back view is
        // attached here.
        if (v.getId() == R.id.back_view) {
            finish();
        }
        XrayTraceInstrument.exitViewOnClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
