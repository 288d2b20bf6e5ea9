/*
 * Shows the user's interaction messages in a paged list backed by a NewsTab model, with
 * pull-to-refresh and a PageLoadingView for the loading, empty and error states. processIntent
 * creates the model, onInitData finds the views, onInitViews wires listeners, and onSetupComplete
 * builds the adapter over the model's item list and starts the first load; the later steps rely on
 * fields set by the earlier ones. Every load reports to newsLoadCallback, which refreshes the
 * adapter, sets the loading state and may chain another page. Follow changes arrive through
 * followStateListener and through EventBus DetailParam events, both of which edit the messages in
 * place.
 */
package com.baidu.drama.app.news;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.drama.app.detail.config.DetailParam;
import com.baidu.drama.app.feed.framework.FeedEventSubscriber;
import com.baidu.drama.app.follow.entity.FollowInfo;
import com.baidu.drama.app.home.model.SlideDataManager;
import com.baidu.drama.app.news.tab.NewsTab;
import com.baidu.drama.app.news.tab.TabCallback;
import com.baidu.drama.app.news.message.FollowMessage;
import com.baidu.drama.app.news.message.NewsMessage;
import com.baidu.drama.app.news.view.FixLinearLayoutManager;
import com.baidu.drama.app.news.view.adapter.NewsListAdapter;
import com.baidu.drama.app.news.view.holder.FollowViewHolder;
import com.baidu.drama.route.DeepLinkAlias;
import com.baidu.drama.infrastructure.activity.BaseSwipeActivity;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.drama.infrastructure.widget.ptr.PtrHeaderManager;
import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.hao123.framework.utils.NetworkUtils;
import com.baidu.hao123.framework.ptr.PtrClassicFrameLayout;
import com.baidu.hao123.framework.ptr.PtrFrameLayout;
import com.baidu.hao123.framework.ptr.PtrDefaultHandler;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import common.ui.widget.ErrorView;
import common.ui.widget.PageLoadingView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * description：互动消息页面
 */
@Instrumented
@DeepLinkAlias(host = "message", path = "/interactiveMessage")
public class NewsActivity extends BaseSwipeActivity implements View.OnClickListener {

    @InjectView(R.id.root_container)
    private ViewGroup rootContainer;

    @InjectView(R.id.back_view)
    private ImageView backView;
    @InjectView(R.id.title_view)
    private TextView mTitle;
    private PageLoadingView loadingView;
    /**
     * Load types used in this class: 2 for the first load and retries, 3 for pull-to-refresh, 4
     * for the next page. Success and error both end a running pull-to-refresh.
     */
    private TabCallback newsLoadCallback = new TabCallback() {
        @Override
        public void onLoadSuccess(int loadType) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.refreshComplete();
            }

            if (null == newsModel) {
                newsAdapter.notifyDataSetChanged();
            } else {
                // An empty result puts the loading view in state 1, messages hide it (2). State 0
                // is set when a load starts and -1 on error.
                if (newsModel.getItems().isEmpty()) {
                    newsAdapter.notifyDataSetChanged();
                    loadingView.setLoadingState(1);
                } else {
                    newsAdapter.setItems(newsModel.getItems());
                    newsAdapter.notifyDataSetChanged();
                    loadingView.setLoadingState(2);
                    showOnlyView(refreshLayout);
                    // loadMoreIfNeeded measures the last laid-out child, so after a type-2 load it
                    // is posted 100 ms later, once the list can lay out the new items; if the page
                    // does not fill the screen another page is requested, repeating until it does
                    // or hasMore is false.
                    if (loadType == 2) {
                        refreshLayout.postDelayed(new Runnable() {
                            public void run() {
                                loadMoreIfNeeded();
                            }
                        }, 100L);
                    } else {
                        loadMoreIfNeeded();

                    }
                }
            }
        }

        // Errors keep whatever items the adapter already holds and switch the loading view to its
        // error state, whose action callback calls retryLoad.
        @Override
        public void onError(String errMsg, int errNo, String failUrl) {
            newsAdapter.notifyDataSetChanged();
            if (refreshLayout.isRefreshing()) {
                refreshLayout.refreshComplete();
            }
            loadingView.setLoadingState(-1);
        }
    };
    private RecyclerView newsRecyclerView;
    private PtrClassicFrameLayout refreshLayout;
    private NewsTab newsModel;
    private NewsListAdapter newsAdapter;
    private FollowInfo followAuthorItem;
    private List<NewsMessage> newsList;
    /**
     * Matches event.mId against each follow message's author uk, copies event.sticky into that
     * author's fans flag, and, if the row is currently bound to a FollowViewHolder for the same
     * author, sets its button to 2 when followed or 0 when not. Rows off screen only get the model
     * change.
     */
    private FeedEventSubscriber followStateListener = new FeedEventSubscriber() {
        @Override
        public void onFeedEvent(FeedEventSubscriber.FeedEvent event) {
            if (event == null || newsModel == null || newsModel.getItems() == null) {
                return;
            }
            for (int index = 0; index < newsModel.getItems().size(); index++) {
                NewsMessage newsMessage = newsModel.getItems().get(index);
                if (newsMessage == null || !(newsMessage instanceof FollowMessage)) {
                    continue;
                }
                FollowMessage followMessage = (FollowMessage) newsMessage;
                if (followMessage == null || followMessage.getFollower() == null) {
                    continue;
                }
                if (TextUtils.equals(followMessage.getFollower().getAuthorInfo().getUk(), event.mId)) {
                    followMessage.getFollower().getAuthorInfo().getFollowInfo().setFans(event.sticky);
                    RecyclerView.ViewHolder viewHolder = newsRecyclerView.findViewHolderForAdapterPosition(index);
                    if (viewHolder != null && viewHolder instanceof FollowViewHolder) {
                        FollowViewHolder followViewHolder = (FollowViewHolder) viewHolder;
                        if (followViewHolder.getModel() != null
                                && TextUtils.equals(event.mId, followViewHolder.getModel().getFollower().getAuthorInfo().getUk())) {
                            followViewHolder.setFollowStatus(event.sticky ? 2 : 0);
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    @Override
    protected void onSetupComplete() {
        super.onSetupComplete();
        mTitle.setText(mContext.getResources().getText(R.string.news));
        mTitle.setVisibility(View.VISIBLE);
        mTitle.getPaint().setFakeBoldText(true);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
        pageName = "message";
        // The adapter is given the model's item list, and the first load uses type 2; the unread
        // message count is cleared once the screen opens.
        newsAdapter = new NewsListAdapter(this, newsModel.getItems());
        newsAdapter.setLogProvider(this);
        newsRecyclerView.setLayoutManager(new FixLinearLayoutManager(NewsActivity.this));
        newsRecyclerView.setAdapter(newsAdapter);
        newsModel.load(NewsActivity.this, newsLoadCallback, 2);
        SlideDataManager.Companion.getInstance().clearUsrMessageCount();
        EventBus.getDefault().register(this);
    }

    /**
     * Handles DetailParam events of type 1 with an id: sets the fans flag for every
     * message_follow_normal follow message whose author uk equals the id, then redraws the whole
     * list rather than single rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DetailParam param) {
        if (param.type == 1 && !TextUtils.isEmpty(param.id)) {
            newsList = newsModel.getItems();
            for (int i = 0; i < newsList.size(); i++) {
                if (newsList.get(i).getTplName().equals("message_follow_normal") && newsList.get(i) instanceof FollowMessage) {
                    FollowMessage follow = (FollowMessage) newsList.get(i);
                    followAuthorItem = follow.getFollower();
                    if (followAuthorItem.getAuthorInfo().getUk().equals(param.id)) {
                        followAuthorItem.getAuthorInfo().getFollowInfo().setFans(param.enabled);
                    }
                }
            }
            newsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onDestroy");
        super.onDestroy();
        // Both subscriptions are dropped so no follow event touches this destroyed activity's
        // views.
        EventBus.getDefault().unregister(this);
        if (followStateListener != null) {
            followStateListener.unregister();
        }
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onDestroy");
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        // The views found here are used by onInitViews and onSetupComplete, so they must be set
        // first.
        setPaddingStatusBar(rootContainer);
        newsRecyclerView = (RecyclerView) findViewById(R.id.news_inner_recyclerview);
        loadingView = (PageLoadingView) findViewById(R.id.load_container);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.news_inner_ptrlayout);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setEmptyContent(mContext.getString(R.string.news_no_data), R.drawable.no_comment);
        // Error and empty content sit a quarter of the screen height from the top, e.g. 600 px on
        // a 2400 px tall screen.
        loadingView.setErrorViewToTop(DisplayUtils.getScreenHeight(this) / 4);
        loadingView.setEmptyViewToTop(DisplayUtils.getScreenHeight(this) / 4);
    }

    @Override
    public void onClick(View v) {
        XrayTraceInstrument.enterViewOnClick(this, v);
        if (v.getId() == R.id.back_view) {
            finish();
        }
        XrayTraceInstrument.exitViewOnClick();
    }

    @Override
    protected void processIntent(Intent intent) {
        super.processIntent(intent);
        // The model is created here, before onSetupComplete reads its items and starts loading.
        newsModel = NewsTab.createTab("message");
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        followStateListener.register();
        loadingView.getErrorView().setShowSettingButton(false);
        loadingView.getErrorView().setActionCallback(new ErrorView.ActionCallback() {

            @Override
            public void onAction(View v) {
                retryLoad();
            }

        });
        setupLoadingView();
        // The loading animation sits 35% of the screen height down, e.g. 840 px on a 2400 px
        // screen.
        loadingView.setCenterAnimationMarginTop((int) (DisplayUtils.getScreenHeight(mContext) * 0.35));
        refreshLayout.disableWhenHorizontalMove(true);
        PtrHeaderManager.getInstance().apply(NewsActivity.this, refreshLayout);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Without a network the pull-to-refresh ends at once with a toast and no request
                // is made.
                if (!NetworkUtils.isNetworkAvailable(mContext)) {
                    refreshLayout.refreshComplete();
                    ToastUtil.showText("加载失败，请检查网络链接");
                    return;
                }
                newsModel.load(getApplicationContext(), newsLoadCallback, 3);
            }

        });
        // Every scroll state change, including the end of a fling, checks whether the next page is
        // needed.
        newsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                loadMoreIfNeeded();
            }
        });
    }

    private void setupLoadingView() {
        loadingView.startLoading();
        ViewGroup.LayoutParams params = loadingView.getLayoutParams();
        // Height is (screen width minus 15 dp) scaled by 1638/1023, multiplied before dividing to
        // keep integer precision: a 1080 px width at 3x density gives (1080 - 45) * 1638 / 1023 =
        // 1657 px.
        params.height = (DisplayUtils.getScreenWidth(mContext) - DisplayUtils.dip2px(mContext, 15)) * 1638 / 1023;
        loadingView.setLayoutParams(params);
        loadingView.setLoadingState(0);
    }

    /**
     * Puts the view back in the loading state and repeats the first load as type 2.
     */
    private void retryLoad() {
        loadingView.setLoadingState(0);
        if (null != newsModel) {
            newsModel.load(getApplicationContext(), newsLoadCallback, 2);
        }
    }

    /**
     * Requests the next page only when the last laid-out child is the adapter's final item, its
     * bottom is at or above the list's bottom minus padding, no load is running and the model has
     * more; e.g. with 20 items, a last child at position 19 and bottom 1800 inside a 1900 px limit
     * triggers a type-4 load. Offline it shows a toast instead.
     */
    private void loadMoreIfNeeded() {
        if (newsRecyclerView == null || newsModel == null) {
            return;
        }
        // With no children this asks for index -1, which yields null and ends the check.
        View lastComment = newsRecyclerView.getLayoutManager().getChildAt(newsRecyclerView.getLayoutManager().getChildCount() - 1);
        if (lastComment == null) {
            return;
        }
        int lastCommentBottom = lastComment.getBottom();
        int recyclerBottom = newsRecyclerView.getBottom() - newsRecyclerView.getPaddingBottom();
        int lastVisibleCommentPosition = newsRecyclerView.getLayoutManager().getPosition(lastComment);
        if (lastCommentBottom <= recyclerBottom && lastVisibleCommentPosition == newsRecyclerView.getLayoutManager().getItemCount() - 1 && !newsModel.isLoading() && newsModel.hasMore()) {
            if (!NetworkUtils.isNetworkAvailable(mContext)) {
                ToastUtil.showText("加载失败，请检查网络链接");
                return;
            }
            newsModel.load(NewsActivity.this, newsLoadCallback, 4);
        }
    }

    /**
     * Only refreshLayout is toggled: passing it shows the list, any other non-null view hides it,
     * and null changes nothing.
     */
    private void showOnlyView(View view) {
        if (view == null) {
            return;
        }
        refreshLayout.setVisibility(this.refreshLayout == view ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }

}
