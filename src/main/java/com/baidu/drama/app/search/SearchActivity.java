/*
 * Routes top bar events (text change, focus, submit, back, history tag click) into performSearch,
 * which hides the history and starts loadSearchResults; emptied text instead restores the history
 * and reloads the recommendations. The feed container and SearchResultLoader are built on the
 * first search, and later searches only pass new parameters to that loader. Recommendation JSON
 * from either loader goes through showRecommendations, which cuts it into rows of three held in
 * recommendItems and column, and addRecommendViews draws one SearchRecommendView per row.
 * onEventBusArrive writes subscribe changes into those rows and redraws them. The activity
 * registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.baidu.drama.app.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.refresh.RefreshManager;
import com.baidu.drama.app.detail.config.DetailParam;
import com.baidu.drama.app.detail.feed.DetailFeedController;
import com.baidu.drama.app.detail.player.view.VideoLoadingView;
import com.baidu.drama.app.feed.framework.FeedContainer;
import com.baidu.drama.app.popular.template.FeedTypeConfig;
import com.baidu.drama.app.popular.view.SpacingItemDecoration;
import com.baidu.drama.app.search.config.SearchCommonConfig;
import com.baidu.drama.app.search.report.SearchReport;
import com.baidu.drama.app.search.result.SearchDramaGroupEntity;
import com.baidu.drama.app.search.result.SearchEpisodeEntity;
import com.baidu.drama.app.search.result2.SearchDiscoveryLoader;
import com.baidu.drama.app.search.result2.SearchResultLoader;
import com.baidu.drama.app.search.result2.SearchState;
import com.baidu.drama.app.search.view.SearchHistoryView;
import com.baidu.drama.app.search.view.SearchRecommendView;
import com.baidu.drama.app.search.view.utils.SearchTopBar;
import com.baidu.drama.app.search.view.utils.SearchView;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import common.statusbar.StatusBarStyle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SearchActivity是一个用于搜索的Activity，分为两种模式：(1)热门搜索模式,(2)搜索词模式
 * <p/>
 * 1、热门搜索模式
 * 热门搜索模式下，会展示 "历史"、"热门搜索" 两个入口。
 * * 热门搜索接口数据的获取为 SearchDiscoveryLoader ， 返回的数据是 JSONObject.
 * * 当TopBar中的EditText中的内容变为空时，也会重现展示
 * <p/>
 * <p/>
 * 2、搜索词模式
 * 搜索模式下搜索的数据接口为，SearchResultLoader， 返回的数据中可以分两部分，第一部分展示在
 * SearchRecommendView中，第二部分展示在FeedContainer中。
 */
@Instrumented
public class SearchActivity extends SearchBaseActivity implements StatusBarStyle {

    @InjectView(R.id.root_container)
    private ViewGroup rootContainer;

    @InjectView(R.id.search_recommend_container)
    private LinearLayout recommendContainer;

    @InjectView(R.id.search_top_bar)
    private SearchTopBar searchTopBar;

    @InjectView(R.id.search_recommend)
    private TextView recommendTitle;

    @InjectView(R.id.history_view)
    private SearchHistoryView historyView;

    @InjectView(R.id.video_loading_view)
    private VideoLoadingView videoLoadingView;

    @InjectView(R.id.video_loading)
    private LinearLayout videoLoadingContainer;

    /**
     * Either "default" (the discovery loader) or "search_result" (the result loader); handed to
     * every recommendation view as its style and log source.
     */
    private String sourceTag;

    private SearchResultLoader dataLoader;

    @InjectView(R.id.feed_container)
    private FeedContainer feedContainer;

    /**
     * Number of full rows of three recommendations; it bounds the loops in addRecommendViews and
     * onEventBusArrive, so it must match the size of recommendItems.
     */
    private int column;
    /**
     * Static, so it is shared by all instances and outlives the activity; addRecommendViews and
     * the "clear" report read whatever it last held.
     */
    private static String mQuery;
    /**
     * Set once the first search has configured the feed container; later searches take the cheaper
     * updateParams branch instead.
     */
    private boolean loaderCreated = false;
    /**
     * The groups of the recommendations shown; showRecommendations refills it. addRecommendViews
     * and onEventBusArrive read its first column entries.
     */
    private List<SearchDramaGroupEntity> recommendItems = new ArrayList<>();

    private SearchTopBar.OnTextChangeListener textWatcher = new SearchTopBar.OnTextChangeListener() {

        /**
         * EditText变化的时候，判断当前内容是否为空：非空时搜索，为空时展示历史和热门推荐
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Whitespace-only text counts as empty. The search reads the bar's own content rather
            // than s.
            if (s != null && s.toString().trim().length() != 0) {
                mQuery = searchTopBar.getTextContent();
                performSearch(mQuery);
            } else {
                feedContainer.setVisibility(View.GONE);
                showHistory();
                loadRecommendations();
                // mQuery still holds the previous query here, so the "clear" report carries the
                // text that was just removed.
                SearchReport.reportQuery((PageInfoProvider) mContext, mQuery, "clear");
                SearchReport.reportRemove((PageInfoProvider) mContext);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private SearchTopBar.OnBackClickListener backListener = new SearchTopBar.OnBackClickListener() {
        @Override
        public void onBackClick(View v) {
            mQuery = searchTopBar.getTextContent();
            SearchReport.reportQuery((PageInfoProvider) mContext, mQuery, "back");
            // The current text is reported with "back" before the activity closes.
            SearchActivity.this.finish();
        }
    };

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // When the bar regains focus while it still holds text, the search runs again and is
            // reported as "keyboard".
            if (hasFocus) {
                if (!TextUtils.isEmpty(searchTopBar.getTextContent())) {
                    mQuery = searchTopBar.getTextContent();
                    performSearch(mQuery);
                    SearchReport.reportQuery((PageInfoProvider) mContext, mQuery, "keyboard");
                }
            }
        }
    };

    private SearchView.OnSubmitListener searchListener = new SearchView.OnSubmitListener() {
        @Override
        public void onSubmit(String query) {
            mQuery = searchTopBar.getTextContent();
            // Only an explicit submit or a history tag click records the query in SearchState;
            // typing alone searches without adding to the history.
            SearchState.getInstance().submitQuery(mQuery);
            performSearch(mQuery);
        }
    };

    private SearchHistoryView.TagActionListener historyClickListener = new SearchHistoryView.TagActionListener() {

        @Override
        public void onTagClick(TextView view) {
            mQuery = (String) view.getText();
            // The text shown in the bar is set to the clicked tag so that it matches the results
            // loaded by the explicit performSearch below.
            searchTopBar.clearFocus();
            searchTopBar.setTextContent(mQuery);
            performSearch(mQuery);
            SearchState.getInstance().submitQuery(mQuery);
            SearchReport.reportHistoryClick((PageInfoProvider) mContext, mQuery);
            SearchReport.reportQuery((PageInfoProvider) mContext, mQuery, "history");
        }

        @Override
        public void onTagDelete(ImageView view) {
            // After a tag is deleted, the history view is shown again and its tags are refreshed.
            showHistory();
        }
    };

    private void performSearch(String query) {
        // Empty or null queries are ignored, so the history stays visible.
        if (!TextUtils.isEmpty(query)) {
            historyView.setVisibility(View.GONE);
            loadSearchResults(query);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        // init and register run after the layout is set, because init configures the top bar and
        // history views of this layout.
        setContentView(R.layout.activity_search);
        init();
        register();
        pageName = "search";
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
        // On leaving, the feed is paused, the keyboard is kept hidden and the search history is
        // saved.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        SearchState.getInstance().persistHistory();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onPause");
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        setPaddingStatusBar(rootContainer);
    }

    private void init() {
        initSearchBar();
        // The history view is optional here. Without it the screen still searches, but it has no
        // history or tag listener.
        if (historyView != null) {
            historyView.initData();
            historyView.setOnTagViewClickListener(historyClickListener);
            historyView.setVisibility(View.VISIBLE);
            historyView.setLogProvider(this);
        }
    }

    @Override
    protected void onSetupComplete() {
        super.onSetupComplete();
        // The first recommendation load waits until setup is complete; the text watcher reloads
        // them each time the bar is emptied.
        loadRecommendations();
    }

    private void initSearchBar() {
        searchTopBar.setup("", "", true);
        searchTopBar.setTextChangeListener(textWatcher);
        searchTopBar.setFocusChangeListener(focusListener);
        searchTopBar.setSubmitListener(searchListener);
        searchTopBar.setOnBackClickListener(backListener);
        searchTopBar.setLogProvider(this);
    }

    private void showHistory() {
        if (historyView != null) {
            historyView.setVisibility(View.VISIBLE);
            historyView.showEntranceOnce();
            historyView.refreshTags();
        }
    }

    /**
     * 获取搜索页面的热门推荐的剧集，即搜索页面的热门搜索 默认展示，以及搜索词清空时展示。
     */
    private void loadRecommendations() {
        SearchDiscoveryLoader.loadDiscovery(new SearchResultLoader.DiscoveryCallback() {
            @Override
            public void onDiscovery(JSONObject discovery) {
                showRecommendations(discovery, "default");
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * 以关键词搜索剧集
     */
    private void loadSearchResults(String query) {
        feedContainer.setVisibility(View.VISIBLE);
        setLoading(true);
        // Reuse path. The loader gets a fresh token and query plus a new result callback, and the
        // list is cleared and reset. The discovery callback set at creation stays, so
        // recommendations from later searches keep the "search_result" source.
        if (loaderCreated && dataLoader != null) {
            // The first argument is the current time in milliseconds as a decimal string, so each
            // search passes a new value.
            dataLoader.updateParams("" + Calendar.getInstance().getTimeInMillis(), query, new SearchResultLoader.ResultCallback() {
                @Override
                public void onSuccess() {
                    setLoading(false);
                }

                @Override
                public void onError() {
                    setLoading(false);
                    if (recommendContainer.getClipChildren()) {
                        recommendContainer.removeAllViews();
                    }
                }
            });
            feedContainer.resetList();
            feedContainer.reset();
        } else {
            // One-time setup. Running it again would add a second spacing decoration, since
            // RecyclerView keeps every decoration added to it.
            FeedTypeConfig typeConfig = new FeedTypeConfig("search_drama_vertical");
            feedContainer.getFeedAction().setLogProvider(this);
            feedContainer.setFeedTemplateRegistry(typeConfig);
            // Spacing of 20dp converted to pixels for this screen's density.
            feedContainer.getRecyclerView().addItemDecoration(new SpacingItemDecoration(DisplayUtils.dip2px(mContext, 20.0F), 0));
            feedContainer.setFeedDataLinkage(new DetailFeedController(feedContainer));
            dataLoader = new SearchResultLoader("" + Calendar.getInstance().getTimeInMillis(), query, new SearchResultLoader.DiscoveryCallback() {
                @Override
                public void onDiscovery(JSONObject discovery) {
                    showRecommendations(discovery, "search_result");
                }

                @Override
                public void onError() {

                }
            }, new SearchResultLoader.ResultCallback() {
                @Override
                public void onSuccess() {
                    setLoading(false);
                }

                @Override
                public void onError() {
                    setLoading(false);
                    if (recommendContainer != null && recommendContainer.getClipChildren()) {
                        recommendContainer.removeAllViews();
                    }
                }
            });
            feedContainer.setDataLoader(dataLoader);
            // Pull-to-refresh is turned off for the result feed.
            feedContainer.setPtrEnabled(false);
            RefreshManager.getInstance().register(feedContainer.getLandDataManage());
            loaderCreated = true;
        }
    }

    /**
     * The container and the view inside it are always switched together.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            videoLoadingContainer.setVisibility(View.VISIBLE);
            videoLoadingView.setVisibility(View.VISIBLE);
        } else {
            videoLoadingContainer.setVisibility(View.GONE);
            videoLoadingView.setVisibility(View.GONE);
        }
    }

    private void showRecommendations(JSONObject discovery, String source) {
        // Clears the previous rows and title before rebuilding; the title view is added back as
        // the first child below.
        if (recommendContainer.getClipChildren()) {
            recommendContainer.removeAllViews();
        }
        sourceTag = source;
        // Reset before parsing, so a null list leaves column at 0 and nothing is drawn.
        recommendItems.clear();
        column = 0;
        JSONArray arr;
        try {
            arr = SearchDiscoveryLoader.parseDiscoveryList(discovery);
            if (arr == null) {
                return;
            }
            // Integer division drops the leftovers. For example, 8 items give column 2: items 0 to
            // 5 are shown, and 6 and 7 are dropped. Fewer than 3 items show no title and no rows.
            column = arr.length() / 3;
            if (column > 0) {
                recommendContainer.addView(recommendTitle);
                recommendTitle.setVisibility(View.VISIBLE);
                recommendTitle.setText(SearchCommonConfig.getRecommend());
            }
            for (int i = 0; i < column; i++) {
                JSONObject obj = new JSONObject();
                JSONArray dramaList = new JSONArray();
                for (int j = 0; j < 3; j++) {
                    // optJSONObject yields null for a missing entry, so a row can hold a null
                    // slot; onEventBusArrive stops at the first such slot.
                    dramaList.put(arr.optJSONObject(i * 3 + j));
                }
                // Each row is wrapped as {"drama_list": [three items]}, the shape parseDramaList
                // reads.
                obj.put("drama_list", dramaList);
                SearchDramaGroupEntity entity = new SearchDramaGroupEntity(0).parseDramaList(obj);
                recommendItems.add(entity);
            }
            addRecommendViews(recommendItems);
        } catch (JSONException e) {
            // If an exception occurs, the title may already be added while no row views are.
            e.printStackTrace();
        }
    }

    /**
     * Each row view receives every group and the row count, plus its own group and index.
     */
    private void addRecommendViews(List<SearchDramaGroupEntity> recommendItems) {
        for (int i = 0; i < column; i++) {
            SearchRecommendView view = new SearchRecommendView(mContext);
            // mQuery is not cleared when the bar is emptied, so default-mode rows drawn after a
            // clear still get the last query.
            if (!TextUtils.isEmpty(mQuery)) {
                view.setQuery(mQuery);
            }
            view.setLogProviderAndStyle((PageInfoProvider) mContext, sourceTag);
            view.setGroups(recommendItems, column);
            view.bindGroup(recommendItems.get(i), i);
            recommendContainer.addView(view);
        }
    }

    @Override
    protected void onDestroy() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onDestroy");
        super.onDestroy();
        feedContainer.unregisterLinkage();
        if (dataLoader != null) {
            // The loader is handed a null token, query and callback once the activity is
            // destroyed.
            dataLoader.updateParams(null, null, null);
        }
        // Unregisters only when the register call made in onCreate is still in effect.
        if (EventBus.getDefault().isRegistered(this)) {
            this.unregister();
        }
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onDestroy");
    }

    public void setApplyTintView(View view) {
        setApplyTintViewSelf(view);
    }

    public void register() {
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusArrive(DetailParam param) {

        // Type 2 events carry a drama id and an enabled flag. The rows are scanned for the
        // matching episode, and that episode's subscribe state is set from the flag.
        if (param.type == 2) {
            String dramaId = param.id;
            for (int i = 0; i < column; i++) {
                for (int j = 0; j < 3; j++) {
                    SearchDramaGroupEntity entity = recommendItems.get(i);
                    // A null slot ends the whole method, which also skips the feed reset at the
                    // end.
                    if (entity.getDramaList().get(j) == null) {
                        return;
                    }
                    SearchEpisodeEntity searchEpisodeEntity = entity.getDramaList().get(j);
                    // An episode with playable watch info is matched by that info's drama id; any
                    // other episode is matched by the drama id of its first episode.
                    if ((searchEpisodeEntity.hasPlayableWatchInfo()
                            && searchEpisodeEntity.getWatchInfo() != null
                            && dramaId.equals(searchEpisodeEntity.getWatchInfo().getDramaId()))
                            || (!searchEpisodeEntity.hasPlayableWatchInfo()
                            && dramaId.equals(searchEpisodeEntity.getEpisodes().get(0).getDramaId()))) {
                        boolean isCollected = param.enabled;

                        if (searchEpisodeEntity.getDramaInfo() == null
                                || searchEpisodeEntity.getDramaInfo().getSubscribeInfo() == null) {
                            // Missing drama or subscribe info also returns without resetting the
                            // feed.
                            return;
                        }

                        // Stores 1 for collected and 0 otherwise, then redraws every row from
                        // recommendItems, title first.
                        searchEpisodeEntity.getDramaInfo().getSubscribeInfo().setSubscribe(isCollected ? 1 : 0);
                        if (recommendContainer.getClipChildren()) {
                            recommendContainer.removeAllViews();
                        }
                        if (column > 0) {
                            recommendContainer.addView(recommendTitle);
                            recommendTitle.setVisibility(View.VISIBLE);
                            recommendTitle.setText(SearchCommonConfig.getRecommend());
                        }
                        addRecommendViews(recommendItems);
                        // The break only leaves the inner loop. Later rows are still scanned, and
                        // each further match redraws again.
                        break;
                    }
                }
            }
            if (feedContainer != null) {
                // The result feed is reset after the scan whenever the scan finishes without an
                // early return.
                feedContainer.reset();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
