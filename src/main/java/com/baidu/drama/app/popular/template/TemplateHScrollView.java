/*
 * Shows one drama's episodes in a horizontal RecyclerView inside a feed card. bind fills items
 * with the episodes, adds a leading PlaybackFlags holder when earlier episodes exist and a
 * trailing PopularCommand when there are more, then scrolls to the last watched episode or the
 * first one. Stopping at the start with the holder in view asks EpisodeListLoader for earlier
 * episodes, and prependItems inserts them while keeping the visible item in place. Flinging
 * against the end, where the watch-more item sits just out of view, opens the drama's scheme, and
 * tapping an episode opens it through FeedClickHandler with logging. setLogProvider must be called
 * before rows are bound, because binding throws without it.
 */
package com.baidu.drama.app.popular.template;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.detail.entity.DramaEpisode;
import com.baidu.drama.app.dramadetail.model.PlaybackFlags;
import com.baidu.drama.app.popular.entity.PopularCommand;
import com.baidu.drama.app.popular.entity.PopularItemBase;
import com.baidu.drama.app.popular.feed.FeedClickHandler;
import com.baidu.drama.app.popular.feedcache.GrHelper;
import com.baidu.drama.app.popular.feedcache.GrLocalType;
import com.baidu.drama.app.popular.loader.EpisodeListLoader;
import com.baidu.drama.app.popular.ubc.DisplayReporter;
import com.baidu.drama.app.popular.ubc.PopularUbcLogger;
import com.baidu.drama.app.scheme.launcher.SchemeLauncher;
import com.baidu.drama.infrastructure.adapter.AdapterBuilder;
import com.baidu.drama.infrastructure.adapter.BaseRecyclerAdapter;
import com.baidu.drama.infrastructure.adapter.BaseViewHolder;
import com.baidu.drama.infrastructure.adapter.listener.ItemClickListener;
import com.baidu.drama.infrastructure.utils.ErrorToastUtils;
import com.baidu.mv.drama.R;

import java.util.ArrayList;
import java.util.List;

public class TemplateHScrollView extends FrameLayout {

    protected PopularItemBase feedEntity; // data source
    /**
     * Card position in the outer feed, passed to logDramaItemClick.
     */
    protected int position;

    protected PageInfoProvider logProvider;
    protected BaseRecyclerAdapter adapter;
    protected List<Object> items;
    /**
     * onItemClick does nothing while this is empty; when set, it is sent as "key_data_linkage".
     */
    protected String feedDataManageKey;
    protected RecyclerView recyclerView;
    protected Context mContext;
    /**
     * Set when a fling settles with no room left to the right; the next idle state then opens the
     * drama's scheme. bind and each handled idle state reset it.
     */
    protected boolean pendingLoadMore;
    /**
     * True once the list has moved toward later items by more than 1 pixel since the last drag
     * began; it is logged and reset at idle.
     */
    private boolean userScrolled;
    /**
     * Drama id of the bound entity, or "" when there is no drama info.
     */
    protected String feedKey;

    private LinearLayoutManager layoutManager;
    /**
     * Recreated only when the drama id changes, so a card rebound for the same drama keeps its
     * loader.
     */
    private EpisodeListLoader feedDataManager;

    /**
     * Loaded earlier episodes go to prependItems, and failures go to onLoadError.
     */
    private EpisodeListLoader.EpisodeListCallback dataCallback = new EpisodeListLoader.EpisodeListCallback() {
        @Override
        public void onEpisodes(List<DramaEpisode> episodes) {
            prependItems(episodes);
        }

        @Override
        public void onError(Exception e) {
            onLoadError(e);
        }
    };


    public TemplateHScrollView(Context context) {
        this(context, null);
    }

    public TemplateHScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateHScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        mContext = context;
        items = new ArrayList<>();
        LayoutInflater.from(mContext).inflate(R.layout.template_feed_scroll_view, this);
        recyclerView = (RecyclerView) findViewById(R.id.tpl_hscroll_recycler);
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        layoutManager = new LinearLayoutManager(mContext,
                LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
    }

    public void setLogProvider(PageInfoProvider provider) {
        logProvider = provider;
    }

    public PageInfoProvider getLogProvider() {
        return logProvider;
    }

    public void setFeedDataManageKey(String key) {
        this.feedDataManageKey = key;
    }

    /**
     * data must be non-null, since getDramaInfo is read before the null check below. With episodes
     * but no drama info, a loader for "" is still created further down.
     */
    public void bind(final PopularItemBase data, int pos) {
        pendingLoadMore = false;
        feedEntity = data;
        this.position = pos;
        if (feedEntity.getDramaInfo() != null){
            feedKey = data.getDramaInfo().getDramaId();
        } else {
            feedKey = "";
            feedDataManager = null;
        }
        // With no episodes the list is emptied and shown empty if an adapter already exists; no
        // scroll happens and no adapter is created.
        if (feedEntity == null || feedEntity.getEpisodes().size() <= 0) {
            items.clear();
            if (adapter != null) {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
            return;
        }

        // Keeps the existing loader for the same drama so its paging continues.
        if (feedDataManager == null || !feedDataManager.getDramaId().equals(feedKey)) {
            feedDataManager = new EpisodeListLoader(feedKey);
        }
        items.clear();
        items.addAll(data.getEpisodes());
        // The command goes last and carries the drama's cmd for the watch-more item.
        if (data.getHasMoreEpisodes()) {
            final PopularCommand cmd = new PopularCommand(true);
            if (data.getDramaInfo() != null) {
                cmd.setCmd(data.getDramaInfo().getCmd());
            }
            items.add(cmd);
        }
        // Example: a first episode with order 5 gives preId 4, so a holder is inserted at index 0
        // and the episodes start at index 1.
        addLoadMoreHolder();

        // initAdapter runs only once per view, which also keeps a single scroll listener.
        if (adapter == null) {
            initAdapter();
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
        // A watched episode in the list takes priority; otherwise a holder, if present, is skipped
        // by starting at index 1.
        if (scrollToFirstFeed()) {
            return;
        }
        if ((items.get(0) instanceof PlaybackFlags) && adapter.getItemCount() > 1) {
            scrollToPosition(1, false);
        } else {
            scrollToPosition(0, false);
        }

    }

    /**
     * Maps episodes, the watch-more command and the load-earlier holder to their layouts and
     * holders, then attaches the bind, click and scroll listeners.
     */
    protected void initAdapter() {
        adapter = AdapterBuilder.create(mContext)
                .register(DramaEpisode.class,
                        R.layout.feed_tpl_hscroll_item,
                        DramaItemHolder.class)
                .register(PopularCommand.class,
                        R.layout.feed_tpl_watch_more_view,
                        WatchMoreHolder.class)
                .register(PlaybackFlags.class,
                        R.layout.feed_tpl_loadmore_holder,
                        LoadMoreHolder.class)
                .build();

        adapter.setViewHolderListener(new BaseRecyclerAdapter.ViewHolderListener() {
            @Override
            public void onCreate(BaseViewHolder holder, ViewGroup parent, int viewType) {
                // Drama holders receive the log provider when they are created.
                if (holder instanceof DramaItemHolder) {
                    ((DramaItemHolder) holder).setLogProver(logProvider);
                }

            }

            @Override
            public void onBind(BaseViewHolder holder, int position, Object data) {
                if (logProvider == null) {
                    throw new NullPointerException("TemplateHScrollView logProvider is NULL.....");
                }

                if (data instanceof DramaEpisode) {
                    final DramaEpisode episode = (DramaEpisode) data;
                    // Each bound episode is reported for display together with its adapter
                    // position.
                    DisplayReporter.getReportByPage(logProvider.getPage(), logProvider.getSubpage(), true)
                            .addEpisodeReport(episode, position);
                    // The episode matching the card's watch history is marked as watched.
                    if (feedEntity.getWatchInfo() != null
                            && !TextUtils.isEmpty(episode.getEpisodeId())
                            && episode.getEpisodeId().equals(feedEntity.getWatchInfo().getEpisodeId())) {
                        if (holder instanceof DramaItemHolder){
                            ((DramaItemHolder) holder).bindWatchHistory(episode, true);
                        }
                    }
                } else if (data instanceof PopularCommand) {
                    // Binding the watch-more item logs a more-show event for the drama.
                    if (feedEntity.getDramaInfo() != null) {
                        PopularUbcLogger.logDramaCardMoreShow(logProvider, feedEntity.getDramaInfo().getDramaId());
                    }
                }

            }
        });


        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, BaseViewHolder vh, int position) {
                // Passes the adapter position; onItemClick ignores items that are not episodes.
                TemplateHScrollView.this.onItemClick(v.getContext(), position);
            }
        });

        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        initScrollListener();
    }

    /**
     * Needs both the list and the adapter; initAdapter calls it after the adapter is set.
     */
    protected void initScrollListener() {
        if (recyclerView == null || adapter == null) {
            return;
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Positive dx means the list moved toward later items; moves of 1 pixel or less
                // are ignored.
                if (dx > 1) {
                    userScrolled = true;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Tried at every idle state; it loads only when the holder is first and
                    // visible.
                    requestNextPage();
                    // Without a trailing command there is no watch-more item to open or align, so
                    // the rest is skipped, including the resets of pendingLoadMore and
                    // userScrolled.
                    if (adapter.getItem(adapter.getItemCount() - 1) instanceof DramaEpisode){
                        return;
                    }
                    // Opens the scheme only if a fling settled at the end and the list still
                    // cannot scroll right.
                    if (!recyclerView.canScrollHorizontally(1) && pendingLoadMore) {
                        openScheme(recyclerView.getContext(), feedEntity);
                        if (feedEntity != null && feedEntity.getDramaInfo() != null) {
                            PopularUbcLogger.logDramaCardMoreClick(logProvider, feedEntity.getDramaInfo().getDramaId());
                        }
                    }
                    // If the command is the visible last item, it is pushed back just past the
                    // right edge.
                    alignWatchMore(true);
                    pendingLoadMore = false;
                    if (userScrolled) {
                        if (feedEntity != null && feedEntity.getDramaInfo() != null) {
                            PopularUbcLogger.logDramaLeftGlideClick(logProvider, feedEntity.getDramaInfo().getDramaId());
                        }
                        userScrolled = false;

                    }
                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    // A fling that already has no room to the right marks the end pull for the
                    // next idle state.
                    if (!recyclerView.canScrollHorizontally(1)) {
                        pendingLoadMore = true;
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Each drag starts a new glide check, which onScrolled then sets.
                    userScrolled = false;
                }
            }
        });
    }


    /**
     * Example: a first episode with order 5 at index 1 gives preId 4, so loadEpisodes(4,
     * dataCallback) runs; order 1 gives 0 and nothing is loaded.
     */
    private void requestNextPage() {
        if (!isAtStart()) {
            return;
        }
        if (adapter.getItem(1) instanceof DramaEpisode) {
            DramaEpisode episode = (DramaEpisode) adapter.getItem(1);
            if (preId(episode) != null && preId(episode).intValue() > 0) {
                feedDataManager.loadEpisodes(preId(episode).intValue(), dataCallback);
            }
        }
    }

    /**
     * True only when the adapter and loader exist, a non-episode holder is at index 0, and index 0
     * is the first visible position.
     */
    private boolean isAtStart() {
        if (adapter == null || feedDataManager == null
                || recyclerView.getLayoutManager() == null) {
            return false;
        }
        if (adapter.getItem(0) instanceof DramaEpisode) {
            return false;
        }
        final LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        return llm.findFirstVisibleItemPosition() == 0;

    }

    /**
     * Empty results change nothing.
     */
    private void prependItems(List<DramaEpisode> episodes) {
        if (episodes == null || episodes.size() <= 0) {
            return;
        }
        if (adapter != null && recyclerView.getLayoutManager() != null) {
            final LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
            // The gap from the last visible item to the list's right edge is measured before the
            // data changes, so it can be restored afterwards.
            final int lastVisible = llm.findLastVisibleItemPosition();
            View scheduleView = recyclerView.getLayoutManager().findViewByPosition(lastVisible);
            int scrollDx = 0;
            if (scheduleView != null && scheduleView.getLayoutParams() != null) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) scheduleView.getLayoutParams();
                int rawRight = recyclerView.getLayoutManager().getDecoratedRight(scheduleView) - params.rightMargin;
                // scrollDx is the list width minus the item's right edge and both of its margins.
                scrollDx = recyclerView.getWidth() - params.rightMargin - params.leftMargin - rawRight;
            }
            List<Object> newItems = new ArrayList<>();
            newItems.addAll(episodes);
            // The episodes also go into the bound entity, so a later bind keeps them.
            feedEntity.getEpisodes().addAll(0, episodes);

            // Tracks where the previously last visible item ends up: minus 1 for the old holder,
            // plus 1 if a new holder is added, plus the number of prepended episodes.
            int newStartPosition = lastVisible;
            if ((items.get(0) instanceof PlaybackFlags)) {
                items.remove(0);
                newStartPosition--;
            }
            // all items list
            newItems.addAll(items);
            items.clear();
            items.addAll(newItems);
            
            // Adds a holder again only if the new first episode still has earlier ones.
            boolean addMoreAction = addLoadMoreHolder();
            if (addMoreAction) {
                newStartPosition++;
            }
            // Example: lastVisible 3, with the old holder removed, a holder re-added and 10
            // episodes prepended, gives 3 - 1 + 1 + 10 = 13.
            newStartPosition += episodes.size();
            adapter.notifyDataSetChanged();
            // Jumps to the same item at its new index, then shifts the list by the gap measured
            // earlier.
            recyclerView.scrollToPosition(newStartPosition);
            recyclerView.scrollBy(scrollDx, 0);
        }
    }


    /**
     * The network error toast always shows; if the list is still at the start, it smooth-scrolls
     * to index 1 so the holder slides out of view.
     */
    private void onLoadError(Exception e) {
        ErrorToastUtils.showNetworkError();
        if (!isAtStart()) {
            return;
        }
        scrollToPosition(1, true);
    }

    /**
     * Returns true after scrolling to the first episode whose id equals the watch history's, so
     * bind skips its default scroll. Returns false when watch info is missing or no episode
     * matches.
     */
    protected boolean scrollToFirstFeed() {
        if (feedEntity == null || feedEntity.getWatchInfo() == null
                || items == null || items.size() <= 0
                || TextUtils.isEmpty(feedEntity.getWatchInfo().getEpisodeId())) {
            return false;
        }
        String episodeId = feedEntity.getWatchInfo().getEpisodeId();
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (!(items.get(i) instanceof DramaEpisode)) {
                continue;
            }
            if (episodeId.equals(((DramaEpisode) items.get(i)).getEpisodeId())) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return false;
        }
        scrollToPosition(index, false);
        return true;
    }

    protected void scrollToPosition(final int targetPosition, final boolean smooth) {
        // Positions outside the adapter's range are ignored.
        if (targetPosition < 0 || adapter == null || targetPosition >= adapter.getItemCount()) {
            return;
        }
        // Brings the target into the layout first; the posted task runs after layout, so the
        // target's view can be found.
        recyclerView.scrollToPosition(targetPosition);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                View scheduleView = layoutManager.findViewByPosition(targetPosition);
                if (scheduleView != null && scheduleView.getLayoutParams() != null) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) scheduleView.getLayoutParams();
                    // Scrolling by the item's left edge minus its left margin lines the item up
                    // with the list's left edge.
                    int left = layoutManager.getDecoratedLeft(scheduleView) - params.leftMargin;
                    if (smooth) {
                        recyclerView.smoothScrollBy(left, 0);
                    } else {
                        recyclerView.scrollBy(left, 0);
                        // Only the instant scroll hides the watch-more item right away.
                        alignWatchMore(false);
                    }
                }
            }
        });
    }

    /**
     * Does nothing unless the last item is a PopularCommand and is visible.
     */
    private void alignWatchMore(boolean smooth) {
        if (recyclerView.getLayoutManager() == null) {
            return;
        }
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisible = llm.findFirstVisibleItemPosition();
        int lastVisible = llm.findLastVisibleItemPosition();
        if (lastVisible != (adapter.getItemCount() - 1)) {
            return;
        }
        if (!(adapter.getItem(lastVisible) instanceof PopularCommand)) {
            return;
        }

        // Child views are counted from the first visible position.
        View scheduleView = recyclerView.getChildAt(lastVisible - firstVisible);
        int left = scheduleView.getLeft();
        // Example: a width of 1000 and a command left edge of 700 give a scroll of -300, which
        // moves the command's left edge to the right edge so it sits just out of view.
        if (smooth) {
            recyclerView.smoothScrollBy(left - recyclerView.getWidth(), 0);
        } else {
            recyclerView.scrollBy(left - recyclerView.getWidth(), 0); // just align right.
        }
    }

    /**
     * The count of episodes before this one (its 1-based order minus one), or null without an
     * order. The episode loader takes this count as the end of the page it fetches.
     */
    private static Integer preId(DramaEpisode episode) {
        return episode.getEpisodeOrder() == null ? null : episode.getEpisodeOrder() - 1;
    }

    /**
     * Returns true if a holder was inserted. Only an episode at index 0 can get one, so a holder
     * already there blocks a second one.
     */
    protected boolean addLoadMoreHolder() {
        if (items == null || items.size() <= 0) {
            return false;
        }
        if (!(items.get(0) instanceof DramaEpisode)) {
            return false;
        }
        DramaEpisode firstEp = (DramaEpisode) items.get(0);
        if (preId(firstEp) != null) {
            int preId = preId(firstEp).intValue();
            if (preId > 0) {
                PlaybackFlags flags = new PlaybackFlags();
                // The holder marks only earlier episodes, never later ones.
                flags.setHasMore(false);
                flags.setHasPre(true);
                items.add(0, flags);
                return true;
            }
        }
        return false;
    }

    /**
     * Only episode items open, and only once feedDataManageKey is set.
     */
    protected void onItemClick(Context context, int itemPosition) {
        if (adapter == null) {
            return;
        }
        if (!(adapter.getItem(itemPosition) instanceof DramaEpisode)) {
            return;
        }
        DramaEpisode episode = (DramaEpisode) adapter.getItem(itemPosition);
        if (TextUtils.isEmpty(feedDataManageKey)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("key_data_linkage", feedDataManageKey);
        // Both click-log flags are passed as false, along with this card's template URL and the
        // current page and subpage.
        bundle.putBoolean("key_log_drama_click", false);
        bundle.putBoolean("key_log_episode_click", false);
        bundle.putString("feed_tpl_id", feedEntity.getUrl());


        bundle.putString("prepage", logProvider.getPage());
        bundle.putString("presubpage", logProvider.getSubpage());
        FeedClickHandler.INSTANCE.openScheme(context, episode, bundle);

        // The episode click is logged with its adapter position, while the drama click below uses
        // the card's feed position.
        PopularUbcLogger.logEpisodeClick(logProvider, episode.getDramaId(),
                itemPosition, episode.getEpisodeId(), episode.getLogExt());

        if (feedEntity != null && feedEntity.getDramaInfo() != null) {
            PopularUbcLogger.logDramaItemClick(logProvider, position, feedEntity.getDramaInfo());
            GrHelper.INSTANCE.recordClick(feedEntity.getDramaInfo(), GrLocalType.FEED_LOC);
        }
    }

    /**
     * Launches the drama's cmd with the current page and subpage as extras; does nothing when
     * there is no drama info.
     */
    protected void openScheme(Context context, PopularItemBase entity) {
        if (entity == null || entity.getDramaInfo() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("prepage", logProvider.getPage());
        bundle.putString("presubpage", logProvider.getSubpage());
        SchemeLauncher.launchSchemeWithExtras(context, entity.getDramaInfo().getCmd(), bundle);
    }

}
