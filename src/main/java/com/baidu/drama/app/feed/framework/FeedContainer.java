/*
 * Hosts a pull-to-refresh RecyclerView feed plus error, need-login, loading and empty
 * placeholders, and turns RefreshTask callbacks into list and placeholder updates. A loader set
 * through setDataLoader reports parsed items one at a time through onData, which buffers them in
 * pendingEntities; onResult then commits the buffer to dataList according to the refresh type and
 * notifies the adapter. Pull-down refresh enters FeedLinkage linkage mode, and the result, error,
 * code-error and message paths leave it again. setFeedTemplateRegistry must run before the list
 * binds or scrolls, because the adapter and scroll listener read feedTemplates and feedState. A
 * bound Fragment lifecycle drives pause, resume and linkage unregistering.
 */
package com.baidu.drama.app.feed.framework;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.baidu.drama.app.refresh.Refreshable;
import com.baidu.drama.app.refresh.event.EventHub;
import com.baidu.drama.app.feed.loadmore.LoadMoreDelegate;
import com.baidu.drama.app.login.LoginCallback;
import com.baidu.drama.app.login.LoginFlow;
import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.infrastructure.utils.ErrorToastUtils;
import com.baidu.drama.infrastructure.utils.ListUtils;
import com.baidu.drama.infrastructure.widget.animator.NoOpItemAnimator;
import com.baidu.drama.infrastructure.widget.ptr.PtrHeaderManager;
import com.baidu.hao123.framework.ptr.PtrClassicFrameLayout;
import com.baidu.hao123.framework.ptr.PtrFrameLayout;
import com.baidu.hao123.framework.ptr.PtrHandler;
import com.baidu.hao123.framework.ptr.PtrDefaultHandler;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.mv.drama.R;

import common.ui.widget.EmptyView;
import common.ui.widget.ErrorView;
import common.ui.widget.LoadingPlaceholderView;
import common.ui.widget.NeedLoginView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feed list view coordinator
 */
public class FeedContainer extends FrameLayout implements RefreshTask.Callback2 {

    /**
     * 宿主页面生命周期监听器
     */
    private class PageLifecycleObserver implements LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        void onCreate(LifecycleOwner provider){
        }
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        void onStart(LifecycleOwner provider){
        }
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        void onResume(LifecycleOwner provider) {
            resume();
        }
        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        void onPause(LifecycleOwner provider) {
            pause();
        }
        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        void onStop(LifecycleOwner provider){
        }
        /**
         * Destroying the host page unregisters the EventHub, so linkage events stop reaching this
         * container once the page is gone.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        void onDestroy(LifecycleOwner provider) {
            unregisterLinkage();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
        void onLifecycleChanged(LifecycleOwner provider, Lifecycle.Event event){

        }
    }

    /**
     * Called from onData for each displayable parsed item, before the item is buffered for the
     * next commit.
     */
    public interface InsertListener {
        void onInsert(FeedItem item);
    }

    /**
     * Invoked only at the end of a refresh-type 1 result, after the new data has been notified to
     * the adapter.
     */
    public interface ScrollCallback {
        void onScrollReady(RecyclerView recyclerView);
    }

    /**
     * Shared state of the footer row: hasMore and hasError gate automatic load-more, isEnd
     * controls the no-more hint, and layoutType is set from onEntity; it is created by the factory
     * registered under key -2.
     */
    LoadMoreDelegate.LoadMoreState feedState;
    RecyclerView recyclerView;
    ErrorView errorView;
    NeedLoginView needLoginView;
    LoadingPlaceholderView loadingView;
    EmptyView emptyView;
    PtrClassicFrameLayout ptrLayout;
    private InsertListener insertListener;

    /**
     * Keyed by item view type; the same factory both parses JSON in onData and creates view
     * holders in the adapter, and key -2 is reserved for the load-more footer.
     */
    SparseArray<FeedItemFactory> feedTemplates;
    FeedDataList dataList;

    Context mContext;

    private PageLifecycleObserver lifecycleObserver;

    // 宿主页面的数据管理器
    FeedLinkage landDataManage;
    // feed数据加载器
    RefreshTask dataLoader;
    // feed数据联动事件处理
    EventHub linkageManager;
    // PTR event listener and data refresh trigger
    PtrHandler ptrHandler;

    private IFeedLogEvent logEvent;

    private int scrollPosition = -1000;

    /**
     * Helper for this container
     */
    private FeedAction feedAction;

    /**
     * Remembered so that the decoration from an earlier FeedLayoutConfig can be removed before a
     * new one is added.
     */
    private RecyclerView.ItemDecoration itemDecoration = null;
    /**
     * Buffer filled by onData and committed by onResult; it is emptied only in onEmpty, and
     * FeedDataList.addAll removes duplicate items from it in place.
     */
    private ArrayList<FeedItem> pendingEntities;
    /**
     * Compared with the remaining scroll distance, in the units returned by RecyclerView's
     * computeVerticalScroll methods, to decide when to start loading more.
     */
    private int loadMoreOffset = 200;
    ScrollCallback scrollCallback;

    public FeedContainer(Context context) {
        super(context);
        initialize(context);
    }

    public FeedContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public FeedContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    public int getScrollPosition() {
        return this.scrollPosition;
    }

    /**
     * Expects the inflated layout to contain feed_container_list; initialize calls this after
     * inflating and after initPtrLayout.
     */
    protected void initRecyclerView(Context context) {
        recyclerView = findViewById(R.id.feed_container_list);
        recyclerView.setItemAnimator(new NoOpItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter always shows one more row than dataList holds: the footer at position
        // dataList.size(), bound to feedState instead of a FeedItem.
        recyclerView.setAdapter(new RecyclerView.Adapter<FeedViewHolder>() {

            @Override
            public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // A view type has to be registered in feedTemplates, including -2 for the footer,
                // for a holder to be created.
                FeedItemFactory template = feedTemplates.get(viewType);
                return template == null ? null : template.createViewHolder(parent);
            }

            @Override
            public void onBindViewHolder(FeedViewHolder holder, int position) {
                // The payload and non-payload bind paths split the footer from data rows in the
                // same way, so partial updates such as notifyItemChanged(dataList.size()) reach
                // the footer holder.
                if (position == dataList.size()) {
                    holder.bind(feedState, position);
                } else {
                    holder.bind(dataList.get(position), position);
                }
            }

            @Override
            public void onBindViewHolder(FeedViewHolder holder, int position, List<Object> payloads) {
                if (position == dataList.size()) {
                    holder.bind(feedState, position, payloads);
                } else {
                    holder.bind(dataList.get(position), position, payloads);
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size() + 1;
            }

            @Override
            public int getItemViewType(int position) {
                // Returning -2 for the last position routes the footer to the LoadMoreDelegate
                // stored under that key in setFeedTemplateRegistry.
                return position == dataList.size() ? -2 : dataList.get(position).getType();
            }

            @Override
            public void onViewRecycled(FeedViewHolder holder) {
                super.onViewRecycled(holder);
                holder.onRecycle();
            }

            @Override
            public void onViewAttachedToWindow(FeedViewHolder holder) {
                super.onViewAttachedToWindow(holder);
                holder.onShow();
            }

            @Override
            public void onViewDetachedFromWindow(FeedViewHolder holder) {
                super.onViewDetachedFromWindow(holder);
                holder.onHide();
            }
        });
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        // Listen scrolling event and load more data when footer appears
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // No automatic load-more while there is no more data or after a failed load-more;
                // the error case is retried only from onScrollStateChanged.
                if (!feedState.hasMore || feedState.hasError)
                    return;
                int verticalScrollOffset = FeedContainer.this.recyclerView.computeVerticalScrollOffset();
                int verticalScrollRange = FeedContainer.this.recyclerView.computeVerticalScrollRange();
                int verticalScrollExtent = FeedContainer.this.recyclerView.computeVerticalScrollExtent();
                // Remaining distance below the visible window, for example range 5000, extent 1800
                // and offset 3050 give 150, which is under the default 200 and starts a PULL_UP
                // load-more.
                int distanceToEnd = verticalScrollRange - verticalScrollExtent - verticalScrollOffset;
                if (distanceToEnd < loadMoreOffset){
                    dataLoader.setState(RefreshState.PULL_UP);
                    dataLoader.startLoadMore();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    // Preloading runs only once scrolling settles, not on every scroll frame.
                    feedAction.preloadVisibleItems();
                    // 列表滚动到底时 重试上拉加载
                    if (feedState.hasMore && feedState.hasError && !recyclerView.canScrollVertically(1)) {
                        // Retry happens only when the list cannot scroll further down; hasError is
                        // cleared first so onScrolled can trigger loads again.
                        feedState.hasError = false;
                        dataLoader.setState(RefreshState.PULL_UP);
                        dataLoader.startLoadMore();
                    }
                }
            }
        });
    }

    /**
     * Initialize PTR layout
     */
    private void initPtrLayout(Context context) {
        // The header styling comes from PtrHeaderManager, and horizontal drags are ignored so
        // sideways gestures in the list do not start a pull.
        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.feed_container_ptr);

        PtrHeaderManager.getInstance().apply(context,ptrLayout);
        ptrLayout.disableWhenHorizontalMove(true);

        // PTR event listener and data refresh trigger
        ptrHandler = new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // An automatic refresh keeps whatever state the loader already has; only a manual
                // pull is marked PULL_DOWN.
                if (!ptrLayout.isAutoRefresh()){
                    dataLoader.setState(RefreshState.PULL_DOWN);
                }
                feedState.hasError = false;
                // If the loader refuses to refresh, the header animation is ended here because no
                // result or error callback will complete it; otherwise linkage mode lasts until a
                // callback exits it.
                if (dataLoader.refresh()){
                    landDataManage.enterLinkageMode();
                } else {
                    ptrLayout.refreshComplete();
                }
            }
        };
        ptrLayout.setPtrHandler(ptrHandler);
    }

    private void initialize(Context context) {
        mContext = context;
        // The buffer, data list and linkage objects are created before the layout is inflated and
        // before the list and PTR listeners that use them are set up.
        pendingEntities = new ArrayList<>();
        dataList = new FeedDataList();
        // 数据联动和事件传递
        landDataManage = new FeedLinkage(this);
        linkageManager = new EventHub();

        LayoutInflater.from(context).inflate(R.layout.view_feed_container, this);
        errorView = findViewById(R.id.feed_container_error);
        needLoginView = findViewById(R.id.feed_container_login);
        loadingView = findViewById(R.id.feed_loading_placeholder);
        emptyView = findViewById(R.id.feed_container_empty);

        // The PTR layout and list are looked up from the inflated view_feed_container layout, so
        // inflation has to come first.
        initPtrLayout(context);
        initRecyclerView(context);

        // Listen reload click event and reload data
        errorView.setActionCallback(new ErrorView.ActionCallback() {
            // A reload does nothing beyond showing the loading view if no data loader has been set
            // yet.
            @Override
            public void onAction(View view) {
                showLoadingView();
                if (dataLoader != null) {
                    dataLoader.setState(RefreshState.CLICK_RELOAD);
                    dataLoader.startInitialLoad();
                }
            }
        });

        needLoginView.setActionCallback(new NeedLoginView.LoginActionCallback() {
            @Override
            public void onAction(View view) {
                if(logEvent != null ){
                    logEvent.logEvent(IFeedLogEvent.LogType.LOGIN);
                }
                // An already logged-in user reloads straight away; otherwise the same CLICK_RELOAD
                // initial load runs only after a successful login, and a cancelled login leaves
                // the login view in place.
                if (UserEntity.get().isLogin()) {
                    showLoadingView();
                    if (dataLoader != null) {
                        dataLoader.setState(RefreshState.CLICK_RELOAD);
                        dataLoader.startInitialLoad();
                    }
                } else {
                    LoginFlow.startLogin(getContext(), new LoginCallback() {
                        @Override
                        public void onSuccess() {
                            showLoadingView();
                            if (dataLoader != null) {
                                dataLoader.setState(RefreshState.CLICK_RELOAD);
                                dataLoader.startInitialLoad();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }
        });
        feedAction = new FeedAction(this);

        emptyView.setOnClickCopyListener(new EmptyView.OnClickCopyListener() {
            @Override
            public void onClickCopy() {
                // The empty text is split into lines and the second line is copied, so "No
                // content\nabc" copies "abc"; single-line text copies nothing.
                if (emptyView.getEmptyTextView().getText() != null) {
                    String link = emptyView.getEmptyTextView().getText().toString();
                    String[] split = link.split("\n");
                    if (split.length > 1) {
                        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("Label", split[1]));
                        ToastUtil.showText("链接已复制到剪贴板");
                    }
                }
            }
        });
    }

    /**
     * 设置上拉加载触发距离
     */
    public void setLoadMoreOffset(int offset) {
        this.loadMoreOffset = offset;
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        if (recyclerView != null) {
            recyclerView.setHasFixedSize(hasFixedSize);
        }
    }

    public void setRecycledViewPool(RecyclerView.RecycledViewPool pool) {
        if (recyclerView != null && pool != null) {
            recyclerView.setRecycledViewPool(pool);
        }
    }

    /**
     * Register interested event types
     */
    public void enableLinkage(int... types) {
        for (int type : types) {
            getLinkageManager().registerType(type);
        }
    }

    /**
     * Should be called when the host page is destroyed
     */
    public void unregisterLinkage() {
        getLinkageManager().unregister();
    }

    public void addLinkageListener(EventHub.EventListener listener) {
        if (listener != null) {
            getLinkageManager().addListener(listener);
        }
    }

    /**
     * Bind lifecycle to the page
     */
    public void bindLifecycle(Fragment page) {
        if (page != null) {
            lifecycleObserver = new PageLifecycleObserver();
            page.getLifecycle().addObserver(lifecycleObserver);
        }
    }

    public void setLoadingImageResource(int imageResource) {
        loadingView.setImageResource(imageResource);
    }

    /**
     * Loading placeholder is shown and every other state view, including the list, is hidden.
     */
    private void showLoadingView() {
        showOnly(loadingView);
    }

    /**
     * Exactly the passed view among the five state views becomes visible; passing any other view
     * hides all five.
     */
    private void showOnly(View view) {
        errorView.setVisibility(view == errorView ? VISIBLE : GONE);
        needLoginView.setVisibility(view == needLoginView ? VISIBLE : GONE);
        loadingView.setVisibility(view == loadingView ? VISIBLE : GONE);
        emptyView.setVisibility(view == emptyView ? VISIBLE : GONE);
        ptrLayout.setVisibility(view == ptrLayout ? VISIBLE : GONE);
    }

    public void setErrorViewToTop(int top) {
        LayoutParams params = (LayoutParams) errorView.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = top;
    }

    public void setNeedLoginViewToTop(int top) {
        LayoutParams params = (LayoutParams) needLoginView.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = top;
    }

    public void setEmptyViewToTop(int top) {
        LayoutParams params = (LayoutParams) emptyView.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = top;
    }

    /**
     * Set data loader and execute initial load.
     */
    public void setDataLoader(RefreshTask dataLoader) {
       setDataLoader(dataLoader, true);
    }

    /**
     * Set data loader and execute initial load by demand
     * @param initialLoad True executes load immediately.
     */
    public void setDataLoader(RefreshTask dataLoader, boolean initialLoad) {
        // The container registers itself as the loader's callback, so each later result, error and
        // data event for this loader comes back to this class.
        this.dataLoader = dataLoader;
        this.dataLoader.setCallback(this);
        if (initialLoad) {
            this.dataLoader.startInitialLoad();
        }
    }

    /**
     * 联动管理器 数据联动使用
     *
     * @param linkage 联动设置
     */
    public void setFeedDataLinkage(FeedLinkage linkage) {
        this.landDataManage = linkage;
    }

    public void setFeedTemplateRegistry(SparseArray<FeedItemFactory> registry) {
        feedTemplates = registry;
        // Makes sure key -2 holds a LoadMoreDelegate, creating one when the registry has none,
        // because the adapter uses that key for the footer.
        LoadMoreDelegate loadMoreFactory = (LoadMoreDelegate) feedTemplates.get(-2);
        if (loadMoreFactory == null) {
            loadMoreFactory = new LoadMoreDelegate();
            feedTemplates.put(-2, loadMoreFactory);
        }
        // feedState is the footer model the delegate produces from null input; it is shared by the
        // adapter, the scroll listener and the result callbacks.
        feedState = (LoadMoreDelegate.LoadMoreState) loadMoreFactory.parseItem(null);
        // Every factory receives the feedAction and linkageManager current at this call, so
        // setFeedAction must be called first for a replacement action to reach the factories.
        for (int i = 0; i < feedTemplates.size(); ++i) {
            feedTemplates.valueAt(i).setFeedAction(feedAction);
            feedTemplates.valueAt(i).setLogHelper(linkageManager);
        }
    }

    /**
     * 是否载入 没有更多数据 提示
     *
     * @param show 是否展示
     */
    public void setLoadNoMoreIsShow(boolean show) {
        if (feedState != null) {
            feedState.isEnd = show;
        }
    }

    /**
     * 获取是否还有更多数据
     */
    public boolean getDataHasMore() {
        if (feedState != null) {
            return feedState.hasMore;
        }
        return false;
    }

    /**
     * 获取数据联动管理器
     *
     * @return FeedLinkage
     */
    public Refreshable getLandDataManage() {
        return landDataManage;
    }

    public FeedAction getFeedAction() {
        return feedAction;
    }

    public void setFeedAction(FeedAction action) {
        if (action != null) {
            this.feedAction = action;
        }
    }

    /**
     * @return Linkage manager
     */
    public EventHub getLinkageManager() {
        return linkageManager;
    }

    public void setPtrEnabled(boolean b) {
        ptrLayout.setEnabled(b);
    }

    /**
     * Pausing and resuming only forward to feedAction, marking it paused before onPause and
     * unpaused before onResume.
     */
    public void pause() {
        feedAction.setPaused(true);
        feedAction.onPause();
    }

    public void resume() {
        feedAction.setPaused(false);
        feedAction.onResume();
    }

    public void addScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    public void setScrollCallback(ScrollCallback callback) {
        this.scrollCallback = callback;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * 获取底层数据管理器
     *
     * @return 数据管理器
     */
    public FeedDataList getDataList() {
        return dataList;
    }

    @Override
    public void onEmpty(int refreshType) {
        pendingEntities.clear();
    }

    @Override
    public void onResult(int refreshType, boolean hasMore, JSONObject rawData) {
        // An empty batch that still claims more data is treated as a failure and reported through
        // onError instead of being committed.
        if (pendingEntities.size() <= 0 && hasMore) {
            onError(refreshType, "");
            return;
        }

        feedState.hasMore = hasMore;

        // Type 0 replaces the list and shows it; type 1 also completes the PTR header, leaves
        // linkage mode and notifies scrollCallback; type 2 appends and dispatches linkage data for
        // the new entities.
        switch (refreshType) {
            case 0:
                dataList.clear();
                dataList.addAll(pendingEntities);
                showOnly(ptrLayout);
                recyclerView.getAdapter().notifyDataSetChanged();
                break;
            case 1:
                dataList.clear();
                dataList.addAll(pendingEntities);
                ptrLayout.refreshComplete();
                showOnly(ptrLayout);
                recyclerView.getAdapter().notifyDataSetChanged();

                landDataManage.exitLinkageMode();
                if (scrollCallback != null) {
                    scrollCallback.onScrollReady(recyclerView);
                }
                break;

            case 2:
                // Because FeedDataList.addAll drops duplicates from pendingEntities itself, the
                // count read afterwards matches what was appended: with 20 existing rows and 10
                // pending including 2 duplicates, rows 20 to 27 are inserted and the footer moves
                // to 28.
                int originSize = ListUtils.getSize(dataList);
                dataList.addAll(pendingEntities);
                FeedLinkageDataList baseEntityList = new FeedLinkageDataList();
                for (FeedItem item:pendingEntities) {
                    baseEntityList.add(item.getEntity());
                }
                landDataManage.dispatchLinkageData(baseEntityList);
                // After the range insert, the footer at the new dataList.size() is refreshed so it
                // reflects the updated hasMore.
                recyclerView.getAdapter().notifyItemRangeInserted(originSize, ListUtils.getSize(pendingEntities));
                recyclerView.getAdapter().notifyItemChanged(dataList.size());
                break;
        }
        // An empty batch with no more data still passes through onError, which shows the error
        // view only when the whole list is empty.
        if (pendingEntities.size() <= 0) {
            onError(refreshType, "");
        }
    }

    @Override
    public void onData(int type, JSONObject json) throws JSONException {
        // Data for a type with no registered factory, or items that are null or not displayable,
        // are dropped without reaching the buffer or the insert listener.
        FeedItemFactory parser = feedTemplates.get(type);
        if (parser != null) {
            FeedItem item = parser.parseItem(json);
            if (item != null && item.isDisplayable()) {
                if(insertListener!= null){
                    insertListener.onInsert(item);
                }
                pendingEntities.add(item);
            }
        }
    }

    @Override
    public void onError(final int refreshType, String message) {
        // The UI update is deferred through feedAction.postWhenReady, and refreshType is captured
        // as final for the posted Runnable.
        feedAction.postWhenReady(new Runnable() {
            @Override
            public void run() {
                // With no rows, the whole feed switches to the error view; with rows, a network
                // toast is shown and only the pending refresh or load-more state is unwound.
                if (dataList.isEmpty()) {
                    showOnly(errorView);
                } else {
                    ErrorToastUtils.showNetworkError();
                    // For type 2 the footer is marked as failed and rebound, which stops automatic
                    // load-more until the idle-at-bottom retry in onScrollStateChanged.
                    switch (refreshType) {
                        case 1:
                            ptrLayout.refreshComplete();
                            landDataManage.exitLinkageMode();
                            break;
                        case 2:
                            feedState.hasError = true;
                            recyclerView.getAdapter().notifyItemChanged(dataList.size());
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onEntity(FeedLayoutConfig config) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        RecyclerView.LayoutManager manager1 = config.getLayoutManager();
        // Switching from one staggered grid to another is skipped entirely, so the existing
        // manager, animator and decoration stay in place.
        if (manager instanceof StaggeredGridLayoutManager && manager1 instanceof StaggeredGridLayoutManager) {
            return ;
        }
        feedState.layoutType = config;
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
        }
        recyclerView.setLayoutManager(config.getLayoutManager());
        // Staggered grids get the default item animator; every other layout uses the no-op
        // animator also set in initRecyclerView.
        if (config.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        } else {
            recyclerView.setItemAnimator(new NoOpItemAnimator());
        }
        itemDecoration = config.getItemDecoration();
        if (itemDecoration != null) {
            recyclerView.addItemDecoration(itemDecoration);
        }
    }

    @Override
    public void onCodeError(int refreshType, String message, int iconRes) {
        // The list is cleared and the PTR header and linkage mode are closed before the empty view
        // replaces the list.
        dataList.clear();
        ptrLayout.refreshComplete();
        recyclerView.getAdapter().notifyDataSetChanged();

        landDataManage.exitLinkageMode();
        // 若该频道配置时，为自定义empty view提供自定义icon，则展示自定义的否则展示默认icon
        if (iconRes != 0) {
            // An iconRes of 0 keeps the empty view's current image.
            emptyView.setImageResource(iconRes);
        }
        emptyView.setText(message);
        showOnly(emptyView);
    }

    public void setInsertPropertyToModelListener(InsertListener listener) {
        this.insertListener = listener;
    }

    @Override
    public void onMessage(int refreshType, String message) {
        dataList.clear();
        ptrLayout.refreshComplete();
        recyclerView.getAdapter().notifyDataSetChanged();

        landDataManage.exitLinkageMode();
        needLoginView.setText(message);
        showOnly(needLoginView);
    }

    public void setFeedLogEventProxy(IFeedLogEvent logEvent) {
        this.logEvent = logEvent;
    }
    public void setTipsViewBackgroundResource(int resId){
        errorView.setBackgroundResource(resId);
        emptyView.setBackgroundResource(resId);
        needLoginView.setBackgroundResource(resId);
    }

    /**
     * Replaces the data directly without going through the loader or pendingEntities, and shows
     * the list.
     */
    public void setEntities(boolean hasMore, ArrayList<FeedItem> items) {
        feedState.hasMore = hasMore;
        dataList.clear();
        dataList.addAll(items);
        showOnly(ptrLayout);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Same clearing as resetList, followed by a CLICK_RELOAD initial load, so a data loader must
     * already be set.
     */
    public void reset() {
        showLoadingView();
        recyclerView.scrollToPosition(0);
        dataList.clear();
        recyclerView.getAdapter().notifyDataSetChanged();
        dataLoader.setState(RefreshState.CLICK_RELOAD);
        dataLoader.startInitialLoad();
    }

    /**
     * Scrolls to the top and empties the list while the loading view is shown, without starting
     * any load.
     */
    public void resetList() {
        showLoadingView();
        recyclerView.scrollToPosition(0);
        dataList.clear();
        recyclerView.getAdapter().notifyDataSetChanged();
    }
}
